/*
 * Builds a labelled row with one cell editor in a single-column panel, left-aligned at its own
 * preferred width rather than stretched across the row.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.row;

import com.brarovia.tad.tools.qml.ui.internal.pv.cell.CellUtil;
import com.brarovia.tad.tools.qml.ui.pv.ICell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A row consisting of a single cell with width fixed based on content.
 */
public class SingleCellRow {
    public static void create(Composite parent, String labelText, ICell cell) {
        final LabelledRow row = new LabelledRow(parent, labelText, CellUtil.createTooltip(cell), new GridLayout(
                1, false));
        // Without horizontal fill or grab, the editor's width comes from its content, unlike the
        // full-width row, which fills the panel.
        cell.createEditor(row.getRightPanel()).setLayoutData(
                new GridData(SWT.LEFT, SWT.CENTER, false, false));
    }
}
