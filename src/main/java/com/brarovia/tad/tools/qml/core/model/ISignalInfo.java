/*
 * Read-only description of a signal: its id, its QML name and its display text.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * The metadata of a signal.
 */
public interface ISignalInfo {

    String getSignalID();

    String getQMLName();

    IDisplayDesc getDisplayDesc();
}
