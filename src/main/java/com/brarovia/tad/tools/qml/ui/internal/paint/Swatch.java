/*
 * Draws a bordered box for a property value, with a small listener API for clicks. The constructor
 * chooses the border and selection colors, builds a tiled background pattern from a shared image,
 * and wires mouse, paint, dispose and resize listeners. Each resize caches the client size and the
 * offset that centers the default image. Painting calls paintControl and then paintBorder using
 * those cached values, so subclasses that extend paintControl read the same fields. Clicks go to
 * one SwatchListener, and disposal releases the pattern and fill color that the swatch holds.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Base class for displaying a property value.
 * 
 */
public abstract class Swatch extends Canvas {

    /**
     * Loaded once for the class, and used only as the tiled source of each instance's bgPattern.
     */
    private static final Image CHECKER_BG_IMAGE;
    /**
     * Also sets the size reported by getDefaultBounds and the centering offset kept in imageX and
     * imageY.
     */
    protected static final Image DEFAULT_IMAGE;

    static {
        DEFAULT_IMAGE = QMLUIPlugin.getImage("icons/propertiesview/image-view-med.png");
        CHECKER_BG_IMAGE = QMLUIPlugin.getImage("icons/imageviewer/background.png");
    }

    /**
     * Swatch listener.
     */
    public interface SwatchListener {
        public void swatchClicked(Swatch swatch);

        public void swatchDoubleClicked(Swatch swatch);

        public void swatchChanged(Swatch swatch);
    }

    /**
     * Swatch listener adapter.
     */
    public static class SwatchAdapter implements SwatchListener {
        @Override
        public void swatchClicked(Swatch swatch) {
        }

        @Override
        public void swatchDoubleClicked(Swatch swatch) {
        }

        @Override
        public void swatchChanged(Swatch swatch) {
        }
    }

    protected Image image;
    protected Pattern bgPattern;
    /**
     * onDispose disposes this color, so a subclass must only store a Color it created itself here,
     * never a shared system color.
     */
    protected Color fillColor;
    protected SwatchListener listener;
    /**
     * Set by the resize listener and zero until the first resize, so anything painted before then
     * uses a zero-sized area.
     */
    protected int clientW;
    protected int clientH;
    /**
     * Integer-division centering, for example a 60x30 client area with a 32x32 image gives (14,
     * -1), so the result can be negative.
     */
    protected int imageX;
    protected int imageY;
    private boolean isSelected;
    private Color borderColor;
    private Color selectedColor;

    public Swatch(Composite parent, int style, Color border) {
        // NO_BACKGROUND stops the control's background from being cleared before painting, so
        // paintControl must cover the whole area itself; DOUBLE_BUFFERED keeps that repaint from
        // flickering.
        super(parent, style | SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);

        // A null border argument falls back to the shared dark gray.
        borderColor = (border != null) ? border : SystemColors.DARK_GRAY;

        final Display display = parent.getDisplay();
        selectedColor = display.getSystemColor(SWT.COLOR_LIST_SELECTION);

        // Pattern creation can throw SWTException, for example where advanced graphics are
        // unavailable. The error is only logged, so bgPattern can stay null and any code that uses
        // it must check for that.
        try {
            bgPattern = new Pattern(display, CHECKER_BG_IMAGE);
        } catch (SWTException ex) {
            QMLUIPlugin.warning(ex);
        }

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                if (listener != null) {
                    listener.swatchDoubleClicked(Swatch.this);
                }
            }

            @Override
            public void mouseUp(MouseEvent e) {
                // Checking count == 1 stops the mouse-up of a double click's second press from
                // also being reported as a single click.
                if (e.count == 1 && listener != null) {
                    listener.swatchClicked(Swatch.this);
                }
            }
        });

        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                // The border is drawn after the content so it always sits on top of whatever
                // paintControl drew.
                Swatch.this.paintControl(e.gc);
                Swatch.this.paintBorder(e.gc);
            }
        });

        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                onDispose();
            }
        });

        addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent event) {
                clientW = getClientArea().width;
                clientH = getClientArea().height;

                imageX = (clientW - DEFAULT_IMAGE.getBounds().width) / 2;
                imageY = (clientH - DEFAULT_IMAGE.getBounds().height) / 2;
            }
        });
    }

    public static Rectangle getDefaultBounds() {
        return DEFAULT_IMAGE.getBounds();
    }

    public void setListener(SwatchListener listener) {
        this.listener = listener;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        redraw();
    }

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();

    /**
     * SWT.DEFAULT is -1, so a call such as computeSize(SWT.DEFAULT, 40) ignores the 40 and returns
     * 60x30.
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // use the given hints only when both are set, otherwise a fixed size
        if (wHint > 0 && hHint > 0)
            return new Point(wHint, hHint);

        return new Point(60, 30);
    }

    protected void paintControl(GC gc) {
        // When disabled, this fills the area with the GC's current background and draws a
        // one-pixel border; enabled content is left to subclasses that override this method.
        if (!isEnabled()) {
            gc.fillRectangle(0, 0, clientW, clientH);
            gc.setForeground(borderColor);
            gc.drawRectangle(0, 0, clientW - 1, clientH - 1);
            return;
        }
    }

    protected void paintBorder(GC gc) {
        if (isEnabled()) {
            // The 2-pixel line is inset by one pixel so that its wider stroke stays inside the
            // client area.
            if (isSelected) {
                gc.setLineWidth(2);
                gc.setForeground(selectedColor);
                gc.drawRectangle(1, 1, clientW - 2, clientH - 2);
            } else {
                gc.setForeground(borderColor);
                gc.drawRectangle(0, 0, clientW - 1, clientH - 1);
            }
        }
    }

    /**
     * Disposes bgPattern and fillColor, if they are non-null at the time we are
     * disposed.
     */
    public void onDispose() {
        // Each field is nulled after it is released, so a second call does nothing; dropping the
        // listener keeps late mouse events from reaching it.
        if (fillColor != null) {
            fillColor.dispose();
            fillColor = null;
        }

        if (listener != null) {
            listener = null;
        }

        if (bgPattern != null) {
            bgPattern.dispose();
            bgPattern = null;
        }
    }
}
