/*
 * Alpha-channel slider: paints the current color over a checkerboard pattern with opacity growing
 * from left to right, and places the marker at the color's alpha value.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.internal.paint.HSBA;
import com.brarovia.tad.tools.qml.ui.internal.paint.RGBA;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * 
 * Class to maintain Alpha Slider for the QML Paint Selector
 */
public class AlphaSlider extends ColorSlider {

    /**
     * Null when the checker image could not be turned into a pattern; painting then fills with the
     * GC's current background instead.
     */
    private Pattern bgPattern;
    
    /**
     * Constructor
     */
    public AlphaSlider(Composite parent, int style) {
        super(parent, style);
        
        final Image checkerBgImg = QMLUIPlugin.getImage("icons/imageviewer/background.png"); //$NON-NLS-1$
        try {
            bgPattern = new Pattern(display, checkerBgImg);
        } catch (SWTException e) {
            QMLUIPlugin.warning(e);
        }
    }

    @Override
    public void setRGBA(RGBA rgba) {
        synchronized (this) {
            topColor.dispose();
            // Only the color's RGB is used here; alpha is shown by the marker's position, not by
            // the color.
            topColor = new Color(display, rgba.getRGB());
        }
        selectionValue = rgba.alpha;
        if (!isDisposed()) redraw();
    }

    @Override
    public void setHSBA(HSBA hsba) {
        synchronized (this) {
            topColor.dispose();
            topColor = new Color(display, hsba.getRGB());
        }
        selectionValue = hsba.alpha;
        if (!isDisposed()) redraw();
    }

    @Override
    protected void paintBackground(GC gc) {
        if (bgPattern != null) gc.setBackgroundPattern(bgPattern);
        gc.fillRectangle(0, 0, clientW, clientH);
        gc.setForeground(topColor);
        // draw the color over the checker pattern with opacity rising from left to right
        for (int x = 0; x < clientW; x +=2) {
            // Opacity follows the column, e.g. x 100 in a 200-pixel area is drawn at alpha
            // round(0.5 * 255) = 128. Strips 3 wide drawn every 2 pixels overlap, so neighbouring
            // columns are covered.
            gc.setAlpha(Math.round(255 * (x / (float)clientW)));
            gc.drawRectangle(x, 0, 3, clientH);
        }
        // Restored so that the marker and border, drawn afterwards by the base class, are opaque.
        gc.setAlpha(255);
    }

    @Override
    public void onDispose() {
        // The pattern belongs to this slider; the base class then disposes the two colors.
        if (bgPattern != null) bgPattern.dispose();
        super.onDispose();
    }
}
