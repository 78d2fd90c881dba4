/*
 * Static helpers for property cells: a blue label with a hand cursor used as a hyperlink, and
 * tooltip text assembled from cells' resolvers or from a display description.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.ui.internal.paint.SystemColors;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CellUtil {

	/**
	 * The label only looks like a link; callers attach the click behaviour.
	 */
	public static Label createHyperlink(Composite parent) {
		Label hyperlink = new Label(parent, SWT.NONE);
		hyperlink.setCursor(SWTUtil.getDisplay().getSystemCursor(
				SWT.CURSOR_HAND));
		hyperlink.setForeground(SystemColors.BLUE);
		return hyperlink;
	}

	/**
	 * Each cell's resolver prints its own part, separated by a blank line, so two cells give
	 * "first\n\nsecond" and no cells give an empty string.
	 */
	public static String createTooltip(ICell... cells) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < cells.length; i++ ) {
			if (i != 0) {
				b.append("\n\n");
			}
			IShellValueResolver resolver = cells[i].getValueResolver();
			resolver.printTooltip(b);
		}
		return b.toString();
	}

	public static void createTooltipForDisplayDesc(StringBuilder b,
			IDisplayDesc displayDesc) {
		b.append(displayDesc.getDisplayName());
		String shortDesc = displayDesc.getShortDesc();
		// Without a short description only the display name is written.
		if (shortDesc != null) {
			b.append("\n").append(shortDesc);
		}
	}

}
