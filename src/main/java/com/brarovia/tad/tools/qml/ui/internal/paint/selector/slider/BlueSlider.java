/*
 * Blue-channel slider: the gradient runs from the current color with blue 0 to the same color with
 * blue 255, and the marker sits at the color's blue value.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider;

import com.brarovia.tad.tools.qml.ui.internal.paint.RGBA;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * 
 * BlueSlider class for the QML Paint selector
 */
public class BlueSlider extends ColorSlider {

    /**
     * Constructor
     * @param parent
     * @param style
     */
    public BlueSlider(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    public void setRGBA(RGBA rgba) {
        synchronized (this) {
            botColor.dispose();
            // E.g. red 200 and green 50 give a gradient from (200, 50, 0) to (200, 50, 255).
            botColor = new Color(display, new RGB(rgba.red, rgba.green, 0));
            topColor.dispose();
            topColor = new Color(display, new RGB(rgba.red, rgba.green, 255));
        }
        selectionValue = rgba.blue;
        if (!isDisposed()) redraw();
    }

}
