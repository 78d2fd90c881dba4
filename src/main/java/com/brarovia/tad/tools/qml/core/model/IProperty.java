/*
 * Stands for one property of one component instance, set or unset, and changes its value through
 * typed setters; each change raises the flags that listeners registered for.
 */
package com.brarovia.tad.tools.qml.core.model;

import org.eclipse.jface.text.IRegion;

/**
 * One property slot of a component instance.
 */
public interface IProperty {

    IPropertyInfo getPropertyInfo();

    IModel getModel();

    /** The value, or null when it is not set; a list property always has an IArrayValue. */
    IValue getValue();

    /** True for the default property of the component's type. */
    boolean isDefaultProperty();

    /** True when the value is a list {@code [ ... ]}. */
    boolean isArrayValueBased();

    /**
     * Sets a literal of the given kind; the property's value type tells which kinds it accepts.
     */
    void setSimpleValue(SimpleValueKind kind, Object value);

    /**
     * Sets one constant of an enum type.
     */
    void setEnumValue(IEnumInfo enumInfo, IEnumValueInfo value);

    /** Replaces the value with a new {@code Type { }}. */
    void setComponentValue(IComponentInfo info);

    /** Replaces the value with a reference to that id. */
    void setReferenceValue(String instanceID);

    /** Removes the binding, so the value becomes the default. */
    void resetValue();

    /** The text range of the value, or null when it is not set. */
    IRegion getValueTextRange();

    /** Raised when this property's value is set, replaced or reset. */
    IFlag getDirectFlag();

    /** Raised on any change inside this property's value. */
    IFlag getHierarchyFlag();
}
