/*
 * Fills one tab of the image selector dialog with a lazily expanded tree of assets for a single
 * scheme, listed under the selectors found for the dialog's input file. Folders are always shown,
 * non-image files never, and images only when their name contains the text typed into the search
 * panel. Each keystroke restarts a 300 ms Timer. The timer task posts a tree refresh to the UI
 * thread, so only the last edit in a burst re-filters. Tree selection and double-clicks are
 * reported back to the dialog. setSelectionToOldUrl selects the first tree item whose asset URI
 * string equals a given one.
 */
package com.brarovia.tad.tools.qml.ui.internal.image.selector;

import com.brarovia.tad.tools.qml.core.IInputFile;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.internal.QMLCorePlugin;
import com.brarovia.tad.tools.qml.core.internal.ui.image.ImageAssetTracker;
import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.core.util.SearchForPanel;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TabContents extends Composite implements SearchForPanel.ISearchForListener {

	private final UIAResolver assetResolver;
	/**
	 * Computed once from the input file's location and passed to every folder lookup, so all
	 * levels of the tree use the same selectors.
	 */
	private final List<Selector> selectors;
	private final Filter filter;
	private final TreeViewer treeViewer;
	/**
	 * Replaced on every search edit, and read or written only while holding filterTimerLock.
	 */
	private Timer filterTimer;
	private final Object filterTimerLock = new Object();
	private final ImageAssetTracker imageAssetTracker;
	private final UIAResolver.SchemeType schemeType;

	public TabContents(Composite parent, int style, final ImageSelectorDialog dialog, UIAResolver.SchemeType schemeType) {
		super(parent, style);

		this.schemeType = schemeType;

		IQMLModelContext context = dialog.getModelContext();
		IInputFile contextFile = context.getInputFile();
		this.imageAssetTracker = dialog.getImageAssetTracker();
		this.assetResolver = dialog.getUIAResolver();
		this.selectors = assetResolver.findSelectors(contextFile.getWorkspaceFile().getLocation());
		this.filter = new Filter();

		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		setLayout(gl);
		treeViewer = new TreeViewer(this, SWT.MULTI | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);
		treeViewer.setContentProvider(new TreeViewerContentProvider());
		treeViewer.setLabelProvider(new TreeViewerLabelProvider());
		treeViewer.setFilters(new ViewerFilter[] { filter });
		treeViewer.setSorter(new ViewerSorter());
		// setInput first calls inputChanged on the content provider, which stores the model that
		// getElements reads.
		treeViewer.setInput(new AssetModel());
		final Tree tree = treeViewer.getTree();
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		// Preferred size of 300 by 400 pixels. The grid data lets the tree grow beyond that.
		gd.widthHint = 300;
		gd.heightHint = 400;
		tree.setLayoutData(gd);

		tree.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				TreeItem treeItem = (TreeItem) event.item;
				if (treeItem != null) {
					dialog.notifySelectionChanged(TabContents.this, (IAsset) treeItem.getData());
				}
			}
		});

		// A search still waiting when the dialog closes is dropped with its timer's thread.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				synchronized (filterTimerLock) {
					if (filterTimer != null) {
						filterTimer.cancel();
					}
				}
			}
		});

		// getItem returns null for a double-click on empty space below the items, and that click
		// is ignored.
		tree.addListener(SWT.MouseDoubleClick,new Listener(){
			public void handleEvent(final Event event) {
				Point point= new Point(event.x,event.y);
				TreeItem treeItem = tree.getItem(point);
				if(treeItem == null) {
					return;
				}

				dialog.onDoubleClick((IAsset) treeItem.getData());
			}
		});
		
	}

	/**
	 * Set selection in the view, according to the given old URL string.
	 *
	 * @param oldUrl The asset to match, in OldUrl-format.
	 *
	 * @return Whether the asset was found and the selection was modified.
	 */
	boolean setSelectionToOldUrl(String oldUrl) {
		// Expanding everything first creates the TreeItems for nested assets so the search below
		// can reach them. Each root item is searched in turn.
		treeViewer.expandAll();
		TreeItem treeItem = null;
		// The loop continues over the rest of the roots after a hit but searches no further, so
		// the first root containing a match wins.
		for (TreeItem rootItem : treeViewer.getTree().getItems()) {
			if (treeItem == null) {
				treeItem = findMatchForOldUrl(rootItem, oldUrl);
			}
		}
		if (treeItem != null) {
			treeViewer.getTree().setSelection(treeItem);
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Depth-first search with an explicit stack. Children are pushed before their parent is
	 * tested, and popping takes the last child first. For a root with children A and B, the order
	 * is root, B and B's subtree, then A. Items with no data yet are skipped.
	 */
	private TreeItem findMatchForOldUrl(TreeItem node, String oldUrl) {
		if (node == null) {
			return null;
		}

		final Stack<TreeItem> stack = new Stack<TreeItem>();
		stack.push(node);

		while (!stack.empty()) {
			final TreeItem top = stack.pop();

			for (TreeItem treeItem : top.getItems()) {
				stack.push(treeItem);
			}

			final IAsset asset = (IAsset) top.getData();

			if (asset == null) {
				continue;
			}
			else if (oldUrl.equals(assetResolver.getURIfromAsset(asset).toASCIIString())) {
				return top;
			}
		}

		return null;
	}

	// ========================================================================

	private class AssetModel {

		public List<IAsset> getAssets() {
			try {
				// Asks the resolver for the "/" folder of this tab's scheme, so the tree's roots
				// are that folder's assets.
				URI uri = new URI(schemeType.getScheme(), "", "/", null);
				return assetResolver.getAssetsForFolderURI(uri, true, selectors);
			} catch (Exception ex) {
				throw QMLCorePlugin.error(ex);
			}
		}
	}

	// ========================================================================

	private class TreeViewerContentProvider implements ITreeContentProvider {
		private AssetModel model;

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			model = (AssetModel) newInput;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// Depends on inputChanged having stored the model. An element list requested before
			// setInput would throw.
			return model.getAssets().toArray();
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof IAsset) {
				IAsset asset = (IAsset) parentElement;

				if (asset.isFile()) {
					// Files are leaves and never produce children.
					return null;
				}

				try {
					URI uri = assetResolver.getURIfromAsset(asset);
					List<IAsset> resolvedAssets = assetResolver.getAssetsForFolderURI(uri, true, selectors);
					List<IAsset> validAssets = new ArrayList<IAsset>();
					for (IAsset resolvedAsset : resolvedAssets) {
						// Filter.select ignores its viewer and parent arguments, so passing null
						// is enough to reuse the current search text here.
						if (filter.select(null, null, resolvedAsset)) {
							validAssets.add(resolvedAsset);
						}
					}

					return validAssets.toArray(new IAsset[validAssets.size()]);
				}
				catch (Exception ex) {
					throw QMLCorePlugin.error(ex);
				}
			}
			return null;
		}

		@Override
		public Object getParent(Object element) {
			// Parents are not tracked.
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// A folder gets an expand arrow only if the resolver lists at least one child that
			// passes the filter. Because folders always pass, any subfolder is enough, even one
			// with no matching images.
			if (element instanceof IAsset) {
				IAsset asset = (IAsset) element;
				if (asset.isFile()) {
					return false;
				}
				try {
					URI uri = assetResolver.getURIfromAsset(asset);
					List<IAsset> resolvedAssets = assetResolver.getAssetsForFolderURI(uri, true, selectors);
					for (IAsset resolvedAsset : resolvedAssets) {
						if (filter.select(null, null, resolvedAsset)) {
							return true;
						}
					}
				}
				catch (Exception ex) {
					throw QMLCorePlugin.error(ex);
				}
			}
			return false;
		}
	}

	// ========================================================================

	private class TreeViewerLabelProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			String label = "";
			if (element instanceof IAsset) {
				IAsset asset = (IAsset) element;
				label = asset.getName();
			}
			return label;
		}

		@Override
		public Image getImage(Object element) {
			Image image = null;
			if (element instanceof IAsset) {
				IAsset asset = (IAsset) element;
				// Folders share one icon, images get a 16x16 thumbnail from the dialog's tracker,
				// and any other asset has no image.
				if (ImageAssetTracker.isFolder(asset)) {
					image = ImageAssetTracker.FOLDER_IMG;
				} else if (ImageAssetTracker.isImage(asset)) {
					image = imageAssetTracker.getThumbnailImage_16x16(asset);
				}
			}
			return image;
		}
	}

	private class Filter extends ViewerFilter {
		private String filterText;

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// Folders are kept so that matching images nested inside them stay reachable. The name
			// test is a case-sensitive substring match: the search text "btn" keeps "btn_ok.png"
			// but drops "Btn.png".
			if (!(element instanceof IAsset)) {
				return false;
			}

			IAsset asset = (IAsset) element;
			if (ImageAssetTracker.isFolder(asset)) {
				return true;
			}
			if (!ImageAssetTracker.isImage(asset)) {
				return false;
			}
			if (filterText == null || filterText.isEmpty()) {
				return true;
			}
			else {
				return asset.getName().contains(filterText);
			}
		}

		private void setFilterText(String filterText) {
			this.filterText = filterText;	
		}
	}

	// ========================================================================

	class FilterTask extends TimerTask {
		/**
		 * Captured when the task is scheduled, so a task that has already fired applies the text
		 * of its own keystroke.
		 */
		private String searchFor;

		public FilterTask(String searchFor) {
			this.searchFor = searchFor;
		}

		@Override
		public void run() {
			// TimerTask.run executes on the timer's background thread, so all tree work is handed
			// to the UI thread through asyncExec.
			final Display display = Display.getDefault();
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					// The dialog may have closed since the task was queued.
					if (treeViewer.getControl().isDisposed()) {
						return;
					}
					Shell activeShell = display.getActiveShell();
					try {
						if (activeShell != null) {
							activeShell.setCursor(Display.getDefault()
									.getSystemCursor(SWT.CURSOR_WAIT));
						}
						// Redraw stays off while the tree is rebuilt. The finally block restores
						// redraw and the cursor even if the refresh throws.
						treeViewer.getControl().setRedraw(false);
						// The expanded elements are saved before refresh(false) and restored after
						// it, so folders that were open before the refresh are reopened.
						Object[] expandedElements = treeViewer
								.getExpandedElements();
						filter.setFilterText(searchFor);
						treeViewer.refresh(false);
						treeViewer.setExpandedElements(expandedElements);
					} finally {
						treeViewer.getControl().setRedraw(true);
						if (activeShell != null) {
							activeShell.setCursor(null);
						}
					}
					// Everything is then expanded anyway, so matches inside nested folders become
					// visible without clicks.
					treeViewer.expandAll();
				}
			});
		}
	}

	// ========================================================================

	@Override
	public void notifySearchForConfirmed() {
	}

	@Override
	public void notifySearchForModified(String searchFor) {
		synchronized (filterTimerLock) {
			// Cancelling the old Timer drops its pending task and ends its thread. For example,
			// typing "i" then "c" within 300 ms cancels the "i" task, and only the "ic" filter
			// runs.
			if (filterTimer != null) {
				filterTimer.cancel();
			}
			filterTimer = new Timer();
			filterTimer.schedule(new FilterTask(searchFor), 300);
		}
	}

	/**
	 * Returns the first selected asset, or null if nothing is selected.
	 */
	IAsset getSelectedAsset() {
		// With several rows selected, only the first row's asset is returned.
		TreeItem[] treeItems = treeViewer.getTree().getSelection();
		if (treeItems.length == 0) {
			return null;
		}
		return (IAsset) treeItems[0].getData();
	}

	void clearSelection() {
		treeViewer.getTree().deselectAll();
	}

}
