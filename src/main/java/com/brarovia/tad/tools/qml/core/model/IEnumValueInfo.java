/*
 * Names one enum constant and the text a user sees for it.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * A constant of an enum type.
 */
public interface IEnumValueInfo {

    String getEnumValue();

    IDisplayDesc getDisplayDesc();
}
