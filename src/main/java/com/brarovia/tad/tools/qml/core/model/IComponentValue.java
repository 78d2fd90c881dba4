/*
 * Wraps a component instance that is written inline as a property's value.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * An object value {@code prop: Type { ... }}.
 */
public interface IComponentValue extends IValue {

    IComponent getComponent();
}
