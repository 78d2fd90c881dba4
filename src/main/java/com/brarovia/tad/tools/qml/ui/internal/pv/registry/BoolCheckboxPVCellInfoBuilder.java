/*
 * Builds the properties-view cell info for a boolean checkbox from an XML cell node. The property
 * ID and the required default value are read once at load. The returned info validates the ID and
 * checks the property info through SimpleBooleanValueResolver. On each createCell it wraps the
 * context component's property in a CheckboxCell.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.CheckboxCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.SimpleBooleanValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import org.w3c.dom.Node;

public class BoolCheckboxPVCellInfoBuilder implements IPVCellInfoBuilder {

   @Override
   public IPVCellInfo createCell(Node cellNode) {
      
      final String propertyID = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_PROPERTY_ID);
      // Parsed once, so every CheckboxCell created from this info gets the same default through
      // its SimpleBooleanValueResolver.
      final boolean defaultValue = XMLUtil.parseBoolean(XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_DEFAULT_VALUE));
      
      return new PVCellInfo(cellNode, propertyID) {

         @Override
         public boolean validate(IPVValidatorContext context) {
            return context.validatePropertyID(propertyID);
         }

         @Override
         public boolean postValidate(IPVPostValidatorContext context) {
            return SimpleBooleanValueResolver.validatePropertyInfo(context.getPropertyInfo(propertyID));
         }
         
         @Override
         protected ICell createCell(IPVContext context) {
            IComponent component = context.getComponent();
            // The property is looked up fresh for each context's component, not cached in the
            // info.
            IProperty property = component.getPropertyFor(propertyID);
            return new CheckboxCell(new SimpleBooleanValueResolver(property, defaultValue));
         }
         
      };      
   }

}
