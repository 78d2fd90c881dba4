/*
 * Describes a component type: its id, display text, icons and direct supertypes, plus all
 * properties and signals, with lookups by id and access to adapters.
 */
package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

/**
 * A component type of the model info.
 */
public interface IComponentInfo {

    /** The qualified id, such as {@code bb::cascades::Button}. */
    String getComponentID();

    IDisplayDesc getDisplayDesc();

    IDisplayIconDesc getDisplayIconDesc();

    boolean isAbstract();

    /** Reflexive subtype test. */
    boolean isOrIsDerivedFrom(IComponentInfo other);

    /** All properties, inherited ones included. */
    List<IPropertyInfo> getPropertyInfoList();

    /** All signals, inherited ones included. */
    List<ISignalInfo> getSignalInfoList();

    /** The direct super types. */
    List<? extends IComponentInfo> getSuperComponentInfoList();

    /**
     * Looks up one property by id, giving null rather than throwing when there is none.
     */
    IPropertyInfo getPropertyInfoOrNullFor(String propertyID);

    /** The adapter of that type that a contributor created for this info, or null. */
    Object adapt(Class<?> type);
}
