/*
 * Abstract base for the paint selector's horizontal sliders: a double-buffered composite that maps
 * a 0–255 selection value to an x position. Each resize caches the client width and height, which
 * both painting and mouse mapping depend on. A mouse press sets the value from the pointer
 * position and starts drag tracking by adding this control as its own mouse-move listener;
 * releasing the button or leaving the control stops it. Each change goes to the single
 * ColorSliderListener. Subclasses set botColor, topColor and selectionValue from a color and
 * repaint; the default background is a left-to-right gradient between the two colors.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider;

import com.brarovia.tad.tools.qml.ui.internal.paint.HSBA;
import com.brarovia.tad.tools.qml.ui.internal.paint.RGBA;
import com.brarovia.tad.tools.qml.ui.internal.paint.SystemColors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * 
 * Super Class to maintain special baseclass to paint slider that will set a color tint value when dragged.
 */
public abstract class ColorSlider extends Composite implements ControlListener, MouseMoveListener{
    /**
     * ColorSliderListener
     */
    public interface ColorSliderListener {
        /**
         * Receives the 0–255 value picked by a mouse press or drag; setRGBA and setHSBA do not
         * call it.
         */
        public void sliderValueChanged(ColorSlider source, int newValue);
    }

    protected ColorSliderListener listener;

    /* protected attributes */
    protected int selectionValue;
    /**
     * Left and right ends of the gradient; owned by this control, replaced by subclasses while
     * holding the lock on this, and disposed in onDispose.
     */
    protected Color botColor, topColor;
    /**
     * Cached client-area size from the last resize; zero until the first resize event.
     */
    protected int clientW, clientH;
    protected final Display display;

    static final Color BORDER_COLOR = SystemColors.DARK_GRAY;

    /**
     * Constructor
     */
    public ColorSlider(Composite parent, int style) {
        super(parent, style | SWT.DOUBLE_BUFFERED);
        display = parent.getDisplay();
        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                paintSlider(e.gc);
            }
        });
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                onDispose();
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Maps the pointer to 0–255, e.g. x 100 in a 200-pixel client area gives round(0.5
                // * 255) = 128.
                int value = Math.round((e.x / (float)clientW) * 255);
                selectionValue = value;
                if (listener != null) listener.sliderValueChanged(ColorSlider.this, value);
                // track dragging until the button is released or the pointer leaves
                addMouseMoveListener(ColorSlider.this);
            }
            @Override
            public void mouseUp(MouseEvent e) {
                removeMouseMoveListener(ColorSlider.this);
            }
        });
        addMouseTrackListener(new MouseTrackAdapter() {
            @Override
            public void mouseExit(MouseEvent e) {
                removeMouseMoveListener(ColorSlider.this);
            }
        });
        addControlListener(this);
        // Placeholder colors, so the first paint has colors to draw with and onDispose has colors
        // to dispose before a subclass sets real ones.
        botColor = new Color(null, new RGB(0, 0, 0));
        topColor = new Color(null, new RGB(0, 0, 0));
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.ControlListener#controlResized(org.eclipse.swt.events.ControlEvent)
     */
    @Override
    public void controlResized(ControlEvent e) {
        // Painting and value mapping read these cached values instead of querying the client area.
        clientW = getClientArea().width;
        clientH = getClientArea().height;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.ControlListener#controlMoved(org.eclipse.swt.events.ControlEvent)
     */
    @Override
    public void controlMoved(ControlEvent e) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.MouseMoveListener#mouseMove(org.eclipse.swt.events.MouseEvent)
     */
    @Override
    public void mouseMove(MouseEvent e) {
        int value = Math.round((e.x / (float)clientW) * 255);
        // The drag value is clamped to 0..255, e.g. a negative x gives a negative value that
        // becomes 0.
        if (value < 0) value = 0;
        else
        if (value > 255) value = 255;
        selectionValue = value;
        if (listener != null) listener.sliderValueChanged(ColorSlider.this, value);
    }

    /**
     * method to paint slider
     * @param gc
     */
    private void paintSlider(GC gc) {
        // The subclass background is drawn first, so the marker and border sit on top of it.
        paintBackground(gc);

        // Inverse of the mouse mapping, e.g. value 255 in a 200-pixel area gives x 200, which the
        // clamp below moves to 197.
        int x = Math.round(selectionValue * (clientW / 255f));

        // keep the two-pixel marker inside the border
        if (x == 0) {
            x = 1;
        }
        else
        if (x > clientW - 3) {
            x = clientW - 3;
        }
        gc.setForeground(SystemColors.WHITE);
        gc.drawLine(x, 0, x, clientH);
        // The marker is a white line with a black line to its right, so part of it stays visible
        // on light and on dark backgrounds.
        x ++;
        gc.setForeground(SystemColors.BLACK);
        gc.drawLine(x, 0, x, clientH);

        gc.setForeground(BORDER_COLOR);
        // Subtracting one from the width and height keeps the outline inside the client area.
        gc.drawRectangle(0, 0, clientW - 1, clientH - 1);
    }

    /**
     * Method to repaint background when selection occurs
     * @param gc
     */
    protected void paintBackground(GC gc) {
        gc.setForeground(botColor);
        gc.setBackground(topColor);
        gc.fillGradientRectangle(0, 0, clientW, clientH, false);        
    }

    /**
     * Method to change RGBA for drawing the color slider
     * @param rgba
     */
    public void setRGBA(RGBA rgba) {
    }

    /**
     * Method to change HSBA for drawing the color slider
     * @param hsba
     */
    public void setHSBA(HSBA hsba) {
    }
    
    /**
     * Method to set the ColorSlider Listener 
     * @param listener
     */
    public void setListener(ColorSliderListener listener) {
        // Only one listener is held; a later call replaces the previous one.
        this.listener = listener;
    }
    
    /**
     * Method to dispose colors
     */
    protected void onDispose() {
        botColor.dispose();
        topColor.dispose();
    }
}
