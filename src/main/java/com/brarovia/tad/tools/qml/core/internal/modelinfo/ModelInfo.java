/*
 * Wraps the shared catalogue with one document's imported modules and asset palette items, both
 * held as given. Type queries read catalog.components, and palette queries read catalog.palette
 * except for the dynamic category. Visibility is decided only by whether a type's module is
 * imported.
 */
package com.brarovia.tad.tools.qml.core.internal.modelinfo;

import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.model.IValueTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The catalogue as one document sees it: the modules it imports decide which types it may use,
 * and the dynamic palette category holds the QML files of its project's assets.
 */
public class ModelInfo implements IModelInfo {

    private final ModelInfoCatalog catalog;
    private final Set<String> importedModules;
    private final List<PaletteItemInfo> assetItems;

    public ModelInfo(ModelInfoCatalog catalog, Set<String> importedModules, List<PaletteItemInfo> assetItems) {
        this.catalog = catalog;
        this.importedModules = importedModules;
        this.assetItems = assetItems;
    }

    public List<IComponentInfo> getPossibleComponentInfoList(IValueTypeInfo valueType) {
        List<IComponentInfo> list = new ArrayList<IComponentInfo>();
        // Collects every catalogue type that is or derives from any base of the value type,
        // regardless of imports; break keeps a type that matches several bases from being added
        // twice.
        for (ComponentInfo info : catalog.components.values())
            for (IComponentInfo base : valueType.getBaseComponentInfoList())
                if (info.isOrIsDerivedFrom(base)) {
                    list.add(info);
                    break;
                }
        return list;
    }

    public IComponentInfo getComponentInfoForComponentID(String componentID) {
        return catalog.components.get(componentID);
    }

    public List<? extends IPaletteCategoryInfo> getPaletteCategoryList() {
        // A fresh copy of the palette's categories, in the map's key order.
        return new ArrayList<IPaletteCategoryInfo>(catalog.palette.keySet());
    }

    public List<? extends IPaletteItemInfo> getPaletteItemList(IPaletteCategoryInfo category) {
        if (category.isDynamic())
            return assetItems;
        List<PaletteItemInfo> items = catalog.palette.get(category);
        // A category missing from the palette gives an empty, unmodifiable list rather than null.
        return items != null ? items : Collections.<PaletteItemInfo> emptyList();
    }

    public boolean isVisibleComponentInfo(IComponentInfo info) {
        // Info that is not a ComponentInfo is always visible; otherwise its module must be
        // imported.
        return !(info instanceof ComponentInfo) || importedModules.contains(((ComponentInfo) info).getModule());
    }

    /** True when the document imports that module. */
    public boolean isImported(String module) {
        return importedModules.contains(module);
    }
}
