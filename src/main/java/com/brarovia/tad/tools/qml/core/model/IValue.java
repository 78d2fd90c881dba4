/*
 * Common root of every model value. getKind tells which sub-interface a value can be cast to, and
 * getDirectFlag lets a change to this one value be watched.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * The value of a property or of a list element.
 */
public interface IValue {

    enum Kind {
        SIMPLE, ARRAY, BLOCK, COMPONENT, REFERENCE, ENUM
    }

    /** SIMPLE exactly when this is an ISimpleValue, and so on for each sub-interface. */
    Kind getKind();

    /** Raised when this value itself changes. */
    IFlag getDirectFlag();
}
