package com.brarovia.tad.tools.qml.ui.internal.pv.row;

import com.brarovia.tad.tools.qml.ui.internal.pv.cell.CellUtil;
import com.brarovia.tad.tools.qml.ui.pv.ICell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A row consisting of a single cell taking up the full width of the row.
 */
public class SingleCellFullRow {
    /**
     * A one-column layout with a grabbing editor makes the cell fill the whole content width.
     */
    public static void create(Composite parent, String labelText, ICell cell) {
        final LabelledRow row = new LabelledRow(parent, labelText, CellUtil.createTooltip(cell), new GridLayout(
                1, false));
        cell.createEditor(row.getRightPanel()).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
}
