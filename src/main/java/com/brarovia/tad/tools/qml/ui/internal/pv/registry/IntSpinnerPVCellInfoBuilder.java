/*
 * Builds cell info for an integer spinner bound to one property. All numeric attributes are parsed
 * once at build time, so a malformed number throws NumberFormatException when the XML is loaded,
 * not when the cell is shown. validate checks the property ID, and postValidate checks the
 * property info with SimpleIntValueResolver. createCell builds an IntSpinnerCell with the parsed
 * default, increment and bounds.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.IntSpinnerCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.SimpleIntValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import org.w3c.dom.Node;

public class IntSpinnerPVCellInfoBuilder implements IPVCellInfoBuilder
{
    @Override
    public IPVCellInfo createCell(Node cellNode)
    {
        final String propertyID = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_PROPERTY_ID);
        final int defaultValue = Integer.parseInt(XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_DEFAULT_VALUE));
        final int increment = Integer.parseInt(XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_INCREMENT));

        // Min and max are optional: an absent attribute leaves the bound at Integer.MIN_VALUE or
        // Integer.MAX_VALUE. For example, minValue set to 0 with no maxValue gives the range 0 to
        // 2147483647.
        final String minValueString = XMLUtil.getAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_MIN_VALUE);
        final int minValue = minValueString != null ? Integer.parseInt(minValueString) : Integer.MIN_VALUE;

        final String maxValueString = XMLUtil.getAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_MAX_VALUE);
        final int maxValue = maxValueString != null ? Integer.parseInt(maxValueString) : Integer.MAX_VALUE;

        return new PVCellInfo(cellNode, propertyID) {

            @Override
            public boolean validate(IPVValidatorContext context) {
                return context.validatePropertyID(propertyID);
            }

            @Override
            public boolean postValidate(IPVPostValidatorContext context) {
                return SimpleIntValueResolver.validatePropertyInfo(context.getPropertyInfo(propertyID));
            }

            @Override
            public ICell createCell(IPVContext context) {
                IComponent component = context.getComponent();
                IProperty property = component.getPropertyFor(propertyID);

                return new IntSpinnerCell(
                        new SimpleIntValueResolver(property, defaultValue),
                        increment,
                        minValue,
                        maxValue);
            }
        };
   }
}
