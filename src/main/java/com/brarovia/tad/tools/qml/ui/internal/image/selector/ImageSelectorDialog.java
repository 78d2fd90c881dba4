/*
 * Modal dialog that lists the tracker's asset URIs, each with a 32-pixel thumbnail and its decoded
 * text, and returns the chosen URI string from open. open builds the shell with createContents,
 * places it at the saved or centered location, and runs the event loop until the shell is
 * disposed. OK, double click and Enter close through closeOkay, which reads the selected row;
 * Cancel and Escape close through closeCancel. Both save the shell location to the plugin dialog
 * settings.
 */
package com.brarovia.tad.tools.qml.ui.internal.image.selector;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.ImageSourceEditorCell;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ImageSelectorDialog extends Dialog {

	private Shell shell;
	/**
	 * Last known shell location: loaded in createContents, checked against the screen in open, and
	 * updated on every close.
	 */
	private Point dlgLocationState;
	private TableViewer viewer;
	private final ImageAssetTracker imageAssetTracker;

	private String selectedUrl;
	private ImageSourceEditorCell.Editor imageSourceEditor;
	/**
	 * Set by the content provider on each fetch; table row indexes index into it, as the viewer
	 * has no sorter or filter.
	 */
	private Object[] elementsArray;

	private static final String DIALOG_LOC_STATE = "ImageSelectorDialog.locationState"; //$NON-NLS-1$
	private static final int IMG_COLUMN_IDX = 0;
	private static final int URL_COLUMN_IDX = 1;

	public ImageSelectorDialog(Shell parent, ImageSourceEditorCell.Editor editor, ImageAssetTracker imageAssetTracker) {
		super(parent, SWT.NONE);
		this.imageSourceEditor = editor;
		this.imageAssetTracker = imageAssetTracker;
		setText("Choose an Asset");
	}

	private void createContents(final Shell shell, final String oldUrl) {
		this.shell = shell;

		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 10;
		gl.marginWidth = 10;
		shell.setLayout(gl);
		shell.setImage(QMLUIPlugin.getImage("icons/propertiesview/properties-view.png")); //$NON-NLS-1$

		Composite tableComp = new Composite(shell, SWT.NONE);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = imageAssetTracker.getNumUris() < 5 ? 136 : 300;
		gd.widthHint = 300;
		tableComp.setLayoutData(gd);

		viewer = new TableViewer(tableComp, SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		viewer.setLabelProvider(new ImageTableLabelProvider());
		viewer.setContentProvider(new ImageTableContentProvider());

		Table table = viewer.getTable();
		table.setLinesVisible(false);
		table.setHeaderVisible(false);

		viewer.setSelection(null);

		TableColumn imgColumn = new TableColumn(table, SWT.NONE);
		TableColumn urlColumn = new TableColumn(table, SWT.NONE);

		// set table input so that column widths are calculated
		viewer.setInput(imageAssetTracker);

		// Packing after setInput sizes both columns to their content; the image column then keeps
		// that width with weight 0, while the URL column takes all the extra width.
		imgColumn.pack();
		urlColumn.pack();

		TableColumnLayout tableLayout = new TableColumnLayout();
		tableLayout.setColumnData(imgColumn, new ColumnWeightData(0, imgColumn.getWidth()));
		tableLayout.setColumnData(urlColumn, new ColumnWeightData(100, urlColumn.getWidth()));

		tableComp.setLayout(tableLayout);

		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				viewerSelectionChanged(true);
			}
		});

		// Filler Composite
		Composite fillerComp = new Composite(shell, SWT.NONE);
		gd = new GridData();
		gd.heightHint = 5;
		fillerComp.setLayoutData(gd);

		Composite btnComp = new Composite(shell, SWT.NONE);
		btnComp.setLayoutData(new GridData(SWT.END, SWT.NONE, true, false));
		gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		btnComp.setLayout(gl);

		// On OSX, the order is flipped ("cancel" | "ok"). For all other
		// platforms, it's "ok" | "cancel"
		Button firstBtn = new Button(btnComp, SWT.PUSH);
		Button secondBtn = new Button(btnComp, SWT.PUSH);
		// Both buttons are created first and then given roles by platform, so the row order
		// follows the platform while the handlers stay the same.
		final Button okBtn = Platform.OS_MACOSX.equals(Platform.getOS()) ? secondBtn : firstBtn;
		Button cancelBtn = Platform.OS_MACOSX.equals(Platform.getOS()) ? firstBtn : secondBtn;

		okBtn.setText("OK");
		gd = new GridData(SWT.END, SWT.NONE, false, false);
		gd.widthHint = 76;
		okBtn.setLayoutData(gd);
		okBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				ImageSelectorDialog.this.closeOkay();
			}
		});
		shell.setDefaultButton(okBtn);
		// OK starts disabled and is enabled only by matching the old URL below or by a later
		// selection.
		okBtn.setEnabled(false);

		cancelBtn.setText("Cancel");
		gd = new GridData(SWT.END, SWT.NONE, false, false);
		gd.widthHint = 76;
		cancelBtn.setLayoutData(gd);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				ImageSelectorDialog.this.closeCancel();
			}
		});

		for (TableItem tableItem : table.getItems()) {
			String old = oldUrl.replace("asset:///", "");
			if (tableItem.getText(URL_COLUMN_IDX).equals(old)) {
				table.setSelection(tableItem);
				okBtn.setEnabled(true);
				break;
			}
		}

		// Added after the preselection, it enables OK on any selection change; a single click only
		// enables OK, and closing needs OK or a double click.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				viewerSelectionChanged(false);
				okBtn.setEnabled(true);
			}
		});

		shell.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				shell.layout();
			}
		});

		shell.addListener(SWT.Traverse, new Listener() {

			@Override
			public void handleEvent(Event e) {
				// Escape is consumed here and routed through closeCancel so the location is still
				// saved.
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					e.detail = SWT.TRAVERSE_NONE;
					e.doit = false;
					ImageSelectorDialog.this.closeCancel();
				}
			}
		});

		// Loads the saved location before open positions the shell.
		loadState();
	}

	private void viewerSelectionChanged(boolean closeDialog) {
		if (closeDialog) {
			closeOkay();
		}
	}

	public String open(String oldUrl) {
		Shell parent = getParent();
		Display display = parent.getDisplay();
		Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setText(getText());

		createContents(shell, oldUrl);

		shell.pack();
		// Example: a parent at (0, 0) sized 1000 by 800 and a 320 by 360 dialog give a center of
		// (340, 220).
		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Rectangle parentBounds = parent.getBounds();
		Point center = new Point(parentBounds.x + (parentBounds.width - size.x) / 2,
				parentBounds.y + (parentBounds.height - size.y) / 2);
		if (dlgLocationState == null) {
			dlgLocationState = center;
		} else {
			Rectangle bounds = display.getBounds();
			Point lowerRight = new Point(dlgLocationState.x + size.x, dlgLocationState.y + size.y);
			// A saved spot is kept when either its top-left or its bottom-right corner is on the
			// display; with both off, the dialog recenters over the parent.
			if (!bounds.contains(dlgLocationState) && !bounds.contains(lowerRight)) {
				dlgLocationState = center;
			}
		}

		shell.setLocation(dlgLocationState);
		shell.open();
		// Blocks until closeOkay or closeCancel closes the shell, or until it is closed from its
		// trim.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// Changes only when closeOkay runs with a row selected; otherwise a fresh dialog returns
		// null.
		return selectedUrl;
	}



	private void closeOkay() {
		if (!shell.isDisposed()) {
			int idx = viewer.getTable().getSelectionIndex();
			// -1 means no row is selected, which leaves selectedUrl unchanged.
			if (idx > -1) {
				selectedUrl = elementsArray[idx].toString();
			}
			saveState();
			shell.close();
		}
	}

	private void closeCancel() {
		if (!shell.isDisposed()) {
			saveState();
			shell.close();
		}
	}


	protected void loadState() {
		try {
			IDialogSettings settings = QMLUIPlugin.getDefault().getDialogSettings();
			// A value that fails to parse ends in the catch with no location, so open centers the
			// dialog.
			Integer dlgLocationStateInt = settings.getInt(DIALOG_LOC_STATE);
			if (dlgLocationStateInt != null) {
				// The arithmetic shift keeps x signed and the short cast sign-extends the low
				// half, so a low half of 65535 reads back as y = -1.
				dlgLocationState = new Point(dlgLocationStateInt >> 16, (short) (dlgLocationStateInt & 0xFFFF));
			}
		} catch (NumberFormatException e) {
			dlgLocationState = null;
		}
	}

	protected void saveState() {
		IDialogSettings settings = QMLUIPlugin.getDefault().getDialogSettings();
		dlgLocationState = shell.getLocation();
		// Packs both coordinates into one int: x 100, y 200 gives (100 << 16) | 200 = 6553800, and
		// loadState recovers 6553800 >> 16 = 100 and 6553800 & 0xFFFF = 200. y is masked to its 16
		// bits, so a negative y keeps x, and loadState reads it back signed.
		settings.put(DIALOG_LOC_STATE, (dlgLocationState.x << 16) | (dlgLocationState.y & 0xFFFF));
	}

	private class ImageTableContentProvider implements IStructuredContentProvider {

		@Override
		public void dispose() {
			// Nothing to dispose
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Nothing to do
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// The viewer input is ignored; URIs are read straight from the tracker and listed as
			// ASCII strings in its set order.
			Set<URI> uris = imageAssetTracker.getImageUris();
			List<Object> elements = new ArrayList<Object>(uris.size());
			for (URI uri : uris) {
				elements.add(uri.toASCIIString());
			}

			elementsArray = elements.toArray();
			return elementsArray;
		}

	}

	private class ImageTableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == IMG_COLUMN_IDX) {
				// The row string is mapped back to a file through the editor; the column stays
				// blank when the tracker has no live thumbnail for it.
				IFile imageFile = imageSourceEditor.getImageFile(element.toString());
				Image thumbnail = imageAssetTracker.getThumbnailImage_32x32(imageFile);
				if (thumbnail != null && !thumbnail.isDisposed()) {
					return thumbnail;
				}
			}
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex == URL_COLUMN_IDX) {
				// Shows the decoded form, which is what the preselection in createContents
				// compares against.
				return ImageUtil.decodeUriString(element.toString());
			} else {
				return null;
			}
		}
	}
}
