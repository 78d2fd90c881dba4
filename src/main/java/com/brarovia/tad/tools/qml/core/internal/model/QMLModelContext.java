/*
 * Ties one document to a QMLModel: each document change reparses the model, and the raised flags
 * gather in pending until flush sends them while no write is in progress. Readers run under a
 * reentrant lock and may start thread-local loggers that collect every flag read. A listener
 * registers the flags it cares about and is called, through its notifier, only when one of them is
 * raised. Model info is rebuilt when the import set changes or when something under the project's
 * assets folder changes.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.IInputFile;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.internal.modelinfo.ModelInfo;
import com.brarovia.tad.tools.qml.core.internal.modelinfo.ModelInfoCatalog;
import com.brarovia.tad.tools.qml.core.internal.modelinfo.PaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IModelListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

import com.brarovia.tad.tools.qml.core.util.SWTUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoManager;

/**
 * The model context of one QML document: it keeps the model in step with the text, records the
 * flags that readers read, and tells each listener once any of its flags was raised.
 */
public class QMLModelContext implements IQMLModelContext, IDocumentListener, IModelChangeEvent, IResourceChangeListener {

    private final IDocument document;
    private final IFile file;
    private final QMLModel model;
    private final Flag modelInfoFlag = new Flag("model info");
    private ModelInfo modelInfo;
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Per-thread loggers keyed by the token that startFlagLogger returns; loggers running at the
     * same time all record the same reads.
     */
    private final ThreadLocal<Map<Object, Set<IFlag>>> loggers = ThreadLocal.withInitial(LinkedHashMap::new);
    /**
     * Kept in insertion order, so listeners are told in the order they first registered;
     * registering again keeps the listener's place.
     */
    private final Map<IModelListener, Set<IFlag>> listeners = new LinkedHashMap<IModelListener, Set<IFlag>>();
    /**
     * Flags raised since the last flush; the model adds to it and flush empties it.
     */
    private final Set<IFlag> pending = new HashSet<IFlag>();
    /**
     * Nesting depth of writeAccess; flushing waits until it returns to zero, so a write made of
     * many edits is reported once.
     */
    private int writeDepth;

    public QMLModelContext(IDocument document, IFile file) {
        this.document = document;
        this.file = file;
        this.model = new QMLModel(this, ModelInfoCatalog.getDefault());
        // Builds the model and the model info once; the flags this raises stay pending until the
        // first flush.
        update();
        document.addDocumentListener(this);
        if (file != null)
            ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
    }

    public void dispose() {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        document.removeDocumentListener(this);
        listeners.clear();
    }

    public IInputFile getInputFile() {
        // The lambda serves as the IInputFile and returns the file, which may be null.
        return () -> file;
    }

    public IModel getModel() {
        return model;
    }

    public IModelInfo getModelInfo() {
        recordRead(modelInfoFlag);
        return modelInfo;
    }

    public IFlag getModelInfoFlag() {
        return modelInfoFlag;
    }

    public IQMLModelContext getContext() {
        return this;
    }

    public void readAccess(Runnable runnable) {
        // The lock is reentrant, so a reader may call readAccess or writeAccess again on the same
        // thread.
        lock.lock();
        try {
            runnable.run();
        } finally {
            lock.unlock();
        }
    }

    public <T> T readAccess(Callable<T> callable) {
        lock.lock();
        try {
            return callable.call();
        } catch (RuntimeException e) {
            // Unchecked exceptions pass through unchanged; checked ones are wrapped.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            lock.unlock();
        }
    }

    /** The edits made by the runnable are undone as one; listeners hear of them at the end. */
    public void writeAccess(String label, Runnable runnable) {
        lock.lock();
        // Without an undo manager for the document the edits still run, but each one is its own
        // undo step.
        IDocumentUndoManager undo = DocumentUndoManagerRegistry.getDocumentUndoManager(document);
        writeDepth++;
        try {
            if (undo != null)
                undo.beginCompoundChange();
            // Each document edit fires documentChanged, which updates the model at once but does
            // not flush while writeDepth is above zero.
            runnable.run();
        } finally {
            if (undo != null)
                undo.endCompoundChange();
            writeDepth--;
            lock.unlock();
        }
        // Only the outermost call flushes, and it does so after the lock is released.
        if (writeDepth == 0)
            flush();
    }

    public Object startFlagLogger() {
        // A new object each time, so every logger is distinct.
        Object token = new Object();
        loggers.get().put(token, new HashSet<IFlag>());
        return token;
    }

    public List<IFlag> stopFlagLogger(Object token) {
        Set<IFlag> flags = loggers.get().remove(token);
        // An unknown token, or one already stopped, gives an empty list.
        return flags == null ? new ArrayList<IFlag>() : new ArrayList<IFlag>(flags);
    }

    /** Adds the flag to every logger running on this thread. */
    void recordRead(IFlag flag) {
        for (Set<IFlag> flags : loggers.get().values())
            flags.add(flag);
    }

    public void setListener(IModelListener listener, List<IFlag> flags) {
        // Registering again replaces the listener's flag set; the given list is copied.
        listeners.put(listener, new HashSet<IFlag>(flags));
    }

    public void removeListener(IModelListener listener) {
        listeners.remove(listener);
    }

    public boolean hasAnyUnrecoverableError() {
        return model.getError() != null;
    }

    /** The components of the document, each with the range of its type name. */
    public Map<IComponent, IRegion> getComponentRegions() {
        Map<IComponent, IRegion> regions = new LinkedHashMap<IComponent, IRegion>();
        for (Component component : model.getComponents())
            regions.put(component, new Region(component.node.start, component.node.type.length()));
        return regions;
    }

    /** Makes the component at that offset the selection. */
    public void select(int offset) {
        // The model adds the selection flag to pending only when the selected component changes.
        model.select(offset, pending);
        if (writeDepth == 0)
            flush();
    }

    void replace(int offset, int length, String text) {
        try {
            document.replace(offset, length, text);
        } catch (BadLocationException e) {
            // Offsets come from the model; a bad one is rethrown unchecked, and writeAccess still
            // ends its compound change as it passes.
            throw new IllegalStateException(e);
        }
    }

    public void documentAboutToBeChanged(DocumentEvent event) {
    }

    public void documentChanged(DocumentEvent event) {
        update();
        if (writeDepth == 0)
            flush();
    }

    private void update() {
        Set<String> importsBefore = model.imports;
        model.update(document.get(), file, pending);
        // Model info is rebuilt only on the first update or when the import set differs by value.
        if (modelInfo == null || !model.imports.equals(importsBefore))
            updateModelInfo();
    }

    private void updateModelInfo() {
        ModelInfoCatalog catalog = ModelInfoCatalog.getDefault();
        // Asset items exist only for a workspace file; each asset's base type is resolved through
        // the model's custom component lookup.
        modelInfo = new ModelInfo(catalog, model.imports,
                file == null ? Collections.<PaletteItemInfo> emptyList() : catalog.assetItems(file.getProject(), f -> model.baseTypeOf(f, 0)));
        pending.add(modelInfoFlag);
    }

    /** A change under the project's assets folder renews the model info, on the UI thread. */
    public void resourceChanged(IResourceChangeEvent event) {
        // file is non-null here, since this listener is only added for a file. Only deltas that
        // reach the project's assets folder count, and the rebuild is posted asynchronously to the
        // display thread.
        if (event.getDelta() == null || event.getDelta().findMember(file.getProject().getFolder("assets").getFullPath()) == null)
            return;
        SWTUtil.getDisplay().asyncExec(() -> {
            updateModelInfo();
            if (writeDepth == 0)
                flush();
        });
    }

    /** Tells every listener that registered one of the raised flags, on its control's thread. */
    private void flush() {
        if (pending.isEmpty())
            return;
        // Copied and cleared before any listener is called, so flags raised during delivery start
        // a new batch.
        Set<IFlag> raised = new HashSet<IFlag>(pending);
        pending.clear();
        // Iterates over a copy of the entries, because listeners with disposed notifiers are
        // removed during the loop.
        for (final Map.Entry<IModelListener, Set<IFlag>> entry : new ArrayList<Map.Entry<IModelListener, Set<IFlag>>>(listeners.entrySet())) {
            final IModelListener listener = entry.getKey();
            if (listener.getModelNotifier().isDisposed()) {
                listeners.remove(listener);
                continue;
            }
            // A listener is skipped when none of its flags were raised.
            if (Collections.disjoint(entry.getValue(), raised))
                continue;
            // The listener is run through its notifier, under the read lock, with this context as
            // the change event.
            listener.getModelNotifier().deliver(() -> readAccess(() -> listener.modelChanged(QMLModelContext.this)));
        }
    }
}
