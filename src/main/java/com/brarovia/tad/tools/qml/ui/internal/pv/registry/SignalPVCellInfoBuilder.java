/*
 * Builds cell infos for a signal named by the cell element's required signal id. Validation checks
 * that the signal exists on the component info, and post-validation always passes. Each created
 * cell wraps the context component's signal in a SimpleSignalValueResolver.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.ISignal;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.SignalCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.SimpleSignalValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;

import org.w3c.dom.Node;

public class SignalPVCellInfoBuilder implements IPVCellInfoBuilder
{
	// implementation: IPVCellInfoBuilder
	public IPVCellInfo createCell(Node cellNode)
	{
		final String signalID = XMLUtil.getRequiredAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_SIGNAL_ID);

		return new PVCellInfo(cellNode, signalID)
		{
			@Override
			public boolean validate(IPVValidatorContext context)
			{
				// Signal validation has no side effects, so several cells may name the same
				// signal.
				return context.validateSignalID(signalID);
			}

			@Override
			public boolean postValidate(IPVPostValidatorContext context)
			{
				return true;
			}

			@Override
			protected ICell createCell(IPVContext context)
			{
				IComponent component = context.getComponent();
				// The signal is resolved from the context's component each time a cell is created.
				ISignal signal = component.getSignalFor(signalID);
				return new SignalCell(new SimpleSignalValueResolver(signal));
			}
		};
	}
}
