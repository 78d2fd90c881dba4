/*
 * Builds cell infos that edit a paint or color property named by the cell element. The editor type
 * given at construction is handed to every editor cell these infos create.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.paint.Paint;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.PaintEditorCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.PaintValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import org.w3c.dom.Node;

public class PaintEditorPVCellInfoBuilder implements IPVCellInfoBuilder
{
	public enum EditorType
	{
		COLOR, PAINT
	}

	private EditorType type;

	public PaintEditorPVCellInfoBuilder(EditorType type)
	{
		this.type = type;
	}

	// implementation: IPVCellInfoBuilder
	public IPVCellInfo createCell(Node cellNode)
	{
		final String propertyID = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_PROPERTY_ID);
		// One default Paint is created per cell info and is shared by every editor cell created
		// from it.
		final Paint defaultValue = new Paint();

		return new PVCellInfo(cellNode, propertyID)
		{
			@Override
			public boolean validate(IPVValidatorContext context)
			{
				// Through the factory's context this consumes the property's entry, so a second
				// cell for the same propertyID on one component fails validation.
				return context.validatePropertyID(propertyID);
			}

			@Override
			public boolean postValidate(IPVPostValidatorContext context)
			{
				// TODO: validate that the IProperty.getType() == PaintType.getInstance()
				return true;
			}

			@Override
			public ICell createCell(IPVContext context)
			{
				// The property is looked up on the context's component at the time the cell is
				// created, not when the cell info is built.
				IComponent component = context.getComponent();
				IProperty property = component.getPropertyFor(propertyID);
				return new PaintEditorCell(PaintValueResolver.create(property, defaultValue), type);
			}
		};
	}
}
