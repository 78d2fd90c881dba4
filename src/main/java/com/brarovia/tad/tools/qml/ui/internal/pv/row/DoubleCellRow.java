/*
 * Builds a labelled row with two cell editors side by side in equal-width columns. It also
 * supplies the two-column layout that other row types reuse.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.row;

import com.brarovia.tad.tools.qml.ui.internal.pv.cell.CellUtil;
import com.brarovia.tad.tools.qml.ui.pv.ICell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A row consisting of two cells, each taking up half of the width.
 */
public class DoubleCellRow {
    public static void create(Composite parent, String labelText, ICell cell1, ICell cell2) {
        final LabelledRow row = new LabelledRow(parent, labelText, CellUtil.createTooltip(cell1, cell2),
                createDualGridLayout());
        cell1.createEditor(row.getRightPanel()).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cell2.createEditor(row.getRightPanel()).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
    
    /**
     * Returns a fresh layout on each call because LabelledRow sets marginHeight on the layout it
     * is given, so rows never share one instance. The layout has two equal columns with 10 pixels
     * between them.
     */
    public static GridLayout createDualGridLayout() {
        final GridLayout gridLayout = new GridLayout(2, true);
        gridLayout.horizontalSpacing = 10;
        return gridLayout;
    }
}
