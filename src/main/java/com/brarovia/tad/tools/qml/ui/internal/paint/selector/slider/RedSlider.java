/*
 * Red-channel slider: the gradient runs from the current color with red 0 to red 255, and the
 * marker sits at the color's red value.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider;

import com.brarovia.tad.tools.qml.ui.internal.paint.RGBA;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * 
 * Defines Red Slider for QML Paint selector
 */
public class RedSlider extends ColorSlider {

    /**
     * Constructor
     * @param parent
     * @param style
     */
    public RedSlider(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    public void setRGBA(RGBA rgba) {
        synchronized (this) {
            botColor.dispose();
            // E.g. green 40 and blue 200 give a gradient from (0, 40, 200) to (255, 40, 200).
            botColor = new Color(display, new RGB(0, rgba.green, rgba.blue));
            topColor.dispose();
            topColor = new Color(display, new RGB(255, rgba.green, rgba.blue));
            selectionValue = rgba.red;            
        }
        if (!isDisposed()) redraw();
    }

}
