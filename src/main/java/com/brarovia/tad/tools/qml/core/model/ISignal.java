/*
 * Describes the handler slot of one signal on a component instance. The handler is a block value
 * that may be present or absent, and it can be created empty or removed through the model.
 */
package com.brarovia.tad.tools.qml.core.model;

import org.eclipse.jface.text.IRegion;

/**
 * A signal slot of a component instance: its handler {@code onXxx: ...}.
 */
public interface ISignal {

    IModel getModel();

    ISignalInfo getSignalInfo();

    /** The handler, or null when there is none. */
    IBlockValue getBlockValue();

    /** Adds an empty handler {@code onXxx: { }}. */
    void setEmptyBlockValue();

    /** Removes the handler. */
    void resetValue();

    /** The text range of the handler, or null. */
    IRegion getValueTextRange();
}
