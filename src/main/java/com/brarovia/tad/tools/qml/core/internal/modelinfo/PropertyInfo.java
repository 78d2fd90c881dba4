/*
 * Holds one property of a component type as read from the catalogue, and acts as its own value
 * type. As a value type it tells which values the property may hold: a set of literal kinds, at
 * most one enum and at most one base component type. The constructor turns the single enum or base
 * into an empty or one-element list, so callers can loop over it without null checks. SignalInfo
 * keeps a signal's id and description and builds the handler name used in QML.
 */
package com.brarovia.tad.tools.qml.core.internal.modelinfo;

import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.IValueTypeInfo;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A property of a component type, which is also its value type: the literal kinds, enum or
 * component types it accepts.
 */
public class PropertyInfo implements IPropertyInfo, IValueTypeInfo {

    private final String propertyID;
    private final DisplayDesc desc;
    /**
     * Empty for enum and component properties, and holds COLOR and PAINT together for a paint
     * property.
     */
    private final Set<SimpleValueKind> kinds;
    /**
     * An immutable list from Collections with zero or one entry.
     */
    private final List<IEnumInfo> enumInfoList;
    private final List<ComponentInfo> baseComponentInfoList;
    private final boolean array;
    /**
     * Stored as a boolean and turned into Writable.YES or Writable.NO when read.
     */
    private final boolean writable;
    private final boolean defaultProperty;

    PropertyInfo(String propertyID, DisplayDesc desc, Set<SimpleValueKind> kinds, EnumInfo enumInfo,
            ComponentInfo baseComponentInfo, boolean array, boolean writable, boolean defaultProperty) {
        this.propertyID = propertyID;
        this.desc = desc;
        this.kinds = kinds;
        this.enumInfoList = enumInfo == null ? Collections.<IEnumInfo> emptyList()
                : Collections.<IEnumInfo> singletonList(enumInfo);
        this.baseComponentInfoList = baseComponentInfo == null ? Collections.<ComponentInfo> emptyList()
                : Collections.singletonList(baseComponentInfo);
        this.array = array;
        this.writable = writable;
        this.defaultProperty = defaultProperty;
    }

    public String getPropertyID() {
        return propertyID;
    }

    public IDisplayDesc getDisplayDesc() {
        return desc;
    }

    public Writable isWritable() {
        return writable ? Writable.YES : Writable.NO;
    }

    public boolean isArray() {
        return array;
    }

    public IValueTypeInfo getValueType() {
        return this;
    }

    /** True for the default property of its component type. */
    public boolean isDefaultProperty() {
        return defaultProperty;
    }

    public boolean isSimpleValueAllowed(SimpleValueKind kind) {
        // Enum and component properties answer false for every kind, since their set is empty.
        return kinds.contains(kind);
    }

    public boolean isReferenceAllowed() {
        // Follows from the base list, so only component-typed properties allow references.
        return !baseComponentInfoList.isEmpty();
    }

    public List<? extends IComponentInfo> getBaseComponentInfoList() {
        return baseComponentInfoList;
    }

    public List<IEnumInfo> getEnumInfoList() {
        return enumInfoList;
    }

    @Override
    public String toString() {
        return "Property " + propertyID;
    }

    /** A signal of a component type: {@code clicked}, handled by {@code onClicked}. */
    static class SignalInfo implements ISignalInfo {
        private final String signalID;
        private final DisplayDesc desc;

        SignalInfo(String signalID, String shortDesc) {
            this.signalID = signalID;
            // The signal id also serves as its display name.
            this.desc = new DisplayDesc(signalID, shortDesc);
        }

        public String getSignalID() {
            return signalID;
        }

        public String getQMLName() {
            // Upper-cases only the first character, so clicked gives onClicked and textChanged
            // gives onTextChanged; an empty id throws at charAt(0).
            return "on" + Character.toUpperCase(signalID.charAt(0)) + signalID.substring(1);
        }

        public IDisplayDesc getDisplayDesc() {
            return desc;
        }
    }
}
