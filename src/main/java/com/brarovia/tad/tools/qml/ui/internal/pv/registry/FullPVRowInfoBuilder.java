/*
 * Turns an XML row element into row info for a labelled single-cell row drawn by
 * SingleCellFullRow. The label is required and the first loaded cell info is captured at build
 * time. Each createRow call builds a fresh shell cell for the context.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.row.SingleCellFullRow;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfoBuilder;

import java.util.List;

import org.w3c.dom.Node;

public class FullPVRowInfoBuilder implements IPVRowInfoBuilder
{
    @Override
    public IPVRowInfo createRow(Node rowNode, Callback callback)
    {
        String rowID = PVModelInfoContributorFactory.getRowID(rowNode);

        final String label = XMLUtil.getRequiredAttributeValue(rowNode, BuiltInPVInfoRegistry.ATTR_LABEL);

        List<IPVCellInfo> cellInfoList = callback.loadCells(rowNode, 1);

        // Only index 0 is used. An empty list makes get throw IndexOutOfBoundsException here, and
        // any further cells are listed but never drawn.
        final IPVCellInfo cellInfo = cellInfoList.get(0);

        return new PVRowInfo(rowID) {

            @Override
            public List<IPVCellInfo> getCellInfoList() {
                return cellInfoList;
            }

            @Override
            public void createRow(IPVContext context) {
                SingleCellFullRow.create(context.getParent(), label, cellInfo.createShellCell(context));
            }

            @Override
            public String getLabel() {
                return label;
            }
        };

    }
}
