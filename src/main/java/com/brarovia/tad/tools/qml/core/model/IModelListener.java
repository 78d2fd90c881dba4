package com.brarovia.tad.tools.qml.core.model;

/**
 * Told of a change of the flags it registered with IQMLModelContext.setListener.
 */
public interface IModelListener {

    /** Delivers the events on the UI thread of the listener's control. */
    ModelNotifier getModelNotifier();

    /** Called with read access held; the listener re-reads the model and registers again. */
    void modelChanged(IModelChangeEvent event);
}
