/*
 * Exposes one component instance of a QML document: its type, its optional id, and one slot for
 * each property and signal of that type.
 */
package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

/**
 * A component instance of the document, such as {@code Button { ... }}.
 */
public interface IComponent {

    /** Its type; for a custom component, the type its file is based on. */
    IComponentInfo getComponentInfo();

    /**
     * True when the instance's type comes from a QML file rather than from the catalogue.
     */
    boolean isCustomComponent();

    /** The name of the custom type (its file name without .qml). */
    String getCustomName();

    /** Its {@code id:}, or null. */
    String getInstanceID();

    /** Sets or renames the {@code id:}; null removes it. */
    void setInstanceID(String id);

    /** The property slot, set or not, for every property of its type. */
    IProperty getPropertyFor(String propertyID);

    /** The signal slot for every signal of its type. */
    ISignal getSignalFor(String signalID);

    List<? extends ISignal> getSignalList();
}
