/*
 * Exposes the number of entries in an array-valued property, and treats an empty array as the
 * default. The constructor throws for properties that are not array-value based. The writability
 * check only warns, and only when the logging option is on, so it does not stop construction.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.core.model.IArrayValue;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIOptions;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

public class SimpleArrayCountValueResolver extends ShellValueResolver implements IArrayCountValueResolver
{
	// PUBLIC
	public SimpleArrayCountValueResolver(IProperty property)
	{
		super(property);
		IPropertyInfo propertyInfo = property.getPropertyInfo();
		validatePropertyInfo(propertyInfo);
		if (!property.isArrayValueBased())
		{
			throw QMLUIPlugin.error("ArrayCountValueResolver is working with array-value based "
							+ "writable properties: " + propertyInfo);
		}
	}

	public boolean isDefaultValue()
	{
		// The cast relies on the constructor's isArrayValueBased check; a count of 0 means
		// default.
		IArrayValue value = (IArrayValue) getProperty().getValue();
		if (value.getValueCount() == 0)
		{
			return true;
		}
		return false;
	}
	@Override
	public boolean isBlockValue()
	{
		// Always false here, overriding the base check on the value's type.
		return false;
	}

	// IArrayCountValueResolver
	public int readArrayCount()
	{
		IValue value = getProperty().getValue();
		// Same cast as isDefaultValue; the count is returned as is.
		return ((IArrayValue) value).getValueCount();
	}

	// STATIC
	public static boolean validatePropertyInfo(IPropertyInfo propertyInfo)
	{
		if (propertyInfo.isWritable() == IPropertyInfo.Writable.NO)
		{
			if (QMLUIOptions.OPTION_LOG_PVINFO_MESSAGES)
			{
				QMLUIPlugin.warning("ArrayCountValueResolver is working with array-value based " + "writable properties: "
						+ propertyInfo);
			}
			return false;
		}
		return true;
	}
}
