/*
 * Categorised property list panel. Like the alphabetical list, it builds rows through the selected
 * component's IPVInfo. Its context reports category display and keeps each section's expanded
 * state in the view part's state. Toggling a section stores the new state and calls updateContent,
 * which rebuilds the whole panel so the headers and rows match it.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.view;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVInfo;
import com.brarovia.tad.tools.qml.ui.pv.PVCategory;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

final class PropertiesByCategoryList
	extends
		AbstractList
	implements
		IModelListener {

	PropertiesByCategoryList(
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

		pvInfo.createRowList( new PropertiesByCategoryListPVContext( refreshFlagList,
			inlined, component ) );
	}

	private final class PropertiesByCategoryListPVContext
		extends
			AbstractListPVContext {

		PropertiesByCategoryListPVContext(
			final List<IFlag> refreshFlagList,
			final boolean inlined,
			final IComponent component
		) {
			super( /* parent */PropertiesByCategoryList.this, refreshFlagList,
				inlined, component );
		}

		@Override
		public boolean isSectionExpanded( final PVCategory category ) {
			// Read from the view part's state, so the expanded state of a category is shared by
			// each component shown in this view.
			return propertiesViewPart.getState().isSectionExpanded( category );
		}

		@Override
		public void setSectionExpanded( final PVCategory category,
			final boolean expanded ) {
			propertiesViewPart.getState().setSectionExpanded( category,
				expanded );
			// Rebuilds the panel under read access, so the section headers are created again with
			// the stored state.
			updateContent();
		}

		@Override
		public boolean isDisplayByCategory() {
			// Rows are grouped under category headers.
			return true;
		}

		@Override
		public boolean isContentByProperty() {
			return true;
		}

		/**
		 * Should not be called at any time.
		 */
		@Override
		public void requestGatheringRowInfoToRenderAlpha(
			final List<IPVContext.RowInfoContextPair> list,
			final String propertyID ) {
			// Alphabetical gathering does not apply to category display; any call is reported as
			// an error.
			throw QMLUIPlugin.error( "Should not be called at any time" ); // i18n
		}

	}
}
