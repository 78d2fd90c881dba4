package com.brarovia.tad.tools.qml.core.model;

/**
 * An enum literal {@code EnumName.Value}.
 */
public interface IEnumValue extends IValue {

    /** The same instance as in IEnumInfo.getEnumValueInfoList(). */
    IEnumValueInfo getEnumValue();
}
