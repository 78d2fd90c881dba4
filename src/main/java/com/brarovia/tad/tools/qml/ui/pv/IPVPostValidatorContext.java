/*
 * Declares a lookup of property information by property ID during post-validation.
 */
package com.brarovia.tad.tools.qml.ui.pv;

import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;

public interface IPVPostValidatorContext {

	IPropertyInfo getPropertyInfo(String propertyId);
}
