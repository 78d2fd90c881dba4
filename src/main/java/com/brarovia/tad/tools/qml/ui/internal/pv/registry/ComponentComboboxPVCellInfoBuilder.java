/*
 * Builds the properties-view cell info for a combobox that picks a component for a property. The
 * flags and default value are read from the XML node once at load and captured by the returned
 * info. That info validates the property ID and checks the property info through
 * ComponentChoiceValueResolver. For each context it creates a dynamic ComboboxCell over a new
 * resolver for the component's property.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.ComboboxCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.ComponentChoiceValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import org.w3c.dom.Node;

public class ComponentComboboxPVCellInfoBuilder implements IPVCellInfoBuilder {

   @Override
   public IPVCellInfo createCell(Node cellNode) {
      
      final String propertyID = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_PROPERTY_ID);
      
      // Only a parse result equal to Boolean.FALSE turns this flag off; TRUE or null leaves it on.
      final boolean allowComponentInfo = !Boolean.FALSE.equals(XMLUtil.parseBoolean(
            XMLUtil.getAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_ALLOW_COMPONENT_INFO)));
      
      // References follow the same rule and stay allowed unless the attribute parses to false.
      final boolean allowReference = !Boolean.FALSE.equals(XMLUtil.parseBoolean(
            XMLUtil.getAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_ALLOW_REFERENCE)));
      
      // Unlike propertyID, this attribute is optional, and it is passed to the resolver exactly as
      // read.
      final String defaultValue = XMLUtil.getAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_DEFAULT_VALUE);
      
      return new PVCellInfo(cellNode, propertyID) {

         @Override
         public boolean validate(IPVValidatorContext context) {
            return context.validatePropertyID(propertyID);
         }

         @Override
         public boolean postValidate(IPVPostValidatorContext context) {
            return ComponentChoiceValueResolver.validatePropertyInfo(context.getPropertyInfo(propertyID));
         }
         
         @Override
         protected ICell createCell(IPVContext context) {
            IComponent component = context.getComponent();
            IProperty property = component.getPropertyFor(propertyID);
            return ComboboxCell.createDynamic(new ComponentChoiceValueResolver(property, allowComponentInfo, allowReference, defaultValue));
         }
         
      };      
   }

}
