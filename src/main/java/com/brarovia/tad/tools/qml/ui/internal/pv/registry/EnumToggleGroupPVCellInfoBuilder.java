/*
 * Builds cell info for a toggle-button group bound to an enum-typed property; it matches the combo
 * box builder except for the cell type. Property ID and default value are required attributes read
 * once at build time. validate checks the ID, and postValidate demands resolvable enum info.
 * createCell makes a ToggleGroupCell over an EnumChoiceValueResolver for the context component's
 * property.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.ToggleGroupCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.EnumChoiceValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import org.w3c.dom.Node;

public class EnumToggleGroupPVCellInfoBuilder implements IPVCellInfoBuilder
{
    @Override
    public IPVCellInfo createCell(Node cellNode)
    {
        final String propertyID = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_PROPERTY_ID);
        final String defaultValue = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_DEFAULT_VALUE);

        return new PVCellInfo(cellNode, propertyID) {

            @Override
            public boolean validate(IPVValidatorContext context) {
                return context.validatePropertyID(propertyID);
            }

            @Override
            public boolean postValidate(IPVPostValidatorContext context) {
                // A null result from the resolver's check means no enum info was found for this
                // property's info, so the cell is rejected.
                return EnumChoiceValueResolver.validatePropertyInfoAndResolveEnumInfo(
                        context.getPropertyInfo(propertyID)) != null;
            }

            @Override
            protected ICell createCell(IPVContext context) {
                IComponent component = context.getComponent();
                IProperty property = component.getPropertyFor(propertyID);
                // A new resolver and cell are built on each call, using the default value captured
                // when the builder ran.
                return new ToggleGroupCell(new EnumChoiceValueResolver(property, defaultValue));
            }
        };
   }
}
