package com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider;

import com.brarovia.tad.tools.qml.ui.internal.paint.HSBA;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * 
 * Slider that paints a saturation gradient for the current hue and brightness.
 */
public class SaturationSlider extends ColorSlider {

    /**
     * Constructor
     * @param parent
     * @param style
     */
    public SaturationSlider(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    public void setHSBA(HSBA hsba) {
        synchronized (this) {
            botColor.dispose();
            // The left end is the same hue and brightness at zero saturation and the right end is
            // the current color, so the track previews each saturation level.
            botColor = new Color(display, new HSBA(hsba.hue, 0, hsba.brightness).getRGB());
            topColor.dispose();
            topColor = new Color(display, hsba.getRGB());
        }
        // Saturation 0..1 is scaled to the 0..255 track, e.g. 0.25 gives round(63.75) = 64.
        selectionValue = Math.round(hsba.saturation * 255);
        if (!isDisposed()) redraw();
    }
}
