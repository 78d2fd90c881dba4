/*
 * Holds the view's two mode flags and each category's section expansion, and round-trips them
 * through an IMemento under fixed keys. Defaults are category display, properties content, and
 * only GENERAL and APPEARANCE expanded. loadState uses those defaults for any key the memento
 * lacks, so an empty memento restores the constructor's state.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.view;

import com.brarovia.tad.tools.qml.ui.pv.PVCategory;

import java.util.EnumMap;

import org.eclipse.ui.IMemento;

final class State {
    private final static String PROP_DISPLAY_TYPE =
            "PropertiesView.displayType"; //$NON-NLS-1$
    private final static String PROP_CONTENT_MODE =
            "PropertiesView.contentMode"; //$NON-NLS-1$
    private final static String PROP_SECTION_EXPANSION_PREFIX =
            "PropertiesView.sectionExpansion."; //$NON-NLS-1$

    // true : list by categories
    // false : list by alpha
    final static boolean DISPLAY_BY_CATEGORY = true;
    final static boolean DISPLAY_BY_ALPHA_LIST = false;

    // true : properties shows
    // false : signals shows
    final static boolean CONTENT_IS_PROPERTIES = true;
    final static boolean CONTENT_IS_SIGNALS = false;

    private boolean displayType;
    private boolean contentMode;
    /**
     * Every PVCategory gets an entry in the constructor and again in loadState, so the unboxing in
     * isSectionExpanded and saveState never meets null.
     */
    private EnumMap<PVCategory, Boolean> sectionExpansionStates;

    State() {
        this.displayType = DISPLAY_BY_CATEGORY;
        this.contentMode = CONTENT_IS_PROPERTIES;
        // Default expansion: GENERAL and APPEARANCE open, every other category closed.
        this.sectionExpansionStates = new EnumMap<PVCategory, Boolean>(PVCategory.class);
        for (PVCategory category : PVCategory.values()) {
            sectionExpansionStates.put(
                    category,
                    (category == PVCategory.GENERAL || category == PVCategory.APPEARANCE)
            );
        }
    }

    boolean getDisplayType() {
        return displayType;
    }

    void setDisplayType(boolean isDisplayType) {
        this.displayType = isDisplayType;
    }

    boolean getContentMode() {
        return contentMode;
    }

    void setContentMode(boolean isContentMode) {
        this.contentMode = isContentMode;
    }

    void setSectionExpanded(PVCategory category, boolean expanded) {
        sectionExpansionStates.put(category, expanded);
    }

    boolean isSectionExpanded(PVCategory category) {
        // Unboxes the stored Boolean; safe because every category has an entry from construction
        // on.
        return sectionExpansionStates.get(category);
    }

    void loadState(IMemento memento) {
        Boolean displayTypeBool = memento.getBoolean(PROP_DISPLAY_TYPE);
        Boolean contentModeBool = memento.getBoolean(PROP_CONTENT_MODE);
        if (displayTypeBool != null) {
            setDisplayType(displayTypeBool);
        } else {
            setDisplayType(DISPLAY_BY_CATEGORY);
        }
        if (contentModeBool != null) {
            setContentMode(contentModeBool);
        } else {
            setContentMode(CONTENT_IS_PROPERTIES);
        }
        for (PVCategory category : PVCategory.values()) {
            // Key is the prefix plus the enum name, for example
            // "PropertiesView.sectionExpansion.GENERAL".
            Boolean expanded = memento.getBoolean(PROP_SECTION_EXPANSION_PREFIX + category.name());
            if (expanded == null) {
                // A missing key falls back to the same default as the constructor.
                expanded = (category == PVCategory.GENERAL || category == PVCategory.APPEARANCE);
            }
            sectionExpansionStates.put(category, expanded);
        }
    }

    void saveState(IMemento memento) {
        memento.putBoolean(PROP_DISPLAY_TYPE, displayType);
        memento.putBoolean(PROP_CONTENT_MODE, contentMode);
        for (PVCategory category : PVCategory.values()) {
            // Writes an entry for every category, so a later loadState finds all keys present.
            memento.putBoolean(PROP_SECTION_EXPANSION_PREFIX + category.name(), sectionExpansionStates.get(category));
        }
    }

}
