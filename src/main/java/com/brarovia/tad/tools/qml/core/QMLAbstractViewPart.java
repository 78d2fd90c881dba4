/*
 * Keeps a view attached to whichever model context the workbench's active editor offers. A part
 * listener, and optionally a property listener on the editor, call updateContext. It recomputes
 * the context and, only when the context's identity changes, moves the model listener from the old
 * context to the new one and calls notifyContextChanged. The lifecycle runs init, then
 * createPartControl, then dispose; the created flag makes events outside that window do nothing.
 */
package com.brarovia.tad.tools.qml.core;

import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.part.ViewPart;

/**
 * The base of the views that show the QML document of the active editor. It follows the active
 * editor's model context, tells the subclass when it changes, and when asked registers the view
 * for getModelChangeFlag().
 */
public abstract class QMLAbstractViewPart extends ViewPart implements IModelListener {

    /**
     * When false, the view never registers with a context, so modelChanged is not reached through
     * this base.
     */
    private final boolean listenToModel;
    /**
     * When true, the view also follows input changes of the active editor, which the part events
     * alone do not report.
     */
    private final boolean enablePropertyChangeListener;
    private IMemento memento;
    /**
     * Made in createPartControl, so it is null before then.
     */
    private ModelNotifier notifier;
    private IQMLModelContext context;
    private IEditorPart editor;
    /**
     * True only from the end of createPartControl until dispose; updateContext returns at once
     * otherwise.
     */
    private boolean created;

    /**
     * Any of these part events may change the active editor, so each just re-evaluates;
     * updateContext ignores events that leave the context the same.
     */
    private final IPartListener2 partListener = new IPartListener2() {
        public void partActivated(IWorkbenchPartReference ref) {
            updateContext();
        }

        public void partBroughtToTop(IWorkbenchPartReference ref) {
            updateContext();
        }

        public void partClosed(IWorkbenchPartReference ref) {
            updateContext();
        }

        public void partOpened(IWorkbenchPartReference ref) {
            updateContext();
        }
    };

    /** With enablePropertyChangeListener, a new input of the editor counts as a new context. */
    private final IPropertyListener inputListener = (source, propId) -> {
        if (propId == IEditorPart.PROP_INPUT)
            updateContext();
    };

    protected QMLAbstractViewPart(boolean listenToModel, boolean enablePropertyChangeListener) {
        this.listenToModel = listenToModel;
        this.enablePropertyChangeListener = enablePropertyChangeListener;
    }

    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);
        // A missing memento is replaced by an empty write root named view, so the load hooks never
        // receive null.
        this.memento = memento != null ? memento : XMLMemento.createWriteRoot("view");
        loadStateBeforePartControlCreation(this.memento);
    }

    @Override
    public void createPartControl(Composite parent) {
        // Made before the subclass builds its controls, so getModelNotifier already returns it
        // inside beforeCreatePartControl.
        notifier = ModelNotifier.createFor(parent);
        beforeCreatePartControl(parent);
        loadStateAfterPartControlCreation(memento);
        // Set before the part listener is added, so later events reach updateContext; the first
        // context is found and announced directly, once.
        created = true;
        getSite().getPage().addPartListener(partListener);
        context = findContext();
        register();
        notifyContextChanged();
    }

    /** The model context of the active QML editor, or null. */
    protected IQMLModelContext getContext() {
        return context;
    }

    private IQMLModelContext findContext() {
        IWorkbenchPage page = getSite().getPage();
        IEditorPart active = page.getActiveEditor();
        // The input listener moves only when the active editor object changes, so one editor never
        // gets it twice.
        if (enablePropertyChangeListener && active != editor) {
            if (editor != null)
                editor.removePropertyListener(inputListener);
            if (active != null)
                active.addPropertyListener(inputListener);
        }
        editor = active;
        // No editor, or an editor that adapts to no context, gives null, and the subclass is told
        // about that null context too.
        return active == null ? null : active.getAdapter(IQMLModelContext.class);
    }

    private void updateContext() {
        if (!created)
            return;
        IQMLModelContext newContext = findContext();
        // Compared by identity: reactivating the same editor, or one on the same document, which
        // shares its context, changes nothing.
        if (newContext != context) {
            // The old context drops this listener before the switch, so it stops reporting to a
            // view that has moved on.
            if (context != null)
                context.removeListener(this);
            context = newContext;
            register();
            notifyContextChanged();
        }
    }

    private void register() {
        // setListener replaces earlier flags, so registering again on the same context does not
        // stack registrations.
        if (listenToModel && context != null)
            context.setListener(this, Collections.singletonList(getModelChangeFlag()));
    }

    public ModelNotifier getModelNotifier() {
        return notifier;
    }

    public abstract void modelChanged(IModelChangeEvent event);

    /** The flag whose raising calls modelChanged. */
    protected IFlag getModelChangeFlag() {
        // Needs a non-null context; register checks that before calling.
        return context.getModelInfoFlag();
    }

    protected abstract void beforeCreatePartControl(Composite parent);

    protected abstract void notifyContextChanged();

    protected void loadStateBeforePartControlCreation(IMemento memento) {
    }

    protected void loadStateAfterPartControlCreation(IMemento memento) {
    }

    @Override
    public void dispose() {
        // Cleared first, so a part event arriving during teardown finds the view inactive and
        // registers nothing.
        created = false;
        if (getSite() != null)
            getSite().getPage().removePartListener(partListener);
        if (editor != null)
            editor.removePropertyListener(inputListener);
        if (context != null)
            context.removeListener(this);
        super.dispose();
    }
}
