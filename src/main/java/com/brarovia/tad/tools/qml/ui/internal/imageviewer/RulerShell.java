/*
 * Draws a framed label giving a width and height as whole numbers beside a point on a graphics
 * context, through one shared instance. setDimensions must come before setLocation, which reads
 * the text extent it measures, and print then draws the label.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * "floating" to the image canvas dimensions rectangle
 */
class RulerShell {

	/**
	 * The pattern has no fraction digits, so 12.6 prints as 13.
	 */
	private static DecimalFormat df = new DecimalFormat("#####");
	private String label;
	private Point location = new Point(0, 0);
	private static RulerShell shell;
	private Point extent;

	private RulerShell() {
		FRAME = new Color(PlatformUI.getWorkbench().getDisplay(), new RGB(149, 147, 142));
		BLACK = PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_BLACK);
	}

	/**
	 * returns shell
	 * 
	 * @return {@link RulerShell}
	 */
	synchronized static RulerShell getDefault() {
		if (shell == null) {
			shell = new RulerShell();
		}
		return shell;
	}

	/**
	 * Sets dimensions
	 * 
	 * @param w
	 *            - width
	 * @param h
	 *            - height
	 */
	void setDimensions(double w, double h) {
		String wLabel = new StringBuilder("W:").append(df.format(w)).toString();
		String hLabel = new StringBuilder("H:").append(df.format(h)).toString();
		label = new StringBuilder(wLabel).append("\n").append(hLabel).toString();
		// A throwaway shell and GC exist only to measure the label, and both are disposed at once.
		Shell s = new Shell(SWT.NO_TRIM);
		GC g = new GC(s);
		extent = g.textExtent(label);
		g.dispose();
		s.dispose();
	}

	/**
	 * With in set, the label goes above-left of the point with a 5-pixel gap; otherwise it goes 15
	 * pixels below-right. A negative coordinate snaps to 5: x 20 with extent 40 gives -25, which
	 * becomes 5.
	 */
	void setLocation(int x, int y, boolean in) {
		if (in) {
			location.x = x - 5 - extent.x;
			location.y = y - 5 - extent.y;
		} else {
			location.x = x + 15;
			location.y = y + 15;
		}
		if (location.x < 0) {
			location.x = 5;
		}
		if (location.y < 0) {
			location.y = 5;
		}
	}

	void print(GC gc) {
		// The label is measured again with the painting GC, whose font may differ.
		extent = gc.textExtent(label);
		gc.setBackground(BACK);
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setForeground(FRAME);
		Rectangle rect = new Rectangle(location.x - 1, location.y - 1, extent.x + 2, extent.y + 2);
		gc.fillRectangle(rect);
		gc.drawRectangle(rect);
		gc.setForeground(BLACK);
		gc.drawText(label, location.x, location.y);
	}

	private final Color BACK = new Color(PlatformUI.getWorkbench().getDisplay(), new RGB(255, 254, 226));
	private final Color FRAME;
	private final Color BLACK;
}
