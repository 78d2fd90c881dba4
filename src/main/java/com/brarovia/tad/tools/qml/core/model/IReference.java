package com.brarovia.tad.tools.qml.core.model;

/**
 * The resolution of an id.
 */
public interface IReference {

    /** Raised when what the id resolves to changes. */
    IFlag getReferenceFlag();

    /** The target when the id resolves to exactly one component, otherwise null. */
    IComponent getSingleComponentOnly();
}
