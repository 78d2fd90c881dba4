/*
 * Brightness slider for HSBA colors: paints a gradient from black on the left to the current hue
 * and saturation at full brightness on the right, and places the marker at the brightness scaled
 * to 0–255.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider;

import com.brarovia.tad.tools.qml.ui.internal.paint.HSBA;
import com.brarovia.tad.tools.qml.ui.internal.paint.SystemColors;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * 
 * Defines methods to maintain the Brightness Slider of the QML Paint Selector.
 */
public class BrightnessSlider extends ColorSlider {

    /**
     * Constructor
     * @param parent
     * @param style
     */
    public BrightnessSlider(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    public void setHSBA(HSBA hsba) {
        synchronized (this) {
            topColor.dispose();
            // Forcing brightness to 1 gives the bright right-hand end of the gradient.
            topColor = new Color(display, new HSBA(hsba.hue, hsba.saturation, 1).getRGB());
        }
        // E.g. a brightness of 0.5 gives round(127.5) = 128.
        selectionValue = Math.round(hsba.brightness * 255);
        if (!isDisposed()) redraw();
    }

    @Override
    protected void paintBackground(GC gc) {
        gc.setForeground(SystemColors.BLACK);
        gc.setBackground(topColor);
        gc.fillGradientRectangle(0, 0, clientW, clientH, false);
    }
}
