/*
 * Adds a horizontal separator row to a parent laid out as a two-column grid. With no text it is
 * one line spanning both columns; with text it is a plain line in the first column and a captioned
 * line in the second.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.row;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public final class DividerRow {

    /**
     * Add a divider to the parent.
     * 
     * @param parent
     *            The parent Composite.
     * @param text
     *            The text portion of the label. <code>null</code> or empty string will just show the separator.
     */
    public static void create(Composite parent, String text) {
        // Null or empty text gives a single separator spanning both columns of the parent.
        if (text == null || text.isEmpty()) {
            final Label sep = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
            sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        } else {
            // First column: a one-column composite whose separator fills its width, lining up with
            // the line drawn in the second column.
            Composite comp = new Composite(parent, SWT.NONE);
            GridLayout gl = new GridLayout(1, false);
            comp.setLayout(gl);
            comp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            Label sep = new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL);
            sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            // Second column: a two-column composite holding the caption at its natural width, with
            // the separator filling the rest, so the line starts just after the text.
            comp = new Composite(parent, SWT.NONE);
            gl = new GridLayout(2, false);
            comp.setLayout(gl);
            comp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            final Label textLbl = new Label(comp, SWT.NONE);
            textLbl.setText(text);
            sep = new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL);
            sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }
    }
}
