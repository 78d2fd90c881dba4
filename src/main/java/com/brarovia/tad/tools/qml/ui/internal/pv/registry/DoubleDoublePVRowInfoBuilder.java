/*
 * Turns an XML row element into row info for a labelled row holding four cells. The required label
 * and the four cell infos are resolved once at build time and captured by the anonymous PVRowInfo.
 * Each createRow call then builds fresh shell cells for the given context and hands them to
 * DoubleCellDoubleRow in list order.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.row.DoubleCellDoubleRow;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfoBuilder;

import java.util.List;

import org.w3c.dom.Node;

public class DoubleDoublePVRowInfoBuilder implements IPVRowInfoBuilder
{
    @Override
    public IPVRowInfo createRow(Node rowNode, Callback callback)
    {
        String rowID = PVModelInfoContributorFactory.getRowID(rowNode);

        final String label = XMLUtil.getRequiredAttributeValue(rowNode, BuiltInPVInfoRegistry.ATTR_LABEL);

        List<IPVCellInfo> cellInfoList = callback.loadCells(rowNode, 4);

        // The four get calls assume loadCells returned at least four entries. With a shorter list,
        // get throws IndexOutOfBoundsException while the row info is being built, before any row
        // exists. Entries past the fourth stay in getCellInfoList but are not drawn.
        final IPVCellInfo cellInfo1 = cellInfoList.get(0);
        final IPVCellInfo cellInfo2 = cellInfoList.get(1);
        final IPVCellInfo cellInfo3 = cellInfoList.get(2);
        final IPVCellInfo cellInfo4 = cellInfoList.get(3);

        return new PVRowInfo(rowID) {

            @Override
            public List<IPVCellInfo> getCellInfoList() {
                return cellInfoList;
            }

            @Override
            public void createRow(IPVContext context) {
                DoubleCellDoubleRow.create(
                        context.getParent(),
                        label,
                        cellInfo1.createShellCell(context),
                        cellInfo2.createShellCell(context),
                        cellInfo3.createShellCell(context),
                        cellInfo4.createShellCell(context));
            }

            @Override
            public String getLabel() {
                return label;
            }
        };

    }
}
