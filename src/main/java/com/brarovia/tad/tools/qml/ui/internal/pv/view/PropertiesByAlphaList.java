/*
 * Alphabetical property list panel. For the selected component it looks up the IPVInfo adapter and
 * lets it build rows, using a context that reports no category display. When the row builder asks
 * for rows of a property, the context records that property's flags. If the property's value holds
 * a component, the context asks that component's IPVInfo to add its rows to the same list with an
 * inlined context, so nested properties appear in one flat list.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.view;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVInfo;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Property view to render properties by alphabetical order.
 */
final class PropertiesByAlphaList
	extends
		AbstractList
	implements
		IModelListener {

	PropertiesByAlphaList(
		final Composite parent,
		final PropertiesViewPart propertiesViewPart,
		final IQMLModelContext context
	) {
		super( parent, propertiesViewPart, context );
	}

	@Override
	protected void populateListing(
		final IComponent component,
		final boolean inlined,
		final List<IFlag> refreshFlagList
	) {
		// Null when there is no single selection; the panel stays empty.
		if ( component == null ) {
			return;
		}

		final IPVInfo pvInfo = (IPVInfo)component.getComponentInfo()
			.adapt( IPVInfo.class );
		// A component type without an IPVInfo adapter shows no rows.
		if ( pvInfo == null ) {
			return;
		}

		// Each call gets a new context bound to this component, sharing the caller's flag list.
		pvInfo.createRowList( new PropertiesByAlphaListPVContext( refreshFlagList,
			inlined, component ) );
	}

	private final class PropertiesByAlphaListPVContext
		extends
			AbstractListPVContext {

		PropertiesByAlphaListPVContext(
			final List<IFlag> refreshFlagList,
			final boolean inlined,
			final IComponent component
		) {
			// Rows are created directly in this panel.
			super( /* parent */PropertiesByAlphaList.this, refreshFlagList,
				inlined, component );
		}

		@Override
		public boolean isDisplayByCategory() {
			// Rows are listed without category headers.
			return false;
		}

		@Override
		public boolean isContentByProperty() {
			return true;
		}

		/**
		 * Inline gather rows if applicable for the given property if the
		 * property is a component value.
		 * 
		 * @param propertyID
		 */
		@Override
		public void requestGatheringRowInfoToRenderAlpha(
			final List<IPVContext.RowInfoContextPair> list,
			final String propertyID ) {
			// Add dependency.
			final IProperty property = component.getPropertyFor( propertyID );
			refreshFlagList.add( property.getDirectFlag() );
			// The hierarchy flag is recorded too, so changes below this property also rebuild the
			// panel.
			refreshFlagList.add( property.getHierarchyFlag() );

			// Inline properties.
			final IValue value = property.getValue();
			// Only component values are expanded here; other values add no rows.
			if ( value instanceof IComponentValue ) {
				final IComponent inlinedComponent = ((IComponentValue)value)
					.getComponent();

				if ( inlinedComponent != null ) {
					final IPVInfo pvInfo = (IPVInfo)inlinedComponent
						.getComponentInfo()
						.adapt( IPVInfo.class );
					// A type without IPVInfo has no rows to add.
					if ( pvInfo == null ) {
						return;
					}
					// The nested context is also of this type, so deeper component values are
					// gathered into the same list in turn.
					pvInfo.gatherRowInfoToRenderAlpha(
						new PropertiesByAlphaListPVContext( refreshFlagList,
							/* inlined */true, inlinedComponent ),
						list );
				}
			}
		}

	}
}
