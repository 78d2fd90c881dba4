/*
 * Builds cell info for a localized text field bound to a string property. The required default is
 * wrapped once in a StringHolder of kind STRING, and the optional multi-line flag is resolved to a
 * plain boolean. Both are captured for createCell, which builds a LocalizedTextCell over a
 * LocalizedStringHolderValueResolver for the context component's property. postValidate accepts
 * the property only if its info passes SimpleStringValueResolver's check for
 * SimpleValueKind.STRING.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.model.StringHolder;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.LocalizedTextCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.LocalizedStringHolderValueResolver;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.SimpleStringValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import org.w3c.dom.Node;

public class LocalizedStringTextFieldPVCellInfoBuilder implements IPVCellInfoBuilder
{
    @Override
    public IPVCellInfo createCell(Node cellNode)
    {
        final String propertyID = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_PROPERTY_ID);
        final String defaultString = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_DEFAULT_VALUE);
        // The same StringHolder instance is handed to every resolver this cell info creates.
        final StringHolder defaultValue = new StringHolder(StringHolder.Kind.STRING, defaultString);

        // Boolean.TRUE.equals yields false for a null or FALSE result, so the field is single-line
        // unless the attribute parses to true.
        final boolean multiLine = Boolean.TRUE.equals(XMLUtil.parseBoolean(XMLUtil.getAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_MULTI_LINE)));

        return new PVCellInfo(cellNode, propertyID) {

            @Override
            public boolean validate(IPVValidatorContext context) {
                return context.validatePropertyID(propertyID);
            }

            @Override
            public boolean postValidate(IPVPostValidatorContext context) {

                return SimpleStringValueResolver.validatePropertyInfo(context.getPropertyInfo(propertyID),
                        SimpleValueKind.STRING);
            }

            @Override
            public ICell createCell(IPVContext context) {
                IComponent component = context.getComponent();
                IProperty property = component.getPropertyFor(propertyID);

                return new LocalizedTextCell(new LocalizedStringHolderValueResolver(property, defaultValue), multiLine);
            }
        };
   }
}
