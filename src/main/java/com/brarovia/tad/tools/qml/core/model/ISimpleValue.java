/*
 * A literal property value; getValue gives the literal object and getSimpleValueKind tells which
 * of the listed forms it is.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * A literal: Boolean, Integer, Number, StringHolder, String (url), ColorHolder or PaintHolder.
 */
public interface ISimpleValue extends IValue {

    Object getValue();

    SimpleValueKind getSimpleValueKind();
}
