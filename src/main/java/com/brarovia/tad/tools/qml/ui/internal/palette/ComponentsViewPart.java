/*
 * Palette view for the non-dynamic categories, each drawn as a labelled separator followed by its
 * own PaletteListingView, stacked in a one-column grid. The content's icon-view and large-icon
 * flags are passed to every listing, and switching between view modes is allowed. It mirrors
 * AssetsViewPart's link handling: the link opens the Assets view, is hidden in both views while
 * both are open, and is shown in the Assets view again when this view is disposed.
 */
package com.brarovia.tad.tools.qml.ui.internal.palette;

import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * A palette view that shows QML components.
 *
 */
public class ComponentsViewPart extends PaletteViewPart {

    /**
     * A single-column grid with no margins or spacing. The one instance is assigned to the parent
     * on every listing rebuild.
     */
    final Layout gridListingLayout = SWTUtil.createGridLayoutNoMarginNoSpacing(1, false);

    public ComponentsViewPart() {
        super(false, true, false);
    }

    @Override
    protected boolean isCategoryAllowed(IPaletteCategoryInfo paletteCategory) {
        // The complement of AssetsViewPart's filter, so dynamic categories never appear here.
        return !paletteCategory.isDynamic();
    }

    @Override
    protected boolean isViewModeSwitchingAllowed() {
        return true;
    }

    @Override
    protected void beforeCreatePartControl(Composite parent) {
        super.beforeCreatePartControl(parent);

        // Selecting the link opens the Assets view. A PartInitException is ignored.
        link.setText("<a>Open Assets View...</a>"); //$NON-NLS-1$
        link.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                try {
                    page.showView(ASSETS_ID);
                } catch (PartInitException e) {
                    // this should never happen
                }
            }
        });

        // Deferred so that the check of the Assets view's state runs after this creation step has
        // returned.
        parent.getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                // show the link only while the assets view is closed
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                if (page != null) {
                    IViewPart part = page.findView(ASSETS_ID);
                    if (part == null) {
                        showLink();
                    }
                    else {
                        // With both views open, the link is hidden here and in the Assets view.
                        // The cast expects that view to be a PaletteViewPart.
                        hideLink();
                        // hide the link on the other window as well
                        ((PaletteViewPart) part).hideLink();
                    }
                }
            }
        });
    }

    @Override
    protected void updateListingCore(PaletteContent content, Composite parent) {
        if (content == null) {
            return;
        }

        // Set on every call so that the separator and listing rows below stack vertically at full
        // width.
        parent.setLayout(this.gridListingLayout);

        for (PaletteContent.PaletteCategoryContent category : content.getCategories()) {
            // Each category adds two rows to parent in order: a composite holding the separator
            // with the category's name, then that category's listing.
            Composite separatorComp = new Composite(parent, SWT.NONE);
            Control separator = SWTUtil.createLabelSeparator(separatorComp, 1, category.getCategoryInfo().getDisplayName());
            separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            PaletteListingView listingView = new PaletteListingView(parent, content.isIconViewMode(), content.isLargeIconMode());
            listingView.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            // The listing is filled with this category's items only.
            listingView.updateListing(category);
        }
    }

    @Override
    public void dispose() {
        // when closing, show the link in the Assets view again
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (page != null) {
            // The Assets view stays open while this one closes, so its link to this view is shown
            // again.
            IViewPart part = page.findView(ASSETS_ID);
            if (part != null) {
                ((PaletteViewPart) part).showLink();
            }
        }
        super.dispose();
    }

}
