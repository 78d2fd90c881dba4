/*
 * Reads and writes one binding slot of a component as text edits on the model. Every call looks up
 * the slot's explicit binding in the component's current node. A default property without a
 * binding takes its value from the object children written in the body instead. Reads of text and
 * value record the direct flag through model.read. Writes go through model.replace, insertMember
 * and removeMember, with offsets taken from the parsed nodes.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.internal.modelinfo.PropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ColorHolder;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.PaintHolder;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.model.StringHolder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * A binding slot of a component: a property, the {@code id} or a signal handler. It finds its
 * binding in the component's current node on every call, so it keeps working across edits.
 */
final class Property implements IProperty {

    final QMLModel model;
    final Component component;
    final String name;
    private final PropertyInfo info;
    /**
     * Each slot makes its pair of flags once, so a registration on them keeps matching across
     * reparses.
     */
    private final Flag directFlag;
    private final Flag hierarchyFlag;

    Property(Component component, String name, PropertyInfo info) {
        this.model = component.model;
        this.component = component;
        this.name = name;
        this.info = info;
        this.directFlag = new Flag(name);
        this.hierarchyFlag = new Flag(name + " (hierarchy)");
    }

    public IPropertyInfo getPropertyInfo() {
        return info;
    }

    public IModel getModel() {
        return model;
    }

    public IFlag getDirectFlag() {
        return directFlag;
    }

    public IFlag getHierarchyFlag() {
        return hierarchyFlag;
    }

    public boolean isDefaultProperty() {
        return info != null && info.isDefaultProperty();
    }

    public boolean isArrayValueBased() {
        return info != null && info.isArray();
    }

    /** The explicit binding, or null. */
    QMLParser.MemberNode binding() {
        return component.binding(name);
    }

    /** The child objects that stand for this slot's value: only for a default property without binding. */
    List<QMLParser.MemberNode> implicitChildren() {
        // A default property with an explicit binding ignores the body's children; any other
        // property has no implicit children.
        return isDefaultProperty() && binding() == null ? component.childObjects() : new ArrayList<QMLParser.MemberNode>();
    }

    /** The value text as written, or null when the slot is not set. */
    String text() {
        model.read(directFlag);
        QMLParser.MemberNode binding = binding();
        if (binding != null)
            return model.text(binding.value.start, binding.value.end);
        List<QMLParser.MemberNode> children = implicitChildren();
        // For implicit children the text spans from the first child's start to the last child's
        // end, including whatever lies between them.
        return children.isEmpty() ? null : model.text(children.get(0).start, children.get(children.size() - 1).end);
    }

    public IValue getValue() {
        // The read is recorded even when the slot turns out unset, so a dependency on an empty
        // slot is still registered.
        model.read(directFlag);
        QMLParser.MemberNode binding = binding();
        if (binding != null) {
            QMLParser.ValueNode value = binding.value;
            // A written list, or any value of an array property, becomes an ArrayValue: object
            // elements become component values, and the model classifies the rest one by one.
            if (value.elements != null || isArrayValueBased()) {
                // a single value of a list property is a list of one
                List<IValue> elements = new ArrayList<IValue>();
                for (QMLParser.ValueNode element : value.elements != null ? value.elements : List.of(value))
                    elements.add(element.object != null ? componentValue(element.object)
                            : model.classifyElement(this, model.text(element.start, element.end)));
                return new Values.ArrayValue(this, elements);
            }
            if (value.object != null)
                return componentValue(value.object);
            return model.classify(this, model.text(value.start, value.end));
        }
        List<QMLParser.MemberNode> children = implicitChildren();
        // Without a binding, an array property collects every child object and a single-valued one
        // takes only the first; an array property with no children gives an empty ArrayValue, not
        // null.
        if (isArrayValueBased()) {
            List<IValue> elements = new ArrayList<IValue>();
            for (QMLParser.MemberNode child : children)
                elements.add(componentValue(child.child));
            return new Values.ArrayValue(this, elements);
        }
        return children.isEmpty() ? null : componentValue(children.get(0).child);
    }

    private IValue componentValue(QMLParser.ObjectNode object) {
        return new Values.ComponentValue(this, model.componentOf(object));
    }

    public void setSimpleValue(SimpleValueKind kind, Object value) {
        setText(format(kind, value));
    }

    /** The QML text of a literal. */
    static String format(SimpleValueKind kind, Object value) {
        switch (kind) {
            case REAL:
                double d = ((Number) value).doubleValue();
                // Whole finite numbers drop the fraction: 3.0 is written 3, while 2.5, NaN and
                // infinities go through Double.toString.
                return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
            case STRING:
                StringHolder holder = (StringHolder) value;
                String quoted = quote(holder.getValueString());
                // Localized strings are wrapped in qsTr around the quoted text.
                return holder.getKind() == StringHolder.Kind.LOCALIZED_STRING ? "qsTr(" + quoted + ")" : quoted;
            case URL:
                return quote(value.toString());
            case COLOR:
                ColorHolder color = (ColorHolder) value;
                // A named color becomes Color.<kind>, and a hex string goes through Color.create
                // with one argument. Anything else goes through Color.create with the four float
                // components in R, G, B, A order.
                switch (color.getKind()) {
                    case COLOR:
                        return "Color." + color.getColorKind();
                    case HEX_COLOR_STRING:
                        return "Color.create(" + quote(color.getHexColorString()) + ")";
                    default:
                        return "Color.create(" + color.getFloatColorR() + ", " + color.getFloatColorG() + ", "
                                + color.getFloatColorB() + ", " + color.getFloatColorA() + ")";
                }
            case PAINT:
                return ((PaintHolder) value).getIndirectReferenceString() + ".imagePaint";
            default:
                return String.valueOf(value);
        }
    }

    static String quote(String s) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again: a"b becomes "a\"b" and a newline becomes \n.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    public void setEnumValue(IEnumInfo enumInfo, IEnumValueInfo value) {
        setText(enumInfo.getQMLName() + "." + value.getEnumValue());
    }

    public void setComponentValue(IComponentInfo componentInfo) {
        setText(model.newObjectText(componentInfo, this));
    }

    public void setReferenceValue(String instanceID) {
        setText(instanceID);
    }

    /** Writes the value text: into the binding, over the child object, or as a new binding. */
    void setText(String valueText) {
        QMLParser.MemberNode binding = binding();
        List<QMLParser.MemberNode> children = implicitChildren();
        // A non-array default property without a binding overwrites only its first child object.
        // An array property without a binding gets a new name: text member at position -1, and its
        // children stay.
        if (binding != null)
            model.replace(binding.value.start, binding.value.end - binding.value.start, valueText);
        else if (!children.isEmpty() && !isArrayValueBased())
            model.replace(children.get(0).start, children.get(0).end - children.get(0).start, valueText);
        else
            model.insertMember(component, name + ": " + valueText, -1);
    }

    public void resetValue() {
        QMLParser.MemberNode binding = binding();
        if (binding != null) {
            model.removeMember(binding);
            return;
        }
        List<QMLParser.MemberNode> children = implicitChildren();
        // Children are removed last to first, so each removal lies after every child still
        // waiting, whose offsets it leaves unchanged.
        for (int i = children.size() - 1; i >= 0; i--)
            model.removeMember(children.get(i));
    }

    void insertElement(int index, String elementText) {
        QMLParser.MemberNode binding = binding();
        if (binding == null) {
            List<QMLParser.MemberNode> children = component.childObjects();
            // The text before the first space or brace decides. When QMLParser.isTypeName accepts
            // it, as with Button { }, the text becomes a child before the child at index, or at -1
            // past the end; other text becomes a new name: [ text ] binding.
            if (isDefaultProperty() && QMLParser.isTypeName(elementText.split("[ {]")[0])) {
                int at = index < children.size() ? component.node.members.indexOf(children.get(index)) : -1;
                model.insertMember(component, elementText, at);
            } else {
                model.insertMember(component, name + ": [ " + elementText + " ]", -1);
            }
            return;
        }
        List<QMLParser.ValueNode> elements = binding.value.elements;
        if (elements == null) {
            // a single value becomes a list of two
            String old = model.text(binding.value.start, binding.value.end);
            // Index 0 puts the new element first, any other index after the old value: x at index
            // 1 with old value a gives [ a, x ].
            setText(index == 0 ? "[ " + elementText + ", " + old + " ]" : "[ " + old + ", " + elementText + " ]");
        } else if (elements.isEmpty()) {
            // An empty list is rewritten whole, so [] becomes [ x ].
            model.replace(binding.value.start, binding.value.end - binding.value.start, "[ " + elementText + " ]");
        } else if (index < elements.size()) {
            // The new text and a trailing comma go in at the element's start: [a, b] with x at 1
            // gives [a, x, b].
            model.replace(elements.get(index).start, 0, elementText + ", ");
        } else {
            model.replace(elements.get(elements.size() - 1).end, 0, ", " + elementText);
        }
    }

    void removeElement(int index) {
        QMLParser.MemberNode binding = binding();
        if (binding == null) {
            model.removeMember(implicitChildren().get(index));
            return;
        }
        List<QMLParser.ValueNode> elements = binding.value.elements;
        // A single value is not a list, so removing any index removes the whole binding.
        if (elements == null) {
            resetValue();
        } else if (index + 1 < elements.size()) {
            // Any element but the last takes the text up to the next element's start, comma
            // included: removing 1 from [a, b, c] leaves [a, c].
            model.replace(elements.get(index).start, elements.get(index + 1).start - elements.get(index).start, "");
        } else if (index > 0) {
            // The last of several takes the text from the previous element's end, removing its
            // leading comma: removing 2 from [a, b, c] leaves [a, b].
            model.replace(elements.get(index - 1).end, elements.get(index).end - elements.get(index - 1).end, "");
        } else {
            // A lone element leaves its brackets and spacing, so [ a ] becomes [  ].
            model.replace(elements.get(0).start, elements.get(0).end - elements.get(0).start, "");
        }
    }

    public IRegion getValueTextRange() {
        // Unlike text and getValue, this records no flag read.
        QMLParser.MemberNode binding = binding();
        if (binding != null)
            return new Region(binding.value.start, binding.value.end - binding.value.start);
        List<QMLParser.MemberNode> children = implicitChildren();
        return children.isEmpty() ? null
                : new Region(children.get(0).start, children.get(children.size() - 1).end - children.get(0).start);
    }

    @Override
    public String toString() {
        return "Property " + name + " of " + component;
    }
}
