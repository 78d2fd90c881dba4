/*
 * Describes one property of a type: its id, display text, whether it can be written, whether it is
 * a list and what values it accepts.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * The metadata of a property of a component type.
 */
public interface IPropertyInfo {

    enum Writable {
        NO, YES
    }

    Writable isWritable();

    /** True when the declared type is a list. */
    boolean isArray();

    IValueTypeInfo getValueType();

    IDisplayDesc getDisplayDesc();

    String getPropertyID();
}
