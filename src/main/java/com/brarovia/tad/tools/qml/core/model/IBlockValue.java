package com.brarovia.tad.tools.qml.core.model;

/**
 * Code: an expression, a binding or a {@code { ... }} block.
 */
public interface IBlockValue extends IValue {
}
