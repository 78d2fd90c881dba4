/*
 * Builds the properties-view cell info for an array-count cell from an XML cell node. The property
 * ID and message are read once, when the node is loaded, and captured by the returned info. That
 * info validates the ID and checks the property's info through SimpleArrayCountValueResolver. On
 * each createCell it looks up the property on the context's component and wraps it in an
 * ArrayCountCell.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.ArrayCountCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.SimpleArrayCountValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import org.w3c.dom.Node;

public class ArrayCountPVCellInfoBuilder implements IPVCellInfoBuilder {

   @Override
   public IPVCellInfo createCell(Node cellNode) {
      
      final String propertyID = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_PROPERTY_ID);
      final String message = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_MESSAGE);
      
      return new PVCellInfo(cellNode, propertyID) {

         @Override
         public boolean validate(IPVValidatorContext context) {
            return context.validatePropertyID(propertyID);
         }

         @Override
         public boolean postValidate(IPVPostValidatorContext context) {
            return SimpleArrayCountValueResolver.validatePropertyInfo(context.getPropertyInfo(propertyID));
         }
         
         @Override
         protected ICell createCell(IPVContext context) {
            IComponent component = context.getComponent();
            // The property is resolved per context, so one info object can serve the components of
            // different contexts.
            IProperty property = component.getPropertyFor(propertyID);
            return new ArrayCountCell(new SimpleArrayCountValueResolver(property), message);
         }
         
      };      
   }

}
