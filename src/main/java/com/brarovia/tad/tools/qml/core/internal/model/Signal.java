/*
 * Adapts one handler Property to the signal interface: the model, value range and reset all come
 * from that property, and a block value exists only while the handler has text.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.model.IBlockValue;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.ISignal;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;

import org.eclipse.jface.text.IRegion;

/**
 * A signal of a component, whose handler is the binding {@code onXxx: ...}.
 */
final class Signal implements ISignal {

    private final Property handler;
    private final ISignalInfo info;

    Signal(Property handler, ISignalInfo info) {
        this.handler = handler;
        this.info = info;
    }

    public IModel getModel() {
        return handler.getModel();
    }

    public ISignalInfo getSignalInfo() {
        return info;
    }

    public IBlockValue getBlockValue() {
        // A new BlockValue is made on each call, and the result is null when the handler's text()
        // is null.
        return handler.text() == null ? null : new Values.BlockValue(handler);
    }

    public void setEmptyBlockValue() {
        String indent = handler.model.indentOf(handler.component);
        // The handler text becomes an empty block whose body line and closing brace follow the
        // component's indent; with an indent of four spaces, the body line holds eight.
        handler.setText("{\n" + indent + "    \n" + indent + "}");
    }

    public void resetValue() {
        handler.resetValue();
    }

    public IRegion getValueTextRange() {
        return handler.getValueTextRange();
    }
}
