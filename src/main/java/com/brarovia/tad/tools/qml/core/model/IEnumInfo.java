/*
 * Describes an enum type by its QML name and its constants.
 */
package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

/**
 * An enum type.
 */
public interface IEnumInfo {

    String getQMLName();

    List<? extends IEnumValueInfo> getEnumValueInfoList();
}
