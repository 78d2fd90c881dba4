package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;

/**
 * Passed to IModelListener.modelChanged once a registered flag was raised.
 */
public interface IModelChangeEvent {

    /** The context whose model changed. */
    IQMLModelContext getContext();
}
