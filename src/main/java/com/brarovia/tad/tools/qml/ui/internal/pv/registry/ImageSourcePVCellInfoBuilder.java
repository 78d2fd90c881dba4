/*
 * Builds cell info for an image source editor cell bound to one property. The property ID and
 * default value are required attributes. validate checks only the ID, and postValidate always
 * succeeds. createCell creates an ImageSourceEditorCell backed by a URL string resolver over the
 * context component's property.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.ImageSourceEditorCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.SimpleStringValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import org.w3c.dom.Node;

public class ImageSourcePVCellInfoBuilder implements IPVCellInfoBuilder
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
                // No property-info check is made, unlike the enum and integer builders, so any
                // property that passes validate is accepted.
                return true;
            }

            @Override
            public ICell createCell(IPVContext context) {
                IComponent component = context.getComponent();
                IProperty property = component.getPropertyFor(propertyID);
                // The default value goes to SimpleStringValueResolver.createForURL as given. A new
                // resolver and cell are built for every context.
                return new ImageSourceEditorCell(SimpleStringValueResolver.createForURL(property, defaultValue));
            }
        };
   }
}
