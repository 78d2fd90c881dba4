/*
 * Builds row info for a row that stands for an inline component held in one property, rather than
 * for a fixed set of cells. It reads only the row ID and the required property ID. The row carries
 * no cells and uses the property ID as its label. It forwards both row creation and the gathering
 * of rows to render to the context, keyed by that property ID.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * This row is a dynamic row and handles an inline component.
 */
public class InlinePVRowInfoBuilder implements IPVRowInfoBuilder
{
    @Override
    public IPVRowInfo createRow(Node rowNode, Callback callback)
    {
        String rowID = PVModelInfoContributorFactory.getRowID(rowNode);
        final String propertyID = XMLUtil.getRequiredAttributeValue(rowNode, BuiltInPVInfoRegistry.ATTR_PROPERTY_ID);

        return new PVRowInfo(rowID) {

            @Override
            public boolean validate(IPVValidatorContext context) {
                // An unknown property ID fails at once, before the base validation runs.
                if (!context.existsPropertyID(propertyID)) {
                    return false;
                }
                return super.validate(context);
            }

            @Override
            public List<IPVCellInfo> getCellInfoList() {
                // The list is empty because the row's content comes from the inline component's
                // own properties, which createRow requests.
                return Collections.emptyList();
            }

            @Override
            public void createRow(IPVContext context) {
                context.requestInlineComponentProperties(propertyID);
            }

            @Override
            public String getLabel() {
                return propertyID;
            }

            @Override
            public void gatherRowInfoToRenderAlpha(IPVContext context,
                    List<IPVContext.RowInfoContextPair> rowInfoToRenderAlphaList) {

                context.requestGatheringRowInfoToRenderAlpha(rowInfoToRenderAlphaList, propertyID);
            }
        };
   }
}
