package com.brarovia.tad.tools.qml.ui.internal.pv.row;

import com.brarovia.tad.tools.qml.ui.internal.pv.cell.CellUtil;
import com.brarovia.tad.tools.qml.ui.pv.ICell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * A row consisting of a single cell taking up half of the width of the row.
 */
public class SingleCellHalfRow {
    /**
     * The two-column layout gets only one editor, so the cell takes the left half and the right
     * column stays empty.
     */
    public static void create(Composite parent, String labelText, ICell cell) {
        final LabelledRow row = new LabelledRow(parent, labelText, CellUtil.createTooltip(cell),
                DoubleCellRow.createDualGridLayout());
        cell.createEditor(row.getRightPanel()).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
}
