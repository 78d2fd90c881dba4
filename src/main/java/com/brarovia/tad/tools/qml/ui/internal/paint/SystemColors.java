/*
 * Holds a fixed set of system colors, looked up once from the display returned by
 * SWTUtil.getDisplay the first time the class is used. They come from Display.getSystemColor, so
 * the display owns them and callers must not dispose them.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint;

import com.brarovia.tad.tools.qml.core.util.SWTUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Commonly used system colors.
 */
public final class SystemColors {

    public static final Color WHITE;
    public static final Color BLACK;
    public static final Color RED;
    public static final Color DARK_GREEN;
    public static final Color BLUE;
    public static final Color YELLOW;
    public static final Color BACKGROUND_LIGHT;
    public static final Color BACKGROUND_DARK;
    public static final Color BACKGROUND_DARKER;
    public static final Color GRAY;
    public static final Color DARK_GRAY;
    public static final Color WIDGET_BG;

    static {
        // This runs on the first access to any field, so that first access must happen where
        // getDisplay can return a live display.
        Display d = SWTUtil.getDisplay();
        WHITE = d.getSystemColor(SWT.COLOR_WHITE);
        BLACK = d.getSystemColor(SWT.COLOR_BLACK);
        RED = d.getSystemColor(SWT.COLOR_RED);
        DARK_GREEN = d.getSystemColor(SWT.COLOR_DARK_GREEN);
        BLUE = d.getSystemColor(SWT.COLOR_BLUE);
        YELLOW = d.getSystemColor(SWT.COLOR_YELLOW);
        // The three background shades map to the widget light, normal and dark shadow colors.
        BACKGROUND_LIGHT = d.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
        BACKGROUND_DARK = d.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
        BACKGROUND_DARKER = d.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
        GRAY = d.getSystemColor(SWT.COLOR_GRAY);
        DARK_GRAY = d.getSystemColor(SWT.COLOR_DARK_GRAY);
        WIDGET_BG = d.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
    }
}
