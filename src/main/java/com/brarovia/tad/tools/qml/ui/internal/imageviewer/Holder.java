/*
 * Holds the full-size image that one viewer shows, loaded lazily from a file, and keeps the
 * viewer's toolbar, status bar and size label in step with whether the load worked. setFile gives
 * the source; the first getFullsize then decodes it, or on failure puts in a broken-image icon and
 * hides the bars. Without setFile, getFullsize yields the broken icon and the label names the file
 * "unknown". Every load attempt ends with notifyChange, which posts a "refreshImage" key-up event
 * to the toolbar on the UI thread. dispose frees only the loaded image, because the font is static
 * and shared by all holders.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;

/**
 * This class is responsible for holding image.
 * 
 */
public class Holder {

    /**
     * The full size image.
     */
    private Image fullsize;

    /**
     * The file that contains the image.
     */
    private File file;

    /**
     * Used to create the image and to post notifyChange's runnable to the UI thread.
     */
    private Display display;

    /**
     * Image dimensions.
     */
    private final Point dim = new Point(140, 160);

    /**
     * Image file size in kilobytes.
     */
    private double imageSize = 0;

    /**
     * True after the last load attempt failed, and reset by a successful load.
     */
    private boolean isBroken = false;

    /**
     * These are the viewer controls a load result shows or hides. size must be a CLabel, because
     * both load paths cast it to write its text.
     */
    private final ToolBar toolBar;
    private final ToolBar statusBar;
    private final Control sep;
    private final Control size;
    private final Control pos;

    /**
     * Font to draw information.
     */
    static Font font;

    /**
     * Create holder with specified parameters.
     * @param display
     *            display
     * @param toolbar
     *            tool bar of the viewer
     * @param statusbar
     *            status bar of the viewer
     * @param sep
     *            status separator
     * @param pos
     *            current position
     * @param size
     *            size of the image
     */
    public Holder(Display display, ToolBar toolbar, ToolBar statusbar, Control sep,
            Control pos, Control size) {
        this.display = display;
        this.toolBar = toolbar;
        this.statusBar = statusbar;
        this.sep = sep;
        this.size = size;
        this.pos = pos;
        if (font == null) {
            try {
                font = new Font(display, "", 8, SWT.NONE); //$NON-NLS-1$
            } catch (Exception e) {
                font = display.getSystemFont();
            }
            // The height is the width plus the font's point height plus 10, e.g. 140 + 8 + 10 =
            // 158 for an 8-point font. This runs only while the static font is unset, so only the
            // holder that creates the font does it.
            dim.y = dim.x + font.getFontData()[0].getHeight() + 10;
        }
    }

    /**
     * Is this image broken?
     * @return is broken
     */
    public boolean isBroken() {
        return isBroken;
    }

    public double getImageSize() {
        return imageSize;
    }

    /**
     * Sets the image file and records its size in kilobytes.
     * @param file
     *            the image file
     */
    public void setFile(File file) {
        this.file = file;
        // Dividing by 1024.0 keeps the fraction, so a 1536-byte file gives 1.5. A null file throws
        // NullPointerException here.
        imageSize = file.length()/ (1024.0);
    }

    private void initFailed() {
        // The icon takes the place of the decoded image, so getFullsize still returns something
        // drawable and will not retry the load while the icon is live.
        fullsize = QMLUIPlugin.imageDescriptorFromPlugin(
                QMLUIPlugin.ID_PLUGIN,
                        "icons/imageviewer/BrokenImage-64.png").createImage(); //$NON-NLS-1$
        isBroken = true;

        toolBar.setVisible(false);
        statusBar.setVisible(false);
        pos.setVisible(false);
        sep.setVisible(false);
        ((CLabel) size).setText("Image could not be displayed: " //$NON-NLS-1$
                + (this.file != null ? this.file.getName()
                        : "unknown")); //$NON-NLS-1$
    }

    /**
     * Initialize full size image.
     */
    private void initFullsize() {
        // Frees any previous image before reloading so that its native resources are released.
        if (fullsize != null && !fullsize.isDisposed()) {
            fullsize.dispose();
        }
        ImageData data = null;

        if (file != null) {
            try {
                // A file that SWT cannot read or decode throws SWTException, which is a
                // RuntimeException and is caught below.
                data = new ImageData(file.getAbsolutePath());
                fullsize = new Image(display, data);
                isBroken = false;

                toolBar.setVisible(true);
                statusBar.setVisible(true);
                pos.setVisible(true);
                sep.setVisible(true);

                ((CLabel) size).setText("Size:" //$NON-NLS-1$
                        + getFullsize().getBounds().width + "x" //$NON-NLS-1$
                        + getFullsize().getBounds().height);

                // The getFullsize calls above return the new image without recursing, because
                // fullsize is already set and not disposed. Laying out the parent again lets the
                // label grow to fit text such as "Size:800x600".
                size.getParent().layout();
            } catch (RuntimeException e) {
                initFailed();
            } catch (OutOfMemoryError e) {
                // Memory errors also open an error dialog, after the broken icon is in place.
                initFailed();
                int code = 0;
                String message = "Java heap space is not sufficient"; //$NON-NLS-1$
                String pluginId = QMLUIPlugin.ID_PLUGIN;
                String text = "Image size is too big and can not fit to the memory "; //$NON-NLS-1$
                String title = "Error"; //$NON-NLS-1$
                IStatus status = new Status(IStatus.ERROR, pluginId, code,
                        message, null);
                ErrorDialog.openError(Display.getCurrent().getActiveShell(),
                        title, text, status);
            } catch (SWTError e) {
                initFailed();
                int code = 0;
                String message = "Java heap space is not sufficient"; //$NON-NLS-1$
                String pluginId = QMLUIPlugin.ID_PLUGIN;
                String text = "Image size is too big and can not fit to the memory "; //$NON-NLS-1$
                String title = "Error"; //$NON-NLS-1$
                IStatus status = new Status(IStatus.ERROR, pluginId, code,
                        message, null);
                ErrorDialog.openError(Display.getCurrent().getActiveShell(),
                        title, text, status);
            }
        } else {
            initFailed();
        }
        // Runs on success and on failure, so listeners redraw either result.
        notifyChange();
    }

    public void notifyChange() {
        // asyncExec defers the event to the UI thread's next dispatch. The toolbar may be disposed
        // by then, hence the check.
        display.asyncExec(new Runnable() {
            public void run() {
                if (!toolBar.isDisposed()) {
                    Event ev = new Event();
                    ev.text = "refreshImage"; //$NON-NLS-1$
                    toolBar.notifyListeners(SWT.KeyUp, ev);
                }
            }
        });
    }

    /**
     * @return full size image
     */
    public Image getFullsize() {
        // The first call, or the first call after dispose, triggers initFullsize.
        if (fullsize == null || fullsize.isDisposed()) {
            initFullsize();
        }
        return fullsize;
    }

    public boolean hasFullsize() {
        // Unlike getFullsize, this never triggers a load.
        if (fullsize == null || fullsize.isDisposed()) {
            return false;
        }
        return true;
    }

    /**
     * Dispose the image.
     */
    public void dispose() {
        // The static font is left alone because other holders share it.
        if (fullsize != null && !fullsize.isDisposed()) {
            fullsize.dispose();
        }
    }
}
