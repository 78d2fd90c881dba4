/*
 * Represents one parsed object of the document and hands out its binding slots and signals. Slots
 * are made on demand by name and cached, so callers keep getting the same Property while reparsing
 * replaces the node beneath it. Signals wrap the slot named by their QML name and are cached by
 * signal id. All lookups read the members of the current node through binding and childObjects.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.internal.modelinfo.ComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.modelinfo.PropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.ISignal;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A component of the document. The object stays the same across edits of its text: each parse
 * hands it its new node, and its properties read their bindings from that node when asked.
 */
final class Component implements IComponent {

    final QMLModel model;
    QMLParser.ObjectNode node;
    final ComponentInfo info;
    private final String customName;
    /** The child components by property name and position, as last parsed. */
    Map<String, Component> children = new HashMap<String, Component>();
    /**
     * Insertion order keeps slots in the order they were first asked for.
     */
    final Map<String, Property> slots = new LinkedHashMap<String, Property>();
    /**
     * Keyed by signal id, while the wrapped slot is keyed by the signal's QML name.
     */
    private final Map<String, Signal> signals = new HashMap<String, Signal>();

    Component(QMLModel model, QMLParser.ObjectNode node, ComponentInfo info, String customName) {
        this.model = model;
        this.node = node;
        this.info = info;
        this.customName = customName;
    }

    public IComponentInfo getComponentInfo() {
        return info;
    }

    public boolean isCustomComponent() {
        return customName != null;
    }

    public String getCustomName() {
        return customName;
    }

    public String getInstanceID() {
        // The id slot has no property info; its text is trimmed, and is null when no id is bound.
        String id = slot("id", null).text();
        return id == null ? null : id.trim();
    }

    public void setInstanceID(String id) {
        // A null id removes the binding instead of writing an empty one.
        if (id == null)
            slot("id", null).resetValue();
        else
            slot("id", null).setText(id);
    }

    public IProperty getPropertyFor(String propertyID) {
        // A property id that the component's info does not know gives null and creates no slot.
        PropertyInfo propertyInfo = (PropertyInfo) info.getPropertyInfoOrNullFor(propertyID);
        return propertyInfo == null ? null : slot(propertyID, propertyInfo);
    }

    public ISignal getSignalFor(String signalID) {
        // Linear scan of the info's signals; an unknown id gives null.
        for (ISignalInfo signalInfo : info.getSignalInfoList())
            if (signalInfo.getSignalID().equals(signalID))
                return signal(signalInfo);
        return null;
    }

    public List<? extends ISignal> getSignalList() {
        // Builds a fresh list on each call, holding the cached Signal objects in the info's order.
        List<Signal> list = new ArrayList<Signal>();
        for (ISignalInfo signalInfo : info.getSignalInfoList())
            list.add(signal(signalInfo));
        return list;
    }

    private Signal signal(ISignalInfo signalInfo) {
        Signal signal = signals.get(signalInfo.getSignalID());
        if (signal == null) {
            signal = new Signal(slot(signalInfo.getQMLName(), null), signalInfo);
            signals.put(signalInfo.getSignalID(), signal);
        }
        return signal;
    }

    /** The binding slot of that name, made once. */
    Property slot(String name, PropertyInfo propertyInfo) {
        // Keyed by name only, so the info passed on first creation sticks and every later path
        // asking for that name shares the slot.
        Property slot = slots.get(name);
        if (slot == null) {
            slot = new Property(this, name, propertyInfo);
            slots.put(name, slot);
        }
        return slot;
    }

    /** The last binding of that name in the body, or null. */
    QMLParser.MemberNode binding(String name) {
        QMLParser.MemberNode found = null;
        // Scans all members and keeps the last match: with text bound twice, the second binding
        // wins.
        for (QMLParser.MemberNode member : node.members)
            if (name.equals(member.name))
                found = member;
        return found;
    }

    /** The child objects written directly in the body: the elements of the default property. */
    List<QMLParser.MemberNode> childObjects() {
        List<QMLParser.MemberNode> list = new ArrayList<QMLParser.MemberNode>();
        for (QMLParser.MemberNode member : node.members)
            if (member.child != null)
                list.add(member);
        return list;
    }

    @Override
    public String toString() {
        return "Component " + node.type;
    }
}
