/*
 * Reads and writes a string-typed simple value of a fixed kind; the only factory shown fixes it to
 * URL. The same kind is checked against the property at construction and used for every write, so
 * reads and writes agree on it. A simple value's payload is returned as a String, and any other
 * value returns the default.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIOptions;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

public class SimpleStringValueResolver extends ShellValueResolver implements IStringValueResolver
{
	// DATA
	private final String defaultValue;
	/**
	 * Set once in the constructor and passed unchanged to every setSimpleValue call.
	 */
	private final SimpleValueKind kind;
	
	// PRIVATE
	private SimpleStringValueResolver(IProperty property, String defaultValue, SimpleValueKind kind)
	{
		super(property);
		this.defaultValue = defaultValue;
		this.kind = kind;
		validatePropertyInfo(property.getPropertyInfo(), kind);
	}
	
	// IStringValueResolver
	public String readValue()
	{
		IValue value = this.getProperty().getValue();
		if (value instanceof ISimpleValue)
		{
			// The payload is cast directly to String, so this resolver expects raw strings rather
			// than holder objects.
			return (String) ((ISimpleValue) value).getValue();
		}
		return this.defaultValue;
	}

	public void writeValue(final String value)
	{
		this.getContext().writeAccess("Set " + this.getProperty().getPropertyInfo().getDisplayDesc()
				+ " property", new Runnable()
		{
			public void run()
			{
				getProperty().setSimpleValue(kind, value);
			}
		});
	}

	// STATIC
	public static IStringValueResolver createForURL(IProperty property, String defaultValue)
	{
		// Only URL resolvers can be made from outside, because the constructor is private.
		return new SimpleStringValueResolver(property, defaultValue, SimpleValueKind.URL);
	}
	
	public static boolean validatePropertyInfo(IPropertyInfo propertyInfo, SimpleValueKind kind)
	{
		// Fails for array properties, read-only properties, or a value type that does not allow
		// the given kind; on failure it only warns when logging is enabled, and returns false.
		if (!propertyInfo.isArray() && propertyInfo.getValueType().isSimpleValueAllowed(kind)
				&& propertyInfo.isWritable() != IPropertyInfo.Writable.NO)
		{
			return true;
		}
		if (QMLUIOptions.OPTION_LOG_PVINFO_MESSAGES)
		{
			QMLUIPlugin.warning("StringValueResolver is working with non-array simple value " 
					+ "string-based writable property: " + propertyInfo);
		}
		return false;
	}
}
