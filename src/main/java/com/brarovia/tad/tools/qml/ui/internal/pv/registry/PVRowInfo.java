/*
 * Base row info that holds an optional row id and derives validation, ordering and its string form
 * from the cell list and label supplied by the subclass.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import java.util.List;

public abstract class PVRowInfo implements IPVRowInfo
{
	private final String rowID;

	protected PVRowInfo(final String rowID)
	{
		this.rowID = rowID;
	}

	/** @return true if all cells are valid, otherwise returns false to remove this row */
	public boolean validate(IPVValidatorContext context)
	{
		// Stops at the first failing cell, so later cells are not validated; with the factory's
		// context this also means their property entries are not consumed.
		for (IPVCellInfo cellInfo : getCellInfoList())
			if (!cellInfo.validate(context))
				return false;
		return true;
	}

	/** @return false if the row info should be removed. */
	public final boolean postValidate(IPVPostValidatorContext context)
	{
		boolean valid = true;
		// Every cell is post-validated even after one fails, so each cell's check runs before the
		// row is judged.
		for (IPVCellInfo cellInfo : getCellInfoList())
			if (!cellInfo.postValidate(context))
				valid = false;
		return valid;
	}

	public void gatherRowInfoToRenderAlpha(IPVContext context, List<IPVContext.RowInfoContextPair> list)
	{
		list.add(new IPVContext.RowInfoContextPair(this, context));
	}

	public String getRowID()
	{
		return rowID;
	}

	public int compareTo(IPVRowInfo other)
	{
		if (this == other)
			return 0; // same instance
		String thisLabel = this.getLabel();
		thisLabel = thisLabel == null ? "" : thisLabel;
		String otherLabel = "";
		if (other != null && other.getLabel() != null)
			otherLabel = other.getLabel();
		// Compares labels, with a null label counting as empty: a row with a null label against
		// one labelled Color gives a negative result.
		return thisLabel.compareTo(otherLabel);
	}

	@Override
	public String toString()
	{
		// Returns the label as is, which may be null.
		return getLabel();
	}
}
