/*
 * Shows only the dynamic palette categories as one flat table, followed by the code templates from
 * the QML template store, and offers a link that opens the Components view. Rows are built in
 * updateListingCore as a mixed list of header strings, item contents and Template objects. A
 * preference listener is registered in beforeCreatePartControl and removed in dispose, and it
 * rebuilds the listing whenever the template preferences change. The link is coordinated with the
 * Components view: it is shown only while that view is closed, and this view's dispose shows the
 * link in that view again.
 */
package com.brarovia.tad.tools.qml.ui.internal.palette;

import com.brarovia.tad.tools.qml.core.codetemplates.QMLCodeTemplateRegistry;
import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PageSite;
import org.eclipse.ui.texteditor.templates.ITemplatesPage;

@SuppressWarnings("restriction")
public class AssetsViewPart extends PaletteViewPart {

    /**
     * Orders templates by name without regard to case, so "alpha" sorts before "Beta".
     */
    private static final Comparator<Template> TEMPLATE_COMPARATOR = new Comparator<Template>() {
        @Override
        public int compare(Template t1, Template t2) {
            return t1.getName().compareToIgnoreCase(t2.getName());
        }
    };

    /** Added to the template preferences in beforeCreatePartControl and removed in dispose. */
    private IPropertyChangeListener templateListener;

    public AssetsViewPart() {
        super(false, false, true);
    }

    @Override
    protected boolean isCategoryAllowed(IPaletteCategoryInfo paletteCategory) {
        // Keeps only dynamic categories. ComponentsViewPart keeps the opposite set, so each
        // category is listed in exactly one of the two views.
        return paletteCategory.isDynamic();
    }

    @Override
    protected boolean isViewModeSwitchingAllowed() {
        // Unlike the Components view, this view offers no switching between view modes.
        return false;
    }

    @Override
    protected void updateListingCore(PaletteContent content, Composite parent) {
        // With no content, nothing is added to parent.
        if (content == null) {
            return;
        }
        // Builds one flat list for the table, with each category's display name as a header string
        // followed by its items, e.g. ["Images", item1, item2, "Code Templates", template1, ...].
        List<Object> items = new ArrayList<Object>();
        TableViewer listViewer = new PaletteListingTableView(parent, content, content.isLargeIconMode());
        for (PaletteContent.PaletteCategoryContent category : content.getCategories()) {
            items.add(category.getCategoryInfo().getDisplayName());
            items.addAll(category.getItems());
        }

        final TemplateStore store = QMLCodeTemplateRegistry.getTemplateStore();
        // Only templates registered under this context type id are listed.
        Template[] templates = store.getTemplates("com.brarovia.tad.tools.qml.core.codetemplates.contentType"); //$NON-NLS-1$
        List<Template> templateList = Arrays.asList(templates);
        // Arrays.asList is backed by the templates array, so this sort reorders the array itself,
        // and the addAll below then appends the templates in name order.
        Collections.sort(templateList, TEMPLATE_COMPARATOR);

        // The header is added even when no templates exist.
        items.add("Code Templates");
        Collections.addAll(items, templates);


        listViewer.setInput(items);
        IWorkbenchPage page = this.getSite().getWorkbenchWindow().getActivePage();
        // When there is no active page, the template page setup below is skipped.
        IEditorPart editorPart = page != null ? page.getActiveEditor() : null;
        if (editorPart != null) {
            ITemplatesPage templatePage = editorPart.getAdapter(ITemplatesPage.class);
            if (templatePage != null) {
                try {
                    // The active editor's templates page is initialised with a site built from
                    // this view's site. A PartInitException is logged so that the listing set
                    // above stays in place.
                    templatePage.init(new PageSite(this.getViewSite()));
                } catch (PartInitException e) {
                    QMLUIPlugin.error("Error when initializing TemplatePage: ", e); //$NON-NLS-1$
                }
            }
        }

    }

    @Override
    protected void beforeCreatePartControl(Composite parent) {
        super.beforeCreatePartControl(parent);

        // The listener is kept in a field so that dispose can remove the same instance. Any
        // template preference change rebuilds the listing for the current context.
        QMLCodeTemplateRegistry.getPreferenceStore().addPropertyChangeListener(templateListener = new IPropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                updateListing(getContext(), true);
            }
        });

        link.setText("<a>Open Components View...</a>"); //$NON-NLS-1$
        link.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                try {
                    // If showing the view fails, the click does nothing.
                    page.showView(COMPONENTS_ID);
                } catch (PartInitException e) {
                    // this should never happen
                }
            }
        });

        // Deferred with asyncExec, so the check runs on the UI thread after this creation step has
        // returned.
        parent.getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                // show the link only while the components view is closed
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                if (page != null) {
                    IViewPart part = page.findView(COMPONENTS_ID);
                    if (part == null) {
                        showLink();
                    }
                    else {
                        // With both views open, neither shows a link. The cast expects the view
                        // found under COMPONENTS_ID to be a PaletteViewPart.
                        hideLink();
                        // hide the link on the other window as well
                        ((PaletteViewPart) part).hideLink();
                    }
                }
            }
        });

    }

    @Override
    public void dispose() {
        // Removes the same listener instance that beforeCreatePartControl added.
        QMLCodeTemplateRegistry.getPreferenceStore().removePropertyChangeListener(templateListener);
        // when closing, show the link in the Components view again
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (page != null) {
            IViewPart part = page.findView(COMPONENTS_ID);
            if (part != null) {
                ((PaletteViewPart) part).showLink();
            }
        }
        // Runs after the link handling, so the base class is disposed last.
        super.dispose();
    }

    @Override
    protected void requestLayout() {
        // Lays out every descendant of the listing composite without flushing cached sizes.
        listingComposite.layout(false /* changed */, true /* all */);
    }
}
