package com.brarovia.tad.tools.qml.ui.internal.paint.selector;

import com.brarovia.tad.tools.qml.core.model.PaintHolder;
import com.brarovia.tad.tools.qml.ui.internal.paint.ImagePaintDefinitions;
import com.brarovia.tad.tools.qml.ui.internal.paint.Paint;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The tab for specifying an image paint definition.
 * 
 * <p>Notifies, and is notified of, selection change events through
 * {@link SelectorChangeNotifier}.
 */
class ImagePaintTab extends Composite implements SelectorChangeNotifier.SelectorChangeListener {
    static final String LABEL = "&Image Paint";
    static final String TOOLTIP = "Image Paint Definitions";
    /**
     * This column holds instanceId (see the label provider). Selections are read back and matched
     * through its text.
     */
    static final int ID_COLUMN = 1;

    // Table listing the image paint definitions.
    private TableViewer viewer;
    private PaintSelectorDialog owner;
    private final ImagePaintDefinitions imagePaintDefs; // Used to populate the table.

    /**
     * Constructs a tab for image paint definitions.
     * @param parent The parent composite to put the tab in.
     * @param style The style to render the tab in.
     * @param imagePaintDefs The structure which stores image paint definitions. It is
     * used to populate the table, so it must be complete before it's passed in.
     */
    ImagePaintTab(Composite parent, int style, ImagePaintDefinitions imagePaintDefs) {
        super(parent, style);
        if (imagePaintDefs == null)
            throw new IllegalArgumentException("imagePaintDefs cannot be null");
        this.imagePaintDefs = imagePaintDefs;

        // setup main container
        setLayout(new GridLayout(1, false));

        // Setup the table composite which controls resizing.
        Composite tableComp = new Composite(this, SWT.NONE);
        tableComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // Build a table viewer.
        viewer = new TableViewer(tableComp, SWT.SINGLE | SWT.FULL_SELECTION);
        viewer.setLabelProvider(new ImgPaintTableLabelProvider());
        viewer.setContentProvider(new ImgPaintTableContentProvider());

        // Setup the table.
        final Table table = viewer.getTable();
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setLinesVisible(false);
        table.setHeaderVisible(false);
        viewer.setSelection(null);

        // Build the columns.
        TableColumn imgColumn = new TableColumn(table, SWT.NONE);
        TableColumn idColumn = new TableColumn(table, SWT.NONE);
        TableColumn urlColumn = new TableColumn(table, SWT.NONE);
        // The input is set before the columns are packed, so pack measures the actual content.
        viewer.setInput(this.imagePaintDefs.getDefinitions());

        // Use the table layout structure for column widths. This lets us fill the entire table.
        imgColumn.pack();
        idColumn.pack();
        urlColumn.pack();

        final TableColumnLayout tableLayout = new TableColumnLayout();
        // Weight 0 keeps the image and id columns at their packed width. The url column takes all
        // extra space, with its packed width as a minimum.
        tableLayout.setColumnData(imgColumn, new ColumnWeightData(0, imgColumn.getWidth()));
        tableLayout.setColumnData(idColumn, new ColumnWeightData(0, idColumn.getWidth()));
        tableLayout.setColumnData(urlColumn, new ColumnWeightData(100, urlColumn.getWidth()));
        tableComp.setLayout(tableLayout);

        // notify others of the selection; a double click also closes the dialog
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                viewerSelectionChanged(false /*closeDialog*/);
            }
        });

        viewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // A double click notifies first and then closes through owner. setOwner must have
                // been called before this, or owner is null.
                viewerSelectionChanged(true /*closeDialog*/);
            }
        });

        viewer.setComparator(new ViewerComparator() {
            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                ImagePaintDefinitions.ImgPaintDefinition t1 = (ImagePaintDefinitions.ImgPaintDefinition) e1;
                ImagePaintDefinitions.ImgPaintDefinition t2 = (ImagePaintDefinitions.ImgPaintDefinition) e2;
                // Rows are sorted by instanceId as a case-sensitive String comparison. A null
                // instanceId would throw here.
                return t1.instanceId.compareTo(t2.instanceId);
            }
        });

        addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                Point tabSize = getSize();

                int width = tabSize.x;

                // The scrollbar width is subtracted so the table fits inside the tab when the bar
                // is showing.
                if (table.getVerticalBar().isVisible()) {
                    width -= table.getVerticalBar().getSize().x;
                }

                table.setSize(table.computeSize(width, tabSize.y));
            }
        });

        SelectorChangeNotifier.addListener(this);
    }

    // Handles changes to the selection.
    private void viewerSelectionChanged(boolean closeDialog) {
        Table table = viewer.getTable();
        TableItem[] selection = table.getSelection();
        if(selection.length != 1) { // Do nothing if not exactly one thing is selected.
            return;
        }
        
        // The id is read from the cell text rather than from the row's element.
        String id = table.getSelection()[0].getText(ID_COLUMN);
        SelectorChangeNotifier.notifySelectionChanged(this, new Paint(new PaintHolder(id)));
        
        if(closeDialog) {
            owner.closeOkay();
        }
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // use the given hints only when both are set, otherwise a fixed size
        if (wHint > 0 && hHint > 0)
            return new Point(wHint, hHint);

        return new Point(100, 0);
    }

    /**
     * This must be set before the user can double click a row.
     */
    void setOwner(PaintSelectorDialog dialog) {
        owner = dialog;
    }

    @Override
    public void selectionChanged(Object source, Paint newSelection) {
        // Do nothing if we generated the event, or we're disposed.
        if (source == this || isDisposed()) {
            return;
        }

        // Deselect everything at first.
        viewer.getTable().deselectAll();

        // Only an indirect reference can match a definition.
        PaintHolder ph = newSelection.getPaintHolder();
        if(ph == null || ph.getKind() != PaintHolder.Kind.INDIRECT_REFERENCE) {
            return;
        }
        
        // Otherwise, search for a matching row and select it.
        Table table = viewer.getTable();
        // Every row is scanned. If several rows share the id, the last one ends up selected.
        for (TableItem tableItem : table.getItems()) {
            if (ph.getIndirectReferenceString().equals(tableItem.getText(ID_COLUMN))) {
                table.setSelection(tableItem);
            }
        }
    }

    // Table content provider.
    private class ImgPaintTableContentProvider implements IStructuredContentProvider {
        @Override
        public void dispose() {}

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

        @Override
        public Object[] getElements(Object inputElement) {
            // inputElement is ignored; the rows always come from imagePaintDefs.
            return imagePaintDefs.getDefinitions();
        }
    }

    // Table label provider, used for the table.
    private class ImgPaintTableLabelProvider extends LabelProvider implements ITableLabelProvider {
        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            // Only the first column shows an image.
            return columnIndex == 0 ? ((ImagePaintDefinitions.ImgPaintDefinition) element).image : null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            if (columnIndex == 0) {
                // Column 0 is image only. Column 1 shows the id, and every later column shows the
                // url.
                return null;
            } else if (columnIndex == ID_COLUMN) {
                return ((ImagePaintDefinitions.ImgPaintDefinition) element).instanceId;
            } else {
                return ((ImagePaintDefinitions.ImgPaintDefinition) element).url;
            }
        }
    }
}
