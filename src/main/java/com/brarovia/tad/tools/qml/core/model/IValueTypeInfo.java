/*
 * Answers, kind by kind, whether a property may take a value. Literals are checked by
 * SimpleValueKind, components and ids by isReferenceAllowed and the base component types, and
 * enums by the listed enum infos.
 */
package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

/**
 * What values a property accepts.
 */
public interface IValueTypeInfo {

    boolean isSimpleValueAllowed(SimpleValueKind kind);

    /** True when a component or an id reference may be assigned. */
    boolean isReferenceAllowed();

    /** The component types that a component value must derive from. */
    List<? extends IComponentInfo> getBaseComponentInfoList();

    /** The enum types allowed. */
    List<IEnumInfo> getEnumInfoList();
}
