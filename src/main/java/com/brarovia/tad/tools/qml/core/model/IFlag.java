package com.brarovia.tad.tools.qml.core.model;

/**
 * A dependency token: the context notifies the listeners that registered a flag when it is raised.
 */
public interface IFlag {
}
