/*
 * Reads and writes an integer property for the property view. A simple value's payload is unboxed
 * as Integer, and any other value returns the default. Writes store an INT simple value inside the
 * context's writeAccess. The static check requires a non-array, writable property that allows INT,
 * and otherwise only warns, when logging is enabled, and returns false.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIOptions;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

public class SimpleIntValueResolver extends ShellValueResolver implements IIntValueResolver
{
	// DATA
	private final int defaultValue;

	// PUBLIC
	public SimpleIntValueResolver(IProperty property, int defaultValue)
	{
		super(property);
		this.defaultValue = defaultValue;
		validatePropertyInfo(property.getPropertyInfo());
	}

	// IIntValueResolver
	public int readValue()
	{
		IValue value = this.getProperty().getValue();
		if (value instanceof ISimpleValue)
		{
			// A payload of another boxed type, such as Double, fails this cast.
			return (Integer) ((ISimpleValue) value).getValue();
		}
		return this.defaultValue;
	}

	public void writeValue(final int value)
	{
		this.getContext().writeAccess("Set " + this.getProperty().getPropertyInfo().getDisplayDesc() + " property", new Runnable()
		{
			public void run()
			{
				getProperty().setSimpleValue(SimpleValueKind.INT, value);
			}
		});
	}

	// STATIC
	public static boolean validatePropertyInfo(IPropertyInfo propertyInfo)
	{
		// Constructor calls ignore this result, so a failed check does not prevent construction.
		if (!propertyInfo.isArray() && propertyInfo.getValueType().isSimpleValueAllowed(SimpleValueKind.INT)
				&& propertyInfo.isWritable() != IPropertyInfo.Writable.NO)
		{
			return true;
		}
		if (QMLUIOptions.OPTION_LOG_PVINFO_MESSAGES)
		{
			QMLUIPlugin.warning("IntValueResolver is working with non-array int simple value writable property: " + propertyInfo);
		}
		return false;
	}
}
