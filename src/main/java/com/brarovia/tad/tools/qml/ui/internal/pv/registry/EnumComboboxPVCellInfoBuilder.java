/*
 * Builds cell info for a fixed-choice combo box bound to an enum-typed property. The required
 * property ID and default value attributes are read once from the XML cell element. validate
 * checks the ID, and postValidate requires the property info to resolve to enum info. createCell
 * wraps the component's property in an EnumChoiceValueResolver and passes it to
 * ComboboxCell.createStatic.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.ComboboxCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.EnumChoiceValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import org.w3c.dom.Node;

public class EnumComboboxPVCellInfoBuilder implements IPVCellInfoBuilder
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
                // A null result means the property info did not resolve to enum info, and the cell
                // fails post-validation.
                return EnumChoiceValueResolver.validatePropertyInfoAndResolveEnumInfo(
                        context.getPropertyInfo(propertyID)) != null;
            }

            @Override
            protected ICell createCell(IPVContext context) {
                IComponent component = context.getComponent();
                IProperty property = component.getPropertyFor(propertyID);
                // The default value string goes to the resolver unchanged and is not matched
                // against the enum's choices here. A new resolver and cell are made for each
                // context.
                return ComboboxCell.createStatic(new EnumChoiceValueResolver(property, defaultValue));
            }
        };
   }
}
