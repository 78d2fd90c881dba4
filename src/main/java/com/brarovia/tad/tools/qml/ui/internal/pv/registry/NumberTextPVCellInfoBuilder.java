/*
 * Turns a number-text cell description from an XML node into a NumberTextPVCellInfo, which later
 * builds a NumberTextCell bound to one component property. The named inner class parses the
 * property ID, the required default and the optional bounds in its constructor and keeps them in
 * fields. Like the spinner builder, it checks the property ID in validate and the property's info
 * through SimpleNumberValueResolver in postValidate.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.NumberTextCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.SimpleNumberValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import org.eclipse.swt.SWT;
import org.w3c.dom.Node;

public class NumberTextPVCellInfoBuilder implements IPVCellInfoBuilder {
	/**
	 * A non-static inner class, so each instance also holds a reference to the builder that
	 * created it.
	 */
	public class NumberTextPVCellInfo extends PVCellInfo {
		final String propertyID;

		final String minValueString;
		final String maxValueString;

		final double defaultValue;
		final double minValue;
		final double maxValue;

		protected NumberTextPVCellInfo(Node cellNode) {
			super(cellNode, XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_PROPERTY_ID));
			// The superclass keeps its copy of the ID private, so the subclass reads the attribute
			// again and stores its own for validate, postValidate and createCell.
			this.propertyID = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_PROPERTY_ID);

			// Default value
			this.defaultValue = Double.parseDouble(
				XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_DEFAULT_VALUE));

			// Validated value
			this.minValueString = XMLUtil.getAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_MIN_VALUE);
			// Missing bounds widen to the full finite double range, -Double.MAX_VALUE for the
			// minimum and Double.MAX_VALUE for the maximum.
			this.minValue = minValueString != null ? Double.parseDouble(minValueString) : -Double.MAX_VALUE;
			this.maxValueString = XMLUtil.getAttributeValue(
				cellNode,
				BuiltInPVInfoRegistry.ATTR_MAX_VALUE);
			this.maxValue = maxValueString != null ? Double.parseDouble(maxValueString) : Double.MAX_VALUE;
		}

		@Override
		public boolean validate(IPVValidatorContext context) {
			return context.validatePropertyID(propertyID);
		}

		@Override
		public boolean postValidate(IPVPostValidatorContext context) {
			return SimpleNumberValueResolver.validatePropertyInfo(context.getPropertyInfo(propertyID));
		}

		@Override
		public NumberTextCell createCell(IPVContext context) {
			IComponent component = context.getComponent();
			IProperty property = component.getPropertyFor(propertyID);

			// The cell gets SWT.CENTER | SWT.SINGLE style bits, the fixed value 8, the bounds, and
			// the default value a second time after the resolver.
			return new NumberTextCell(
				new SimpleNumberValueResolver(property, defaultValue),
				SWT.CENTER | SWT.SINGLE,
				8,
				minValue,
				maxValue,
				defaultValue);
		}
	}

	@Override
	public IPVCellInfo createCell(Node cellNode) {
		// Each call parses the node anew into a new info object.
		return new NumberTextPVCellInfo(cellNode);
	}
}
