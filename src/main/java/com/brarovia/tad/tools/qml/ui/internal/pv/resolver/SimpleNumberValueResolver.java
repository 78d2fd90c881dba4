/*
 * Reads and writes a real-number property as a double for the property view. Reading goes through
 * Number, so any numeric payload is accepted; a missing or non-simple value returns the default.
 * Writes always store a REAL simple value inside the context's writeAccess. The static check
 * requires a non-array, writable property that allows REAL, and otherwise returns false, with a
 * warning when logging is on.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIOptions;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

public class SimpleNumberValueResolver extends ShellValueResolver implements INumberValueResolver
{
	// DATA
	private final double defaultValue;

	// PUBLIC
	public SimpleNumberValueResolver(IProperty property, double defaultValue)
	{
		super(property);
		this.defaultValue = defaultValue;
		validatePropertyInfo(property.getPropertyInfo());
	}

	// INumberValueResolver
	public double readValue()
	{
		IValue value = this.getProperty().getValue();
		if (value instanceof ISimpleValue)
		{
			// Casting to Number instead of Double lets an Integer payload of 3 read as 3.0.
			Number n = (Number) ((ISimpleValue) value).getValue();
			return n.doubleValue();
		}
		return this.defaultValue;
	}

	public void writeValue(final double value)
	{
		this.getContext().writeAccess("Set " + this.getProperty().getPropertyInfo().getDisplayDesc() + " property", new Runnable()
		{
			public void run()
			{
				// The double is stored as REAL even when it holds a whole number, e.g. 2.0 stays
				// REAL rather than becoming INT.
				getProperty().setSimpleValue(SimpleValueKind.REAL, value);
			}
		});
	}

	// STATIC
	public static boolean validatePropertyInfo(IPropertyInfo propertyInfo)
	{
		if (!propertyInfo.isArray() && propertyInfo.getValueType().isSimpleValueAllowed(SimpleValueKind.REAL)
				&& propertyInfo.isWritable() != IPropertyInfo.Writable.NO)
		{
			return true;
		}
		if (QMLUIOptions.OPTION_LOG_PVINFO_MESSAGES)
		{
			QMLUIPlugin.warning("NumberValueResolver is working with non-array real simple value writable property: " + propertyInfo);
		}
		return false;
	}
}
