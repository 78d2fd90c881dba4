/*
 * Builds cell info for a placeholder cell bound to one component property, named by the required
 * property ID attribute. Validation checks only that the validator context accepts the property
 * ID, and post-validation always passes. createCell looks the property up on the context's
 * component and wraps it in a DummyValueResolver for a DummyCell.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.DummyCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.DummyValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import org.w3c.dom.Node;

public class DummyPVCellInfoBuilder implements IPVCellInfoBuilder
{
    @Override
    public IPVCellInfo createCell(Node cellNode)
    {
        final String propertyID = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_PROPERTY_ID);

        return new PVCellInfo(cellNode, propertyID) {

            @Override
            public boolean validate(IPVValidatorContext context) {
                return context.validatePropertyID(propertyID);
            }

            @Override
            public boolean postValidate(IPVPostValidatorContext context) {
                return true;
            }

            @Override
            public ICell createCell(IPVContext context) {
                IComponent component = context.getComponent();
                // The lookup happens on each call, against whichever component the given context
                // carries, rather than once at build time.
                IProperty property = component.getPropertyFor(propertyID);

                return new DummyCell(new DummyValueResolver(property));
            }
        };
   }
}
