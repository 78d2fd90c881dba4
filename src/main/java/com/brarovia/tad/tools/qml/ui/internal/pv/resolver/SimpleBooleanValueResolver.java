/*
 * Reads and writes a boolean property as a Java boolean for the property view. readValue unboxes
 * the payload of a simple value and returns the default when the value is missing or not simple.
 * writeValue stores a BOOL simple value inside the context's writeAccess. The static check accepts
 * a non-array, writable property that allows BOOL; otherwise it returns false, with a warning when
 * the logging option is set.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIOptions;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

public class SimpleBooleanValueResolver extends ShellValueResolver implements IBooleanValueResolver
{
	// DATA
	private final boolean defaultValue;

	// PUBLIC
	public SimpleBooleanValueResolver(IProperty property, boolean defaultValue)
	{
		super(property);
		this.defaultValue = defaultValue;
		validatePropertyInfo(property.getPropertyInfo());
	}

	// IBooleanValueResolver
	public boolean readValue()
	{
		IValue value = this.getProperty().getValue();
		if (value instanceof ISimpleValue)
		{
			// The payload is cast to Boolean, so a simple value holding another type throws
			// ClassCastException.
			return (Boolean) ((ISimpleValue) value).getValue();
		}
		return this.defaultValue;
	}

	public void writeValue(final boolean value)
	{
		this.getContext().writeAccess("Set " + this.getProperty().getPropertyInfo().getDisplayDesc() + " property", new Runnable()
		{
			public void run()
			{
				getProperty().setSimpleValue(SimpleValueKind.BOOL, value);
			}
		});
	}

	// STATIC
	public static boolean validatePropertyInfo(IPropertyInfo propertyInfo)
	{
		// All three conditions must hold; the constructor ignores the result.
		if (!propertyInfo.isArray() && propertyInfo.getValueType().isSimpleValueAllowed(SimpleValueKind.BOOL) 
						&& propertyInfo.isWritable() != IPropertyInfo.Writable.NO)
		{
			return true;
		}
		if (QMLUIOptions.OPTION_LOG_PVINFO_MESSAGES)
		{
			QMLUIPlugin.warning("BooleanValueResolver is working with non-array boolean simple value wriable property: " + propertyInfo);
		}
		return false;
	}
}
