/*
 * Reads and writes a colour or paint property as a Paint for the property view, on top of the
 * shared shell resolver. Reading looks at the property's simple value: a COLOR value becomes a
 * Paint wrapping its ColorHolder, a PAINT value becomes a Paint wrapping its PaintHolder, and
 * anything else returns the default. The static create method picks COLOR or PAINT from the
 * default Paint, and the constructor checks the property against that kind, throwing if it does
 * not fit. Writes run inside the model context's writeAccess, and a null Paint resets the
 * property.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.core.model.ColorHolder;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.PaintHolder;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.internal.paint.ColorUtil;
import com.brarovia.tad.tools.qml.ui.internal.paint.Paint;

public class PaintValueResolver extends ShellValueResolver
{
	// DATA
	private final Paint defaultValue;
	/**
	 * Taken from the property once, at construction; getModel returns this stored reference.
	 */
	private IModel model;

	// PRIVATE
	private PaintValueResolver(IProperty property, Paint defaultValue, SimpleValueKind kind)
	{
		super(property);
		this.defaultValue = defaultValue;
		// Throws on mismatch, so a resolver is only built for a non-array, writable property whose
		// value type allows the chosen kind.
		validatePropertyInfo(property.getPropertyInfo(), kind);
		model = property.getModel();
	}

	public IModel getModel()
	{
		return model;
	}

	public Paint readValue()
	{
		IValue value = this.getProperty().getValue();
		// Both the interface and the kind must say simple; null, block and array values, and
		// simple values of other kinds, fall through to the default.
		if (value instanceof ISimpleValue && value.getKind() == IValue.Kind.SIMPLE)
		{
			ISimpleValue simpleValue = (ISimpleValue) value;
			SimpleValueKind simpleValueKind = simpleValue.getSimpleValueKind();

			if (simpleValueKind == SimpleValueKind.COLOR)
			{
				final ColorHolder ch = (ColorHolder) simpleValue.getValue();
				// A hex-string colour that ColorUtil cannot parse gives UNDEFINED_PAINT instead of
				// a Paint wrapping the bad string; other colour holder kinds are wrapped without a
				// parse check.
				if (ch.getKind() == ColorHolder.Kind.HEX_COLOR_STRING && ColorUtil.parseHexString(ch.getHexColorString()) == null)
				{
					return Paint.UNDEFINED_PAINT;
				}

				return new Paint(ch);
			}
			else if (simpleValueKind == SimpleValueKind.PAINT)
			{
				return new Paint((PaintHolder) simpleValue.getValue());
			}
		}
		return defaultValue;
	}

	public void writeValue(final Paint paint)
	{
		this.getContext().writeAccess("Set " + this.getProperty().getPropertyInfo().getDisplayDesc() + " property", new Runnable()
		{
			public void run()
			{
				if (paint == null)
				{
					getProperty().resetValue();
				}
				else
				{
					Object value = null;
					SimpleValueKind thisKind = SimpleValueKind.NULL;

					// Any kind other than COLOR_HOLDER or PAINT_HOLDER leaves value null, so the
					// write stores nothing.
					switch (paint.getKind())
					{
						case COLOR_HOLDER:
							value = paint.getColorHolder();
							thisKind = SimpleValueKind.COLOR;
							break;
						case PAINT_HOLDER:
							value = paint.getPaintHolder();
							thisKind = SimpleValueKind.PAINT;
							break;
						default:
							break;
					}
					if (value != null)
						getProperty().setSimpleValue(thisKind, value);
				}
			}
		});
	}

	public static PaintValueResolver create(IProperty property, Paint defValue)
	{
		SimpleValueKind kind = SimpleValueKind.COLOR;
		// A default that is a paint holder selects PAINT; every other default selects COLOR.
		// defValue must be non-null, since it is dereferenced here.
		if (defValue.isPaintHolder())
			kind = SimpleValueKind.PAINT;
		return new PaintValueResolver(property, defValue, kind);
	}

	public static void validatePropertyInfo(IPropertyInfo propertyInfo, SimpleValueKind kind)
	{
		// All three conditions must hold; if any one fails, the error from QMLUIPlugin is thrown.
		if (!propertyInfo.isArray() && propertyInfo.getValueType().isSimpleValueAllowed(kind) && propertyInfo.isWritable() != IPropertyInfo.Writable.NO)
		{
			return;
		}
		throw QMLUIPlugin.error("PaintValueResolver is working with non-array int simple value string-based writable property: " + propertyInfo);
	}
}
