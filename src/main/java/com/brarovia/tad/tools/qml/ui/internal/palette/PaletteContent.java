/*
 * Immutable snapshot of what a palette displays: two view-mode flags plus the categories that pass
 * a view part's filters, each holding items marked as visible or not. create builds it from an
 * IModelInfo by asking the view part which categories are allowed and which items are visible, and
 * it drops any category that is left with no items. The equals methods at all three levels compare
 * flags by value and the info objects by reference, with lists compared through
 * TypeUtil.equalsFirstLevelOfLists. Every hashCode throws, so none of these objects can be used as
 * keys in hashed collections.
 */
package com.brarovia.tad.tools.qml.ui.internal.palette;

import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents visual content of a palette.
 *
 */
public final class PaletteContent {

    private final boolean iconViewMode;
    private final boolean largeIconMode;
    private final List<PaletteCategoryContent> categories;

    public PaletteContent(boolean iconViewMode, boolean largeIconMode, List<PaletteCategoryContent> categories) {
        this.iconViewMode = iconViewMode;
        this.largeIconMode = largeIconMode;
        this.categories = TypeUtil.immutableList(categories, PaletteCategoryContent.class);
    }

    /**
     * Traced: a category rejected by isCategoryAllowed is skipped, and so is a category whose 3
     * items are all removed by filterVisibleItems. A category that keeps 2 items yields one
     * PaletteCategoryContent with 2 PaletteItemContents, in model order.
     */
    public static PaletteContent create(PaletteViewPart paletteViewPart, IModelInfo modelInfo, boolean iconViewMode, boolean largeIconMode) {
        List<? extends IPaletteCategoryInfo> paletteCategoryList = modelInfo.getPaletteCategoryList();

        List<PaletteCategoryContent> categories = new ArrayList<PaletteCategoryContent>();
        for (IPaletteCategoryInfo paletteCategoryInfo : paletteCategoryList) {
            if (!paletteViewPart.isCategoryAllowed(paletteCategoryInfo)) {
                continue;
            }
            List<? extends IPaletteItemInfo> paletteItemList = paletteViewPart.filterVisibleItems(modelInfo.getPaletteItemList(paletteCategoryInfo));
            if (paletteItemList.isEmpty()) {
                continue;
            }
            List<PaletteItemContent> items = new ArrayList<PaletteItemContent>();
            for (IPaletteItemInfo itemInfo : paletteItemList) {
                // The visible flag comes from the item's root component info, as judged by the
                // model, and not from the view part's filter.
                boolean isVisibleItem = modelInfo.isVisibleComponentInfo(itemInfo.getRootComponentInfo());
                items.add(new PaletteItemContent(itemInfo, isVisibleItem));
            }
            categories.add(new PaletteCategoryContent(paletteCategoryInfo, items));
        }

        return new PaletteContent(iconViewMode, largeIconMode, categories);
    }

    public boolean isIconViewMode() {
        return this.iconViewMode;
    }

    public boolean isLargeIconMode() {
        return this.largeIconMode;
    }

    public List<PaletteCategoryContent> getCategories() {
        return this.categories;
    }

    @Override
    public int hashCode() {
        // Throws on every call, so equals can be overridden without any hash contract being
        // offered.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument passes the cast and yields false. An argument of another type throws
        // ClassCastException.
        PaletteContent content = (PaletteContent)obj;
        if (content == null || this.iconViewMode != content.iconViewMode || this.largeIconMode != content.largeIconMode
                || !TypeUtil.equalsFirstLevelOfLists(this.categories, content.categories)) {
            return false;
        }
        return true;
    }

    /*
     * Category contents.
     */
    public static final class PaletteCategoryContent {

        private final IPaletteCategoryInfo categoryInfo;
        private final List<PaletteItemContent> items;

        private PaletteCategoryContent(IPaletteCategoryInfo categoryInfo, List<PaletteItemContent> items) {
            this.categoryInfo = categoryInfo;
            this.items = TypeUtil.immutableList(items, PaletteItemContent.class);
        }

        public IPaletteCategoryInfo getCategoryInfo() {
            return this.categoryInfo;
        }

        public List<PaletteItemContent> getItems() {
            return this.items;
        }

        @Override
        public int hashCode() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean equals(Object obj) {
            PaletteCategoryContent content = (PaletteCategoryContent)obj;
            // Categories match only when they hold the same categoryInfo instance and their item
            // lists pass TypeUtil.equalsFirstLevelOfLists.
            if (this.categoryInfo != content.categoryInfo || !TypeUtil.equalsFirstLevelOfLists(this.items, content.items)) {
                return false;
            }
            return true;
        }
    }

    /*
     * Item contents.
     */
    public static final class PaletteItemContent {

        private final IPaletteItemInfo itemInfo;
        private final boolean isVisibleItem;

        private PaletteItemContent(IPaletteItemInfo itemInfo, boolean isVisibleItem) {
            this.itemInfo = itemInfo;
            this.isVisibleItem = isVisibleItem;
        }

        public IPaletteItemInfo getItemInfo() {
            return this.itemInfo;
        }

        public boolean isVisibleItem() {
            return this.isVisibleItem;
        }

        @Override
        public int hashCode() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean equals(Object obj) {
            PaletteItemContent content = (PaletteItemContent)obj;
            // Items match only when they hold the same itemInfo instance and the same visible
            // flag.
            if (this.itemInfo != content.itemInfo || this.isVisibleItem != content.isVisibleItem) {
                return false;
            }
            return true;
        }
    }
}
