/*
 * Turns an XML row element into row info for a labelled row with two cells. The label and both
 * cell infos are fixed when the builder runs. createRow builds new shell cells from the context on
 * every call and passes them to DoubleCellRow, first cell then second.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.row.DoubleCellRow;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfoBuilder;

import java.util.List;

import org.w3c.dom.Node;

public class DoublePVRowInfoBuilder implements IPVRowInfoBuilder
{
    @Override
    public IPVRowInfo createRow(Node rowNode, Callback callback)
    {
        String rowID = PVModelInfoContributorFactory.getRowID(rowNode);

        final String label = XMLUtil.getRequiredAttributeValue(rowNode, BuiltInPVInfoRegistry.ATTR_LABEL);

        List<IPVCellInfo> cellInfoList = callback.loadCells(rowNode, 2);

        // Relies on loadCells returning at least two entries; with fewer, get throws
        // IndexOutOfBoundsException at build time. Extra entries stay in getCellInfoList but are
        // not drawn.
        final IPVCellInfo cellInfo1 = cellInfoList.get(0);
        final IPVCellInfo cellInfo2 = cellInfoList.get(1);

        return new PVRowInfo(rowID) {

            @Override
            public List<IPVCellInfo> getCellInfoList() {
                return cellInfoList;
            }

            @Override
            public void createRow(IPVContext context) {
                DoubleCellRow.create(
                        context.getParent(),
                        label,
                        cellInfo1.createShellCell(context),
                        cellInfo2.createShellCell(context));
            }

            @Override
            public String getLabel() {
                return label;
            }
        };

    }
}
