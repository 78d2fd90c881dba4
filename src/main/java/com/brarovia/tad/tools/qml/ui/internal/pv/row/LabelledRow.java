package com.brarovia.tad.tools.qml.ui.internal.pv.row;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A row with a label and some content.
 */
public class LabelledRow {
    /**
     * The label.
     */
    private final Label label;

    /**
     * The panel holding the row content.
     */
    private final Composite rightPanel;

    /**
     * Create a new LabelledRow
     * 
     * @param parent
     *            The parent Composite.
     * @param labelText
     *            The label text.
     * @param labelTooltipText
     *            The text to display as a tooltip for the label.
     * @param gridLayout
     *            The layout to use for the content panel.
     */
    public LabelledRow(Composite parent, String labelText, String labelTooltipText, GridLayout gridLayout) {
        // Two children are added to the parent, the label panel first and then the content panel,
        // so the parent needs a two-column layout.
        final Composite leftPanel = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        leftPanel.setLayout(gl);
        leftPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        rightPanel = new Composite(parent, SWT.NONE);
        // This changes the caller's layout object, so a layout passed in here also carries this
        // margin anywhere else it is used.
        gridLayout.marginHeight = 3;
        rightPanel.setLayout(gridLayout);
        rightPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        label = new Label(leftPanel, SWT.NONE);
        // The label is right-aligned so it sits next to the content panel.
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
        label.setToolTipText(labelTooltipText);
        label.setText(labelText);
    }

    /**
     * @return The right panel, into which the specific row content should be placed.
     */
    public Composite getRightPanel() {
        return rightPanel;
    }
}
