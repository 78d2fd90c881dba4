/*
 * Turns a descriptor cell node into a cell description for a URL property. The property ID and
 * default value are read when the node is parsed. The returned PVCellInfo checks the ID in
 * validate, then in postValidate checks that the property info accepts URL simple values. Its
 * createCell builds a TextCell whose resolver comes from SimpleStringValueResolver.createForURL.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.TextCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.SimpleStringValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import org.w3c.dom.Node;

/**
 * Creates url property text cells based on cell nodes present in the descriptor document.
 */
public class URLTextFieldPVCellInfoBuilder implements IPVCellInfoBuilder {

  @Override
  public IPVCellInfo createCell(Node cellNode) {
    final String propertyID = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_PROPERTY_ID);
    final String defaultValue = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_DEFAULT_VALUE);
    
    return new PVCellInfo(cellNode, propertyID) {

      @Override
      public boolean validate(IPVValidatorContext context) {
        return context.validatePropertyID(propertyID);
      }

      @Override
      public boolean postValidate(IPVPostValidatorContext context) {
        return SimpleStringValueResolver.validatePropertyInfo(context.getPropertyInfo(propertyID), SimpleValueKind.URL);
      }

      @Override
      public ICell createCell(IPVContext context) {
        IComponent component = context.getComponent();
        IProperty property = component.getPropertyFor(propertyID);
        // The false argument fixes URL cells to a single line, because no multi-line attribute is
        // read for them.
        return new TextCell(SimpleStringValueResolver.createForURL(property, defaultValue), false);
      }
    };
  }
 
}
