/*
 * Builds single-cell rows from a row element: it reads an optional row id and a required label,
 * asks the callback for exactly one cell, and returns a row that renders through SingleCellRow
 * with that label and the cell's shell cell.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.row.SingleCellRow;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfoBuilder;

import java.util.List;

import org.w3c.dom.Node;

public class PackedPVRowInfoBuilder implements IPVRowInfoBuilder
{
 // implementation: IPVRowInfoBuilder
	public IPVRowInfo createRow(Node rowNode, Callback callback)
	{
		final String rowID = PVModelInfoContributorFactory.getRowID(rowNode);
		final String label = XMLUtil.getRequiredAttributeValue(rowNode, BuiltInPVInfoRegistry.ATTR_LABEL);
		// loadCells throws unless it finds exactly one cell element, so get(0) always has an
		// element.
		final List<IPVCellInfo> cellInfoList = callback.loadCells(rowNode, 1);
		final IPVCellInfo cellInfo = cellInfoList.get(0);
		return new PVRowInfo(rowID)
		{
			@Override
			public List<IPVCellInfo> getCellInfoList()
			{
				return cellInfoList;
			}

			@Override
			public void createRow(IPVContext context)
			{
				// The shell cell is created again from the current context each time the row is
				// rendered.
				SingleCellRow.create(context.getParent(), label, cellInfo.createShellCell(context));
			}

			@Override
			public String getLabel()
			{
				return label;
			}
		};
	}
}
