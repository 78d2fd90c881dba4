/*
 * Base view part for palette-style views: a fixed frame of link, scrolled listing area and search
 * field, whose listing is rebuilt when the context, the model, the search text or a display mode
 * changes. Every trigger goes through updateListing, which reads fresh PaletteContent under the
 * context's read access and skips the rebuild when it equals the previous content. Subclasses
 * decide which categories are allowed and whether the mode toggles are offered. They also turn a
 * PaletteContent into children of listingComposite, using filterVisibleItems to apply the search
 * text. The two modes are saved to and restored from the memento only when mode switching is
 * allowed.
 */
package com.brarovia.tad.tools.qml.ui.internal.palette;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.QMLAbstractViewPart;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.core.util.SearchForPanel;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIConstants;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIHelpContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;

public abstract class PaletteViewPart extends QMLAbstractViewPart implements
		SearchForPanel.ISearchForListener, IContextProvider {

	// /////////////////////////////////////////////////////////////////////////////
	// Fields and Properties
	// /////////////////////////////////////////////////////////////////////////////

	private final String MEM_ICON_VIEW_MODE = getClass().getName()
			+ ".iconViewMode";
	private final String MEM_LARGE_ICON_MODE = getClass().getName()
			+ ".largeIconMode";

	/**
	 * Values used by the constructor and when the memento holds no saved mode.
	 */
	private final boolean defaultIconViewMode;
	private final boolean defaultLargeIconMode;

	protected PaletteSwitchIconModeAction switchIconModeAction;
	protected PaletteSwitchViewModeAction switchViewModeAction;

	private ScrolledComposite scrolledComposite;
	protected Composite listingComposite;
	private SearchForPanel searchForPanel;
	protected Link link;

	private boolean iconViewMode;
	private boolean largeIconMode;
	private String searchForText;

	/**
	 * Last content read from the model. It is compared with the next read to decide whether the
	 * listing must be rebuilt, and it is null when there is no context or no model info.
	 */
	private volatile PaletteContent content = null;

	protected static final String ASSETS_ID = "com.brarovia.tad.tools.builder.view.assets";
	protected static final String COMPONENTS_ID = "com.brarovia.tad.tools.builder.view.palette";

	// /////////////////////////////////////////////////////////////////////////////
	// Construction and Destruction
	// /////////////////////////////////////////////////////////////////////////////

	public PaletteViewPart(boolean defaultIconViewMode,
			boolean defaultLargeIconMode, boolean enablePropertyChangeListener) {
		super(true, enablePropertyChangeListener);
		this.defaultIconViewMode = defaultIconViewMode;
		this.iconViewMode = defaultIconViewMode;
		this.defaultLargeIconMode = defaultLargeIconMode;
		this.largeIconMode = defaultLargeIconMode;
	}

	protected abstract boolean isCategoryAllowed(IPaletteCategoryInfo cat);

	// /////////////////////////////////////////////////////////////////////////////
	// Listing
	// /////////////////////////////////////////////////////////////////////////////

	protected abstract boolean isViewModeSwitchingAllowed();

	protected void beforeCreatePartControl(Composite parent) {
		// Both actions are created and told the current mode even when switching is not allowed,
		// because setIconViewMode and setLargeIconMode notify them unconditionally. They are added
		// to the tool bar only when switching is allowed.
		this.switchViewModeAction = new PaletteSwitchViewModeAction(this);
		switchViewModeAction.notifyViewModeChanged(iconViewMode);
		this.switchIconModeAction = new PaletteSwitchIconModeAction(this);
		switchIconModeAction.notifyViewModeChanged(largeIconMode);

		if (isViewModeSwitchingAllowed()) {
			IActionBars actionBars = getViewSite().getActionBars();

			/* Switch layout button */
			switchViewModeAction
					.setId(QMLUIConstants.VIEW_MODE_ACTION);
			actionBars.getToolBarManager().add(switchViewModeAction);
			/* Switch mode button */
			switchIconModeAction
					.setId(QMLUIConstants.ICON_MODE_ACTION);
			actionBars.getToolBarManager().add(switchIconModeAction);
		}
		// The one-column root holds, top to bottom: link, separator, scrolled listing, separator
		// and search panel. Only the scrolled area grabs extra vertical space.
		Composite root = new Composite(parent, SWT.NONE);
		root.setLayout(SWTUtil.createGridLayoutNoMarginNoSpacing(1, true));

		// hyperlink.
		link = new Link(root, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		data.horizontalIndent = 4;
		data.verticalIndent = 4;
		// The height hint is the link's preferred height plus 4 pixels.
		data.heightHint = link.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 4;
		link.setLayoutData(data);

		// Separator line.
		Label topSeparator = new Label(root, SWT.SEPARATOR | SWT.HORIZONTAL);
		topSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Scrolled area.
		this.scrolledComposite = new ScrolledComposite(root, SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				/* grabExcessVerticalSpace */true));
		// With both expand flags set, the listing is stretched to the viewport. The vertical bar
		// appears only once the minimum size set in requestLayout exceeds the visible height.
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setShowFocusedControl(false);
		// One arrow click scrolls 32 pixels, one page click 128.
		scrolledComposite.getVerticalBar().setIncrement(32);
		scrolledComposite.getVerticalBar().setPageIncrement(128);
		scrolledComposite.addListener(SWT.Activate, new Listener() {
			@Override
			public void handleEvent(Event e) {
				/* Give the scrolled area focus whenever it gets activated. */
				scrolledComposite.setFocus();
			}
		});

		// Composite for listing.
		this.listingComposite = new Composite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(listingComposite);
		// Each resize recomputes the listing's minimum size for the new width.
		scrolledComposite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				requestLayout();
			}
		});

		// Separator line.
		Label bottomSeparator = new Label(root, SWT.SEPARATOR | SWT.HORIZONTAL);
		bottomSeparator
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Search For.
		searchForPanel = new SearchForPanel(root, this);
		searchForPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
	}

	/**
	 * Measures the listing at the current client width with free height, so content wraps to the
	 * viewport and only vertical scrolling occurs. For a 240-pixel-wide client area whose listing
	 * needs 900 pixels, the minimum height becomes 900 and the bar scrolls over the rest. All
	 * descendants are then laid out.
	 */
	protected void requestLayout() {
		Rectangle r = scrolledComposite.getClientArea();
		scrolledComposite.setMinSize(listingComposite.computeSize(r.width,
				SWT.DEFAULT));
		listingComposite.layout(true, true);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// View Mode
	// /////////////////////////////////////////////////////////////////////////////

	/** Switch between list and icon mode. */
	public void switchViewMode() {
		// The mode is toggled first so updateListing builds content with the new mode. The listing
		// is rebuilt only if that content differs from the previous one.
		setIconViewMode(!iconViewMode);
		updateListing(getContext(), false);
	}

	protected void setIconViewMode(boolean iconViewMode) {
		this.iconViewMode = iconViewMode;
		// Keeps the tool bar button's state in step with the field.
		switchViewModeAction.notifyViewModeChanged(iconViewMode);
	}

	/**
	 * Switch between small and large icon mode when in icon view mode.
	 */
	public void switchIconMode() {
		setLargeIconMode(!largeIconMode);
		updateListing(getContext(), false);
	}

	protected void setLargeIconMode(boolean largeIconMode) {
		this.largeIconMode = largeIconMode;
		switchIconModeAction.notifyViewModeChanged(largeIconMode);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// Search For
	// /////////////////////////////////////////////////////////////////////////////

	@Override
	public void notifySearchForModified(String searchFor) {
		// The stored text is applied by isVisibleItem when subclasses call filterVisibleItems
		// during the rebuild.
		searchForText = searchFor;
		updateListing(getContext(), false);
	}

	/**
	 * Nothing to do on confirm, because the listing is already filtered on each modification.
	 */
	@Override
	public void notifySearchForConfirmed() {

	}

	// /////////////////////////////////////////////////////////////////////////////
	// Disposing
	// /////////////////////////////////////////////////////////////////////////////

	@Override
	public void dispose() {
		// Content is cleared and the listing children disposed before the base part is disposed.
		this.content = null;
		disposeListing();
		super.dispose();
	}

	public void setFocus() {
		// Focus goes to the search field, so typing starts filtering at once.
		searchForPanel.setFocus();
	}

	@Override
	protected void notifyContextChanged() {
		// A new context means new content; a null context leaves the content null.
		updateListing(getContext(), false);
	}

	@Override
	protected IFlag getModelChangeFlag() {
		return getContext().getModelInfoFlag();
	}

	/**
	 * Hide link and its space.
	 */
	protected void hideLink() {
		GridData data = (GridData) link.getLayoutData();
		link.setVisible(false);
		// Setting exclude makes the grid layout skip the link so its row takes no space, and the
		// relayout applies it at once.
		data.exclude = true;
		link.getParent().layout(true, true);
	}

	/**
	 * Show link and its space.
	 */
	protected void showLink() {
		GridData data = (GridData) link.getLayoutData();
		link.setVisible(true);
		data.exclude = false;
		link.getParent().layout(true, true);
	}

	@Override
	public void modelChanged(IModelChangeEvent event) {
		IQMLModelContext context = getContext();
		// Events for other contexts are ignored.
		if (event.getContext() != context)
			return;
		updateListing(context, false);
	}

	/**
	 * Central rebuild path. It returns early when updatePaletteContent reports unchanged content,
	 * unless templateChanged forces a rebuild. Otherwise old children are disposed, the subclass
	 * recreates them from the new content, and the scrolled size is recomputed.
	 */
	protected final void updateListing(final IQMLModelContext context,
			boolean templateChanged) {
		// The mode fields are copied so the content read inside readAccess uses the values current
		// at this call.
		final boolean iconViewMode = this.iconViewMode;
		final boolean largeIconMode = this.largeIconMode;
		if (updatePaletteContent(context, iconViewMode, largeIconMode)
				&& !templateChanged) {
			return;
		}

		try {
			// Painting is suspended while children are swapped, and the finally block restores it
			// even if updateListingCore throws.
			scrolledComposite.setRedraw(false);
			disposeListing();

			updateListingCore(content, listingComposite);
			requestLayout();
		} finally {
			scrolledComposite.setRedraw(true);
		}
	}

	/**
	 * Replaces content with a fresh read and returns true when the old and new content are equal,
	 * meaning no rebuild is needed. A null context, or a context without model info, gives null
	 * content. The model is read only inside context.readAccess.
	 */
	private boolean updatePaletteContent(final IQMLModelContext context,
			final boolean iconViewMode, final boolean largeIconMode) {
		PaletteContent oldContent = this.content;
		if (context == null) {
			this.content = null;
		} else {
			content = context.readAccess(new Callable<PaletteContent>() {
				@Override
				public PaletteContent call() throws Exception {
					IModelInfo modelInfo = context.getModelInfo();
					return (modelInfo != null) ? PaletteContent.create(
							PaletteViewPart.this, modelInfo, iconViewMode,
							largeIconMode) : null;
				}
			});
		}
		return TypeUtil.equals(oldContent, content);
	}

	protected abstract void updateListingCore(
			PaletteContent paletteContent, Composite listingComposite);

	/**
	 * Returns a new list holding the items that pass the search filter, in their original order;
	 * the input list is not changed.
	 */
	protected List<? extends IPaletteItemInfo> filterVisibleItems(
			List<? extends IPaletteItemInfo> paletteItems) {
		List<IPaletteItemInfo> list = new ArrayList<IPaletteItemInfo>();
		for (IPaletteItemInfo itemInfo : paletteItems) {
			if (isVisibleItem(itemInfo)) {
				list.add(itemInfo);
			}
		}
		return list;
	}
	
	/**
	 * Determines if the item is visible based on filter.
	 */
	private boolean isVisibleItem(IPaletteItemInfo paletteItem) {
		// With no search text every item is visible. Otherwise an item stays only if its display
		// name or short description contains the text, ignoring case, so "but" keeps an item named
		// "Button".
		if (this.searchForText != null
				&& !TypeUtil.containsIgnoreCase(paletteItem.getDisplayDesc()
						.getDisplayName(), this.searchForText)
				&& !TypeUtil.containsIgnoreCase(paletteItem.getDisplayDesc()
						.getShortDesc(), this.searchForText)) {
			return false;
		}
		return true;
	}

	private void disposeListing() {
		// The composite may already be disposed when the part is torn down, and asking a disposed
		// widget for its children throws.
		if (!listingComposite.isDisposed()) {
			for (Control control : listingComposite.getChildren()) {
				control.dispose();
			}
		}
	}

	@Override
	protected void loadStateBeforePartControlCreation(IMemento memento) {
	}

	@Override
	protected void loadStateAfterPartControlCreation(IMemento memento) {
		// Modes are restored only when switching is allowed, matching saveState. A missing key
		// falls back to the constructor defaults, and the listing is then rebuilt with the
		// restored modes.
		if (isViewModeSwitchingAllowed()) {

			Boolean memIconViewMode = memento.getBoolean(MEM_ICON_VIEW_MODE);
			setIconViewMode((memIconViewMode != null) ? memIconViewMode
					.booleanValue() : defaultIconViewMode);

			Boolean memLargeIconMode = memento.getBoolean(MEM_LARGE_ICON_MODE);
			setLargeIconMode((memLargeIconMode != null) ? memLargeIconMode
					.booleanValue() : defaultLargeIconMode);

			updateListing(getContext(), false);
		}
	}

	@Override
	public void saveState(IMemento memento) {
		// Modes are written only when switching is allowed, so a view without toggles always
		// starts from its defaults.
		super.saveState(memento);
		if (isViewModeSwitchingAllowed()) {
			memento.putBoolean(MEM_ICON_VIEW_MODE, iconViewMode);
			memento.putBoolean(MEM_LARGE_ICON_MODE, largeIconMode);
		}
	}

	@Override
	public IContext getContext(Object target) {
		// The same help context is returned for every target.
		return HelpSystem.getContext(QMLUIHelpContext.HELP_ID_COMPONENTS_VIEW);
	}

	@Override
	public int getContextChangeMask() {
		// A mask of zero tells the help system the context does not change with selection.
		return 0;
	}

	@Override
	public String getSearchExpression(Object target) {
		// No search expression is offered for help searches.
		return null;
	}
}
