/*
 * Defines how callers reach one document's model: reads go through readAccess and edits through
 * writeAccess, which makes the change one undoable step and then notifies. A view learns what it
 * depends on by bracketing its reads with startFlagLogger and stopFlagLogger. It passes the flags
 * it got to setListener, and removeListener ends that registration. getModelInfo may be null, and
 * its own flag announces each change of it, so views can wait for it.
 */
package com.brarovia.tad.tools.qml.core;

import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IModelListener;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The model of one open QML document, with its locks, its flag loggers and its listeners. One
 * document always has the same context.
 */
public interface IQMLModelContext {

    /** The document being edited. */
    IInputFile getInputFile();

    IModel getModel();

    /** The component types known to the document, or null. */
    IModelInfo getModelInfo();

    /** Raised whenever getModelInfo() changes. */
    IFlag getModelInfoFlag();

    /** Runs under the read lock, on the UI thread; re-entrant. */
    void readAccess(Runnable runnable);

    /** Runs under the read lock and returns the result; an exception of the callable is wrapped. */
    <T> T readAccess(Callable<T> callable);

    /** Runs under the write lock as one undoable edit named by the label, then notifies. */
    void writeAccess(String label, Runnable runnable);

    /** Starts recording the flags this thread reads; the token stops it. Loggers nest. */
    Object startFlagLogger();

    /** Stops the logger of that token and returns the flags read since it started. */
    List<IFlag> stopFlagLogger(Object token);

    /** Registers the listener for those flags, replacing its earlier ones. */
    void setListener(IModelListener listener, List<IFlag> flags);

    void removeListener(IModelListener listener);

    /** True while the document cannot be edited through the model, as when it does not parse. */
    boolean hasAnyUnrecoverableError();
}
