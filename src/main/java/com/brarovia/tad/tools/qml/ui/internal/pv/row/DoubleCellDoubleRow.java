/*
 * Builds a labelled row whose content panel is an equal-width two-column grid holding four cell
 * editors, so they wrap into two lines of two. The label's tooltip combines the text of all four
 * cells.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.row;

import com.brarovia.tad.tools.qml.ui.internal.pv.cell.CellUtil;
import com.brarovia.tad.tools.qml.ui.pv.ICell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A row consisting of four cells, laid out two per line, each taking up half of the width.
 */
public class DoubleCellDoubleRow {
    public static void create(Composite parent, String label, ICell cell1, ICell cell2, ICell cell3,
            ICell cell4) {
        // True makes the columns equal, giving each editor half the panel.
        final GridLayout gridLayout = new GridLayout(2, true);
        gridLayout.horizontalSpacing = 10;
        final LabelledRow row = new LabelledRow(parent, label,
                CellUtil.createTooltip(cell1, cell2, cell3, cell4), gridLayout);
        // Creation order sets grid position, filling left to right: cell1 and cell2 share the
        // first line, and cell3 and cell4 share the second. Each editor fills its column
        // horizontally and is centred vertically.
        cell1.createEditor(row.getRightPanel()).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cell2.createEditor(row.getRightPanel()).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cell3.createEditor(row.getRightPanel()).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cell4.createEditor(row.getRightPanel()).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
}
