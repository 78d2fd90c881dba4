/*
 * Adds two empty panels, one per parent column, that grab any spare height and width. Rows added
 * before it therefore keep their natural size.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.row;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * A filler row.
 */
public class FillerRow {
    public static void create(Composite parent) {
        Composite leftPanel = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // A zero height hint means the filler asks for no height of its own and only takes what is
        // left over.
        gd.heightHint = 0;
        leftPanel.setLayoutData(gd);
        Composite rightPanel = new Composite(parent, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.heightHint = 0;
        rightPanel.setLayoutData(gd);
    }
}
