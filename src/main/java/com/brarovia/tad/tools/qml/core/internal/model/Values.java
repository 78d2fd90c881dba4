/*
 * Holds the concrete value kinds that a Property hands out, each tied to that property. Every
 * value reports the property's own flag through getDirectFlag. A reference also answers through
 * the model's id flag and id map. An array reads through model.read and sends edits back to the
 * property as element text.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.model.IArrayValue;
import com.brarovia.tad.tools.qml.core.model.IBlockValue;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IEnumValue;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IReference;
import com.brarovia.tad.tools.qml.core.model.IReferenceValue;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;

import java.util.List;

/**
 * The values of a property as read from the text. A value is a snapshot: its flag is the flag of
 * the property it belongs to, which is raised when the value is replaced.
 */
final class Values {

    /**
     * Shared base: the owning property is kept so that flags, the model and edits all resolve
     * through it.
     */
    private abstract static class Value implements IValue {
        final Property property;

        Value(Property property) {
            this.property = property;
        }

        public IFlag getDirectFlag() {
            return property.getDirectFlag();
        }
    }

    static final class SimpleValue extends Value implements ISimpleValue {
        private final SimpleValueKind kind;
        private final Object value;

        SimpleValue(Property property, SimpleValueKind kind, Object value) {
            super(property);
            this.kind = kind;
            this.value = value;
        }

        public Kind getKind() {
            return Kind.SIMPLE;
        }

        public Object getValue() {
            return value;
        }

        public SimpleValueKind getSimpleValueKind() {
            return kind;
        }
    }

    static final class BlockValue extends Value implements IBlockValue {
        BlockValue(Property property) {
            super(property);
        }

        public Kind getKind() {
            return Kind.BLOCK;
        }
    }

    static final class ComponentValue extends Value implements IComponentValue {
        private final Component component;

        ComponentValue(Property property, Component component) {
            super(property);
            this.component = component;
        }

        public Kind getKind() {
            return Kind.COMPONENT;
        }

        public IComponent getComponent() {
            return component;
        }
    }

    static final class EnumValue extends Value implements IEnumValue {
        private final IEnumValueInfo enumValue;

        EnumValue(Property property, IEnumValueInfo enumValue) {
            super(property);
            this.enumValue = enumValue;
        }

        public Kind getKind() {
            return Kind.ENUM;
        }

        public IEnumValueInfo getEnumValue() {
            return enumValue;
        }
    }

    static final class ReferenceValue extends Value implements IReferenceValue, IReference {
        private final String instanceID;

        ReferenceValue(Property property, String instanceID) {
            super(property);
            this.instanceID = instanceID;
        }

        public Kind getKind() {
            return Kind.REFERENCE;
        }

        public String getInstanceID() {
            return instanceID;
        }

        public IReference getReference() {
            return this;
        }

        public IFlag getReferenceFlag() {
            // Unlike getDirectFlag, this is one flag of the whole model, the same for every
            // reference value of that model.
            return property.model.idFlag;
        }

        public IComponent getSingleComponentOnly() {
            // idMap maps an id to the components declaring it. The result is null when none
            // declares it or when it is declared more than once, for example by two components
            // with id btn.
            List<Component> declaring = property.model.idMap().get(instanceID);
            return declaring != null && declaring.size() == 1 ? declaring.get(0) : null;
        }
    }

    static final class ArrayValue extends Value implements IArrayValue {
        /**
         * Held as given; none of the editing methods below change it, and each passes its change
         * to the property instead.
         */
        private final List<IValue> values;

        ArrayValue(Property property, List<IValue> values) {
            super(property);
            this.values = values;
        }

        public Kind getKind() {
            return Kind.ARRAY;
        }

        public List<? extends IValue> getValueList() {
            // Both reads first pass the property's flag to model.read.
            property.model.read(getDirectFlag());
            return values;
        }

        public int getValueCount() {
            property.model.read(getDirectFlag());
            return values.size();
        }

        public void insertComponentValue(int index, IComponentInfo info) {
            // The new element is written as text: model.newObjectText builds an object of the
            // given type, and insertElement places it at index among the property's elements.
            property.insertElement(index, property.model.newObjectText(info, property));
        }

        public void insertReferenceValue(int index, String instanceID) {
            // A reference element is just the bare id text, for example btn.
            property.insertElement(index, instanceID);
        }

        public void removeValue(int index) {
            property.removeElement(index);
        }
    }

    /**
     * Only a holder for the nested classes; never instantiated.
     */
    private Values() {
    }
}
