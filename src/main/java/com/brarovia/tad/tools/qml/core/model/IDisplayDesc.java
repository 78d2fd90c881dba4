/*
 * Gives the text a user sees for a type, property, enum constant or palette item.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * The name and description a user sees; toString() gives the name.
 */
public interface IDisplayDesc {

    String getDisplayName();

    /** A one-line description, or null. */
    String getShortDesc();
}
