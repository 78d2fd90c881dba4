/*
 * Green-channel slider: the gradient runs from the current color with green 0 to green 255, and
 * the marker sits at the color's green value.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider;

import com.brarovia.tad.tools.qml.ui.internal.paint.RGBA;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * 
 * Defines Green Slider for QML Paint selector
 */
public class GreenSlider extends ColorSlider {

    /**
     * Constructor
     * @param parent
     * @param style
     */
    public GreenSlider(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    public void setRGBA(RGBA rgba) {
        synchronized (this) {
            botColor.dispose();
            // Only green varies across the slider, e.g. red 10 and blue 90 give a gradient from
            // (10, 0, 90) to (10, 255, 90).
            botColor = new Color(display, new RGB(rgba.red, 0, rgba.blue));
            topColor.dispose();
            topColor = new Color(display, new RGB(rgba.red, 255, rgba.blue));
        }
        selectionValue = rgba.green;
        if (!isDisposed()) redraw();
    }

}
