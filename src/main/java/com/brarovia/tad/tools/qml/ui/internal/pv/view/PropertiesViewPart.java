/*
 * Builds a view with a header, a scrolled listing and a search panel, and rebuilds the listing
 * whenever the model context or one of two mode toggles changes. beforeCreatePartControl lays out
 * the widgets and puts both switch actions on the toolbar. notifyContextChanged replaces the
 * header and calls updateScrollContent, which picks one of three list classes from the shared
 * State flags. The toolbar actions call switchContentMode or switchDisplayMode, which flip a State
 * flag and rebuild the listing. Search edits are stored here and trigger a listing refresh under
 * the context's read access.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.view;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.QMLAbstractViewPart;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.core.util.SearchForPanel;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIHelpContext;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IMemento;

public class PropertiesViewPart extends QMLAbstractViewPart implements IContextProvider, SearchForPanel.ISearchForListener {
    /**
     * The one State instance for this view: the toggles mutate it,
     * loadStateBeforePartControlCreation fills it from the memento, and saveState writes it back.
     */
    private final State state;
    private Composite root;
    private Composite headerComposite;
    private HeaderPanel headerPanel;
    private ScrolledComposite scrolledComposite;
    /**
     * Current listing; null until a listing is built, and null again after a rebuild while there
     * is no model context.
     */
    private AbstractList scrollContentComposite;
    private SearchForPanel searchForPanel;
    private String searchForText;
    private SwitchContentModeAction switchContentAction;
    private SwitchDisplayModeAction switchDisplayAction;

    /**
     * Width hint for measuring the listing, so its minimum size is computed as if the listing were
     * 320 pixels wide.
     */
    private static final int MIN_WIDTH = 320;

    public PropertiesViewPart() {
        super(false, false);
        this.state = new State();
        // Starts empty so getSearchForText returns a string before the first search edit.
        this.searchForText = "";
    }

    @Override
    protected void beforeCreatePartControl(final Composite parent) {
        // updateScrollContent calls set and setEnabled on both actions, so they must exist before
        // any listing is built.
        switchDisplayAction = new SwitchDisplayModeAction(this);
        switchContentAction = new SwitchContentModeAction(this);

        // One-column grid, filled in creation order: header, separator, scrolled listing,
        // separator, search panel.
        root = new Composite(parent, SWT.RESIZE);
        root.setLayout(SWTUtil.createGridLayoutNoMarginNoSpacing(1, true));

        headerComposite = new Composite(root, SWT.NONE);
        headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        // FillLayout lets the HeaderPanel created later in notifyContextChanged fill the header
        // without its own layout data.
        headerComposite.setLayout(new FillLayout());

        Label separator = new Label(root, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        scrolledComposite = new ScrolledComposite(root, SWT.H_SCROLL | SWT.V_SCROLL | SWT.RESIZE);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The real minimum size is set later by recalculateScrollContent; expansion lets the
        // content grow to fill the viewport.
        scrolledComposite.setMinWidth(0);
        // Vertical scrolling moves 32 pixels per line step and 196 per page.
        scrolledComposite.getVerticalBar().setIncrement(32);
        scrolledComposite.getVerticalBar().setPageIncrement(196);
        // Gives keyboard focus to the scrolled composite whenever it is activated.
        scrolledComposite.addListener(SWT.Activate, new Listener() {
            public void handleEvent(Event e) {
                scrolledComposite.setFocus();
            }
        });

        separator = new Label(root, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        searchForPanel = new SearchForPanel(root, this);
        searchForPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Re-measures and re-lays out the listing on every resize of the view.
        root.addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event event) {
                recalculateScrollContent();
            }
        });

        IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
        toolBarManager.add(switchDisplayAction);
        toolBarManager.add(switchContentAction);
        // update(true) forces the toolbar to show the two newly added actions.
        toolBarManager.update(true);

    }

    /**
     * Rebuilds the listing from the State flags: properties with category display gives
     * PropertiesByCategoryList, properties with alphabetic display gives PropertiesByAlphaList,
     * and signals gives SignalsByAlphaList whatever the display flag. Redraw is off during the
     * swap and is restored in finally, even if a constructor throws.
     */
    private void updateScrollContent() {
        try {
            scrolledComposite.setRedraw(false);
            if (scrollContentComposite != null) {
                // Detaching the content first keeps the scrolled composite from holding a disposed
                // control.
                scrolledComposite.setContent(null);
                scrollContentComposite.dispose();
                scrollContentComposite = null;
            }
            IQMLModelContext context = getContext();
            if (context != null) {
                if (state.getContentMode()) {
                    if (state.getDisplayType()) {
                        scrollContentComposite = new PropertiesByCategoryList(
                                scrolledComposite, this, context
                        );
                    } else {
                        scrollContentComposite = new PropertiesByAlphaList(
                                scrolledComposite, this, context
                        );
                    }
                } else {
                    scrollContentComposite = new SignalsByAlphaList(
                            scrolledComposite, this, context
                    );
                }
            }
            // With no context this sets null content, and recalculateScrollContent then shrinks
            // the minimum size to 0 by 0.
            scrolledComposite.setContent(scrollContentComposite);
            recalculateScrollContent();
            switchDisplayAction.set(state.getDisplayType());
            switchContentAction.set(state.getContentMode());
            // The display toggle only works while properties are shown, because the signals
            // listing ignores the display flag.
            switchDisplayAction.setEnabled(state.getContentMode());
        } finally {
            scrolledComposite.setRedraw(true);
        }
    }

    /**
     * Called after each rebuild and on each resize; also covers a listing that has been disposed.
     */
    public void recalculateScrollContent() {
        if (scrollContentComposite != null && !scrollContentComposite.isDisposed()) {
            scrolledComposite.setMinSize(scrollContentComposite.computeSize(MIN_WIDTH, SWT.DEFAULT));
            scrollContentComposite.layout(true, true);
        } else {
            scrolledComposite.setMinSize(new Point(0, 0));
        }
    }

    @Override
    protected void notifyContextChanged() {
        // The header is rebuilt for every context change; layout is needed because the new child
        // is added after the composite was last laid out.
        if (headerPanel != null) {
            headerPanel.dispose();
        }
        headerPanel = new HeaderPanel(headerComposite, getContext());
        headerComposite.layout(true, true);
        updateScrollContent();
    }

    @Override
    public void modelChanged(IModelChangeEvent event) {
    }

    @Override
    protected void loadStateBeforePartControlCreation(IMemento memento) {
        // Only fills the State; no widgets are touched here.
        state.loadState(memento);
    }

    @Override
    protected void loadStateAfterPartControlCreation(IMemento memento) {
    }

    @Override
    public void saveState(IMemento memento) {
        // The superclass's entries go in first, then the mode flags and section states under
        // State's own keys.
        super.saveState(memento);
        state.saveState(memento);
    }

    @Override
    public void setFocus() {
        // No need for now
    }

    @Override
    public void notifySearchForModified(String searchFor) {
        // The text is stored even when there is no context, but the listing is refreshed only when
        // a context exists, inside its read access.
        searchForText = searchFor;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                scrollContentComposite.updateContent();
            }
        };
        IQMLModelContext context = getContext();
        if (context != null) {
            context.readAccess(runnable);
        }
    }

    @Override
    public void notifySearchForConfirmed() {
        // We do nothing, Search is action is done immediately
    }

    String getSearchForText() {
        return searchForText;
    }

    public void switchContentMode() {
        // Flips between properties and signals and rebuilds the whole listing.
        state.setContentMode(!state.getContentMode());
        updateScrollContent();
    }

    public void switchDisplayMode() {
        // Flips between category and alphabetic display and rebuilds the whole listing.
        state.setDisplayType(!state.getDisplayType());
        updateScrollContent();
    }

    public State getState() {
        return state;
    }

    @Override
    public IContext getContext(Object target) {
        return HelpSystem.getContext(QMLUIHelpContext.HELP_ID_PROPERTIES_VIEW);
    }

    @Override
    public int getContextChangeMask() {
        // A mask of 0 reports no change triggers for the help context.
        return 0;
    }

    @Override
    public String getSearchExpression(Object target) {
        return null;
    }
}
