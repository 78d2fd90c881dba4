/*
 * Names one group of the palette and tells whether its items are fixed.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * A category of the palette.
 */
public interface IPaletteCategoryInfo {

    /** True when its items are found at run time (the Assets view). */
    boolean isDynamic();

    String getDisplayName();
}
