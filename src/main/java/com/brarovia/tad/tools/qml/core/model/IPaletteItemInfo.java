/*
 * Describes one palette entry: what it shows, what it carries when dragged and which type dropping
 * it creates.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * An item of the palette.
 */
public interface IPaletteItemInfo {

    IDisplayDesc getDisplayDesc();

    IDisplayIconDesc getDisplayIconDesc();

    /** The drag and drop payload. */
    Object getPaletteItemID();

    /** The type that dropping the item creates. */
    IComponentInfo getRootComponentInfo();

    /** Never null: Type.NO_ASSET when no file is behind the item. */
    IAssetLocation getAssetLocation();
}
