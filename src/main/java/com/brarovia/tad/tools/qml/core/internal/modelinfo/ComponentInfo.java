/*
 * Describes one component type in the catalogue and answers inheritance questions over superList,
 * which may hold several supers. Property and signal lists are rebuilt on every call by walking
 * the supers recursively and merging by ID. Lookups such as getPropertyInfoOrNullFor and
 * getDefaultPropertyInfo therefore pay for a full walk each time. superList, ownProperties and
 * ownSignals are package-visible and filled after construction.
 */
package com.brarovia.tad.tools.qml.core.internal.modelinfo;

import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IDisplayIconDesc;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A component type of a QML module, with its own properties and signals and those it inherits.
 */
public class ComponentInfo implements IComponentInfo {

    private final String componentID;
    private final String qmlName;
    private final String module;
    private final DisplayDesc desc;
    private final boolean isAbstract;
    final List<ComponentInfo> superList = new ArrayList<ComponentInfo>();
    final List<IPropertyInfo> ownProperties = new ArrayList<IPropertyInfo>();
    final List<ISignalInfo> ownSignals = new ArrayList<ISignalInfo>();
    private final List<Object> adapters = new ArrayList<Object>();

    ComponentInfo(String componentID, String qmlName, String module, String shortDesc, boolean isAbstract) {
        this.componentID = componentID;
        this.qmlName = qmlName;
        this.module = module;
        // One DisplayDesc named by the QML name serves both the text and the icon descriptions.
        this.desc = new DisplayDesc(qmlName, shortDesc);
        this.isAbstract = isAbstract;
    }

    public String getComponentID() {
        return componentID;
    }

    /** The type name written in QML, such as {@code Button}. */
    public String getQMLName() {
        return qmlName;
    }

    /** The module that a document imports to use the type, such as {@code bb.cascades}. */
    public String getModule() {
        return module;
    }

    public IDisplayDesc getDisplayDesc() {
        return desc;
    }

    public IDisplayIconDesc getDisplayIconDesc() {
        return desc;
    }

    public boolean isAbstract() {
        return isAbstract;
    }

    public boolean isOrIsDerivedFrom(IComponentInfo other) {
        // Identity comparison first, then a depth-first search through every super, so any path to
        // other answers true.
        if (this == other)
            return true;
        for (ComponentInfo superInfo : superList)
            if (superInfo.isOrIsDerivedFrom(other))
                return true;
        return false;
    }

    /** Inherited properties first; one of the type's own replaces an inherited one of its name. */
    public List<IPropertyInfo> getPropertyInfoList() {
        // A LinkedHashMap keeps the first position of each ID while put replaces its value, so
        // supers giving [a, b] with own [b2, c] yield [a, b2, c]. Among several supers, a later
        // super's property replaces an earlier one's of the same ID.
        Map<String, IPropertyInfo> map = new LinkedHashMap<String, IPropertyInfo>();
        for (ComponentInfo superInfo : superList)
            for (IPropertyInfo info : superInfo.getPropertyInfoList())
                map.put(info.getPropertyID(), info);
        for (IPropertyInfo info : ownProperties)
            map.put(info.getPropertyID(), info);
        // A new list on each call, so callers may change it freely.
        return new ArrayList<IPropertyInfo>(map.values());
    }

    public List<ISignalInfo> getSignalInfoList() {
        // Merged the same way as properties, keyed by signal ID.
        Map<String, ISignalInfo> map = new LinkedHashMap<String, ISignalInfo>();
        for (ComponentInfo superInfo : superList)
            for (ISignalInfo info : superInfo.getSignalInfoList())
                map.put(info.getSignalID(), info);
        for (ISignalInfo info : ownSignals)
            map.put(info.getSignalID(), info);
        return new ArrayList<ISignalInfo>(map.values());
    }

    public List<? extends IComponentInfo> getSuperComponentInfoList() {
        // Returns the live list, not a copy.
        return superList;
    }

    public IPropertyInfo getPropertyInfoOrNullFor(String propertyID) {
        for (IPropertyInfo info : getPropertyInfoList())
            if (info.getPropertyID().equals(propertyID))
                return info;
        return null;
    }

    /** The type's default property, or null. */
    public PropertyInfo getDefaultPropertyInfo() {
        // Scans the merged list in order, so with several default properties the earliest in
        // merged order wins.
        for (IPropertyInfo info : getPropertyInfoList())
            if (((PropertyInfo) info).isDefaultProperty())
                return (PropertyInfo) info;
        return null;
    }

    public Object adapt(Class<?> type) {
        // The first adapter, in the order added, that is an instance of type; null when none
        // matches.
        for (Object adapter : adapters)
            if (type.isInstance(adapter))
                return adapter;
        return null;
    }

    void addAdapter(Object adapter) {
        if (adapter != null)
            adapters.add(adapter);
    }

    @Override
    public String toString() {
        return componentID;
    }
}
