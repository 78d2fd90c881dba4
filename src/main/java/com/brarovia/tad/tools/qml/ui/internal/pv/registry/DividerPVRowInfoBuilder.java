/*
 * Builds the row info for a labelled divider from an XML row element. The row ID and label are
 * read once when the builder runs, and the returned row info adds a divider only when the view is
 * grouped by category.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.row.DividerRow;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfoBuilder;

import java.util.List;

import org.w3c.dom.Node;

public class DividerPVRowInfoBuilder implements IPVRowInfoBuilder
{
    @Override
    public IPVRowInfo createRow(Node rowNode, Callback callback)
    {
        String rowID = PVModelInfoContributorFactory.getRowID(rowNode);

        final String label = XMLUtil.getAttributeValue(rowNode, BuiltInPVInfoRegistry.ATTR_LABEL);

        // Cells are still loaded, with a count of 0, and exposed through getCellInfoList, even
        // though createRow never uses them. Unlike the other row builders, the label is read with
        // the optional-attribute lookup.
        List<IPVCellInfo> cellInfoList = callback.loadCells(rowNode, 0);

        return new PVRowInfo(rowID) {

            @Override
            public void createRow(IPVContext context) {
                if (context.isDisplayByCategory()) {
                    DividerRow.create(context.getParent(), label);
                }
            }

            @Override
            public String getLabel() {
                return label;
            }

            @Override
            public List<IPVCellInfo> getCellInfoList() {
                return cellInfoList;
            }
        };
    }
}
