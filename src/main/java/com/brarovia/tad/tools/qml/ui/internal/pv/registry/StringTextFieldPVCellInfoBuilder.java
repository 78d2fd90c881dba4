/*
 * Turns a descriptor cell node into a cell description for a string property. The property ID,
 * default value and optional multi-line flag are read once, when the node is parsed, and captured
 * by an anonymous PVCellInfo. That object checks the property ID in validate, then in postValidate
 * checks that the resolved property info accepts plain string values. Its createCell then builds a
 * TextCell over a StringHolderValueResolver for the property of the context's component.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.TextCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.SimpleStringValueResolver;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.StringHolderValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import org.w3c.dom.Node;

/**
 * Creates string property text cells based on cell nodes present in the descriptor document.
 */
public class StringTextFieldPVCellInfoBuilder implements IPVCellInfoBuilder {

  @Override
  public IPVCellInfo createCell(Node cellNode) {
    final String propertyID = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_PROPERTY_ID);
    final String defaultValue = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_DEFAULT_VALUE);
    // Comparing against Boolean.TRUE makes a null result from parseBoolean count as false, so the
    // cell stays single-line unless the attribute parses to true.
    final boolean multiLine = Boolean.TRUE.equals(XMLUtil.parseBoolean(XMLUtil.getAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_MULTI_LINE)));

    return new PVCellInfo(cellNode, propertyID) {

      @Override
      public boolean validate(IPVValidatorContext context) {
        return context.validatePropertyID(propertyID);
      }

      @Override
      public boolean postValidate(IPVPostValidatorContext context) {
        // Runs against the resolved property info, which validate did not look at, and rejects
        // properties that SimpleStringValueResolver does not accept for the STRING kind.
        return SimpleStringValueResolver.validatePropertyInfo(context.getPropertyInfo(propertyID), SimpleValueKind.STRING);
      }

      @Override
      public ICell createCell(IPVContext context) {
        IComponent component = context.getComponent();
        // The property is looked up each time a cell is created, using that context's component.
        // The ID, default and multi-line flag are shared by every cell built from this node.
        IProperty property = component.getPropertyFor(propertyID);
        return new TextCell(new StringHolderValueResolver(property, defaultValue), multiLine);
      }
    };
  }
 
}
