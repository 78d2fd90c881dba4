/*
 * Edits a STRING property whose payload is a StringHolder, and exposes only its text as a String.
 * Reads unwrap the holder with getValueString. Writes build a new StringHolder but keep the holder
 * kind of the current value, so editing the text does not change how the string is held. Unlike
 * the other simple resolvers, a failed property check throws instead of warning.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.model.StringHolder;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

public class StringHolderValueResolver extends ShellValueResolver implements IStringValueResolver
{
	// DATA
	private final String defaultValue;

	// PUBLIC
	public StringHolderValueResolver(IProperty property, String defaultValue)
	{
		super(property);
		this.defaultValue = defaultValue;
		validatePropertyInfo(property.getPropertyInfo());
	}

	// IStringValueResolver
	public String readValue()
	{
		IValue value = this.getProperty().getValue();
		if (value instanceof ISimpleValue)
		{
			// A simple value is expected to carry a StringHolder; a raw String payload would fail
			// this cast.
			StringHolder s = (StringHolder) ((ISimpleValue) value).getValue();
			return s.getValueString();
		}
		return this.defaultValue;
	}

	public void writeValue(final String value)
	{
		this.getContext().writeAccess("Set " + this.getProperty().getPropertyInfo().getDisplayDesc() + " property", new Runnable()
		{
			public void run()
			{
				// Keep the kind of the current string value, plain string if there is none
				StringHolder.Kind kind = StringHolder.Kind.STRING;
				IProperty property = getProperty();
				// The current value is read inside the Runnable, at write time. For example, an
				// existing holder of kind K with new text "abc" becomes StringHolder(K, "abc"),
				// and a property with no simple value gets kind STRING.
				IValue propertyValue = property.getValue();
				if (propertyValue instanceof ISimpleValue)
				{
					StringHolder stringHolder = (StringHolder) ((ISimpleValue) propertyValue).getValue();
					kind = stringHolder.getKind();
				}
				property.setSimpleValue(SimpleValueKind.STRING, new StringHolder(kind, value));
			}
		});
	}

	// STATIC
	public static void validatePropertyInfo(IPropertyInfo propertyInfo)
	{
		if (!propertyInfo.isArray() && propertyInfo.getValueType().isSimpleValueAllowed(SimpleValueKind.STRING)
				&& propertyInfo.isWritable() != IPropertyInfo.Writable.NO)
		{
			return;
		}
		// Thrown instead of returning false, so construction stops for an unsuitable property.
		throw QMLUIPlugin.error("StringHolderValueResolver is working with non-array simple value " + "string-based writable property: "
				+ propertyInfo);
	}
}
