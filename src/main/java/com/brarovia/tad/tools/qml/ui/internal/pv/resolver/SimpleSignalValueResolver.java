/*
 * Adapts a signal, rather than a property, to the property view. It repeats the shell resolver's
 * methods against ISignal, and adds a check for an existing handler block and a way to generate an
 * empty one. A signal counts as default exactly when it has no block value, so isDefaultValue,
 * isBlockValue and readSignalExists all rest on that one null test.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.ISignal;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.CellUtil;

public class SimpleSignalValueResolver implements ISignalValueResolver
{
	// DATA
	private final ISignal signal;
	
	// PUBLIC
	public SimpleSignalValueResolver(ISignal signal)
	{
		this.signal = signal;
	}
	
	// IShellValueResolver
	public IQMLModelContext getContext()
	{
		return this.signal.getModel().getContext();
	}
	
	public void printTooltip(StringBuilder sb)
	{
		CellUtil.createTooltipForDisplayDesc(sb, this.signal.getSignalInfo().getDisplayDesc());
	}

	public boolean isDefaultValue()
	{
		if (this.signal.getBlockValue() == null)
		{
			return true;
		}
		return false;
	}

	public boolean isBlockValue()
	{
		if (this.signal.getBlockValue() != null)
		{
			return true;
		}
		return false;
	}
	
	public void resetToDefault()
	{
		// The reset label uses the whole display description, while generation below uses only its
		// display name.
		this.getContext().writeAccess("Reset " + this.signal.getSignalInfo().getDisplayDesc()
				+ " signal", new Runnable()
		{
			public void run()
			{
				SimpleSignalValueResolver.this.signal.resetValue();
			}
		});
	}

	public void selectValueInTextViewer()
	{
		SWTUtil.selectInTextViewer(this.getContext(), this.signal.getValueTextRange(), false);
	}
	
	// ISignalValueResolver
	public boolean readSignalExists()
	{
		if (this.signal.getBlockValue() != null)
		{
			return true;
		}
		return false;
	}
	
	public void writeGenerateEmpty()
	{
		this.getContext().writeAccess("Generate " + this.signal.getSignalInfo().getDisplayDesc().getDisplayName()
				+ " signal", new Runnable()
		{
			public void run()
			{
				// The selection comes after setEmptyBlockValue inside the same write, so it uses
				// the text range of the block just created.
				signal.setEmptyBlockValue();
				SWTUtil.selectInTextViewer(getContext(), signal.getValueTextRange(), false);
			}
		});
	}
}
