/*
 * Reads a number-spinner cell description from an XML node and returns cell info that later builds
 * a NumberSpinnerCell bound to one component property. Every attribute is parsed once, when the
 * node is read, and is captured by the anonymous PVCellInfo, so each cell it creates reuses the
 * same default, digits, increment and bounds. Checking runs in two phases: validate checks the
 * property ID, then postValidate checks that property's info through SimpleNumberValueResolver.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.NumberSpinnerCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.SimpleNumberValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import org.w3c.dom.Node;

public class NumberSpinnerPVCellInfoBuilder implements IPVCellInfoBuilder {
	@Override
	public IPVCellInfo createCell(Node cellNode) {
		// The property ID, default value, digits and increment are read as required attributes;
		// text that does not parse as a number makes Double.parseDouble or Integer.parseInt throw
		// NumberFormatException.
		final String propertyID = XMLUtil.getRequiredAttributeValue(
				cellNode, BuiltInPVInfoRegistry.ATTR_PROPERTY_ID);
		
		// Default value
		final double defaultValue = Double.parseDouble(XMLUtil.getRequiredAttributeValue(
				cellNode, BuiltInPVInfoRegistry.ATTR_DEFAULT_VALUE));
		
		// Digits
		final int digits = Integer.parseInt(XMLUtil.getRequiredAttributeValue(
				cellNode, BuiltInPVInfoRegistry.ATTR_DIGITS));
		
		// Increment value
		final double increment = Double.parseDouble(XMLUtil.getRequiredAttributeValue(
				cellNode, BuiltInPVInfoRegistry.ATTR_INCREMENT));
		
		// Validated value
		String minValueString = XMLUtil.getAttributeValue(
				cellNode, BuiltInPVInfoRegistry.ATTR_MIN_VALUE);
		// An absent minimum falls back to -Double.MAX_VALUE, the most negative finite double, so a
		// node with only a maximum of 10 gives the range -1.79e308 to 10.
		final double minValue = 
				minValueString != null ? Double.parseDouble(minValueString) : -Double.MAX_VALUE;
		
		String maxValueString = XMLUtil.getAttributeValue(
				cellNode, BuiltInPVInfoRegistry.ATTR_MAX_VALUE);
		final double maxValue = 
				maxValueString != null ? Double.parseDouble(maxValueString) : Double.MAX_VALUE;  
		
		// The anonymous subclass closes over the parsed locals instead of storing fields.
		return new PVCellInfo(cellNode, propertyID) {
			@Override
			public boolean validate(IPVValidatorContext context) {
				return context.validatePropertyID(propertyID);
			}

			@Override
			public boolean postValidate(IPVPostValidatorContext context) {
				return SimpleNumberValueResolver.validatePropertyInfo(context.getPropertyInfo(propertyID));
			}
			
			@Override
			public ICell createCell(IPVContext context) {
				IComponent component = context.getComponent();
				// The property is looked up from each context's component, so one info object
				// serves whichever component the view shows, with a fresh resolver per cell.
				IProperty property = component.getPropertyFor(propertyID);

				return new NumberSpinnerCell(
						new SimpleNumberValueResolver(property, defaultValue),
						digits,
						increment,
						minValue,
						maxValue);
			}
		};
	}
}
