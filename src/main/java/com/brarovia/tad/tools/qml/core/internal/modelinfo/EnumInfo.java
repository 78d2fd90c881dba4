/*
 * Builds one EnumValueInfo per name at construction, keeping the array's order, and finds
 * constants by linear search over that list.
 */
package com.brarovia.tad.tools.qml.core.internal.modelinfo;

import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An enum type and its constants, in declaration order.
 */
class EnumInfo implements IEnumInfo {

    private final String qmlName;
    private final List<EnumValueInfo> values = new ArrayList<EnumValueInfo>();

    /**
     * valueNames must not be null; an empty array gives a type with no constants.
     */
    EnumInfo(String qmlName, String[] valueNames) {
        this.qmlName = qmlName;
        for (String name : valueNames)
            values.add(new EnumValueInfo(name));
    }

    public String getQMLName() {
        return qmlName;
    }

    public List<? extends IEnumValueInfo> getEnumValueInfoList() {
        // The live internal list, not a copy.
        return values;
    }

    /** The constant of that name, or null. */
    IEnumValueInfo getEnumValueInfo(String name) {
        // If a name appears twice, the first constant wins.
        for (EnumValueInfo value : values)
            if (value.name.equals(name))
                return value;
        return null;
    }

    static class EnumValueInfo implements IEnumValueInfo {
        final String name;
        final DisplayDesc desc;

        EnumValueInfo(String name) {
            this.name = name;
            // Each constant's description is its name with no short description.
            this.desc = new DisplayDesc(name, null);
        }

        public String getEnumValue() {
            return name;
        }

        public IDisplayDesc getDisplayDesc() {
            return desc;
        }
    }
}
