/*
 * Hue slider: shows a full-saturation, full-brightness spectrum from 0 to 360 degrees, rebuilt as
 * an image on every resize, and maps the color's hue in degrees onto the 0–255 selection value.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider;

import com.brarovia.tad.tools.qml.ui.internal.paint.HSBA;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * 
 * Defines methods to drive hue slider
 */
public class HueSlider extends ColorSlider {

    private Image hueImage;
    /**
     * Equals 255 / 360 and converts degrees into slider units.
     */
    private static final float RATIO_255_DIV_360 =  0.70833333f;
    /**
     * Constructor
     * @param parent
     * @param style
     */
    public HueSlider(Composite parent, int style) {
        super(parent, style);
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.ControlListener#controlResized(org.eclipse.swt.events.ControlEvent)
     */
    @Override
    public void controlResized(ControlEvent e) {
        super.controlResized(e);
        // No image is built for an empty area, and any earlier image is kept.
        if (clientW <= 0 || clientH <= 0) return;
        // rebuild the full-saturation hue spectrum at the new size
        final PaletteData palette = new PaletteData(0xFF, 0xFF00, 0xFF0000);
        final ImageData hueData = new ImageData(clientW, clientH, 24, palette);       
        float hue = 0f;
        for (int x = 0; x < hueData.width; x++) {
            for (int y = 0; y < hueData.height; y++) {
                int pixel = palette.getPixel(new RGB(hue, 1f, 1f));
                hueData.setPixel(x, y, pixel);
            }
            // Each column advances the hue by 360 / width degrees, e.g. 2 degrees per column for a
            // width of 180.
            hue += 360f / hueData.width;
        }
        // The previous image is disposed before it is replaced, so repeated resizes do not pile up
        // images.
        if (hueImage != null) hueImage.dispose();
        hueImage = new Image(display, hueData);
    }

    @Override
    public void setHSBA(HSBA hsba) {
        // E.g. a hue of 120 gives round(85.0) = 85.
        selectionValue = Math.round(hsba.hue * RATIO_255_DIV_360);
        if (!isDisposed()) redraw();
    }

    @Override
    protected void paintBackground(GC gc) {
        gc.drawImage(hueImage, 0, 0);
    }

    @Override
    protected void onDispose() {
        if (hueImage != null) hueImage.dispose();
        super.onDispose();
    }

}
