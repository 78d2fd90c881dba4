/*
 * Lists the literal forms a property can take, including NULL for an explicit null.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * The kinds of literal a property can hold.
 */
public enum SimpleValueKind {
    NULL, BOOL, INT, REAL, STRING, URL, COLOR, PAINT
}
