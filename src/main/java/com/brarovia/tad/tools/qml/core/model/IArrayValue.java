/*
 * Reads a list value's elements and edits them by index, inserting a new component or an id
 * reference, or removing one.
 */
package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

/**
 * A list value {@code [a, b, ...]}.
 */
public interface IArrayValue extends IValue {

    List<? extends IValue> getValueList();

    int getValueCount();

    void insertComponentValue(int index, IComponentInfo info);

    void insertReferenceValue(int index, String instanceID);

    void removeValue(int index);
}
