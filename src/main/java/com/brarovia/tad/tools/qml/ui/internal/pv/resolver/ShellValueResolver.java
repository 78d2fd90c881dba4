/*
 * Binds one IProperty to the property view and gives it the model context, tooltip text, default
 * and block checks, reset, and selection of the value's text range. Subclasses reach the property
 * through getProperty and add their own typed read and write methods.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IBlockValue;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.CellUtil;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

public class ShellValueResolver implements IShellValueResolver
{
	// DATA
	private final IProperty property;

	// PUBLIC
	public ShellValueResolver(IProperty property)
	{
		this.property = property;
	}

	// IShellValueResolver
	public IQMLModelContext getContext()
	{
		return this.property.getModel().getContext();
	}

	public void printTooltip(StringBuilder sb)
	{
		CellUtil.createTooltipForDisplayDesc(sb, this.property.getPropertyInfo().getDisplayDesc());
	}

	public boolean isDefaultValue()
	{
		// A property with no value counts as default; any stored value does not, even one equal to
		// a default.
		if (this.property.getValue() == null)
		{
			return true;
		}
		return false;
	}

	public boolean isBlockValue()
	{
		return this.property.getValue() instanceof IBlockValue;
	}

	public void resetToDefault()
	{
		// The reset runs inside the context's writeAccess, labelled "Reset <display description>
		// property", instead of calling resetValue directly.
		this.getContext().writeAccess("Reset " + this.property.getPropertyInfo().getDisplayDesc() + " property", new Runnable()
		{
			public void run()
			{
				ShellValueResolver.this.property.resetValue();
			}
		});
	}

	public void selectValueInTextViewer()
	{
		SWTUtil.selectInTextViewer(this.getContext(), this.property.getValueTextRange(), false);
	}

	// PROTECTED
	protected final IProperty getProperty()
	{
		return this.property;
	}

}
