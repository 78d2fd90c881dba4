/*
 * Answers which component types a document may use and what its palette offers, looked up by value
 * type, by id and by category.
 */
package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

/**
 * The component types known to a document, and the palette.
 */
public interface IModelInfo {

    /** Every component type acceptable for that value type, abstract ones included. */
    List<IComponentInfo> getPossibleComponentInfoList(IValueTypeInfo valueType);

    IComponentInfo getComponentInfoForComponentID(String componentID);

    List<? extends IPaletteCategoryInfo> getPaletteCategoryList();

    /**
     * Gives the items of one category returned by getPaletteCategoryList.
     */
    List<? extends IPaletteItemInfo> getPaletteItemList(IPaletteCategoryInfo category);

    /** True when the document imports the module of that type. */
    boolean isVisibleComponentInfo(IComponentInfo info);
}
