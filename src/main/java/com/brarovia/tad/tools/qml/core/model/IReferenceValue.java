package com.brarovia.tad.tools.qml.core.model;

/**
 * An id reference {@code prop: someId}.
 */
public interface IReferenceValue extends IValue {

    /** The id as written. */
    String getInstanceID();

    /** What the id resolves to, or null. */
    IReference getReference();
}
