/*
 * Base for the property list panels. It is a composite that rebuilds its rows from the model's
 * single selected component whenever the model reports a change. Each rebuild disposes the old
 * child controls and lets the subclass add rows through populateListing. Every flag that the rows
 * read is collected into one list, and that list is passed to context.setListener, so the panel is
 * called again when any of those flags changes. The inner context class is the IPVContext handed
 * to row builders. It shares the same flag list and can inline nested component rows by calling
 * back into populateListing.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.view;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IReference;
import com.brarovia.tad.tools.qml.core.model.IReferenceValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.PVCategory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

abstract class AbstractList extends Composite
	implements
		IModelListener {

	protected final PropertiesViewPart propertiesViewPart;
	protected final ModelNotifier notifier;
	protected final IQMLModelContext context;

	AbstractList(
		final Composite parent,
		final PropertiesViewPart propertiesViewPart,
		final IQMLModelContext context
	) {
		super( parent, 20 );
		// Two columns with no margins or spacing, so the rows added by populateListing lay out
		// edge to edge.
		this.setLayout( SWTUtil.createGridLayoutNoMarginNoSpacing( 2, false ) );

		this.propertiesViewPart = propertiesViewPart;
		this.context = context;
		// Assigned before updateContent, so getModelNotifier already returns it during the first
		// rebuild.
		this.notifier = ModelNotifier.createFor( this );
		// Runs during construction: the subclass's populateListing is first called before the
		// subclass constructor body has run.
		updateContent();
	}

	public ModelNotifier getModelNotifier() {
		return notifier;
	}

	@Override
	public void modelChanged( final IModelChangeEvent event ) {
		// A fresh list on each rebuild, so the flags from the previous listing are replaced by the
		// new ones rather than added to them.
		final List<IFlag> refreshFlagList = new ArrayList<IFlag>();
		try {
			// Drawing is suspended while children are disposed and recreated; the finally block
			// turns it back on even if populating throws.
			setRedraw( false );

			disposeChildren();

			// The selection flag is always registered, so a later selection change rebuilds the
			// panel even when nothing is selected now.
			refreshFlagList.add( context.getModel().getSelectionFlag() );
			// The selected component is null unless exactly one is selected; both subclasses then
			// return early, leaving the panel empty.
			populateListing(
				context.getModel().getExactSingleSelectedComponent(),
				false,
				refreshFlagList );

			propertiesViewPart.recalculateScrollContent();

		} finally {
			setRedraw( true );
		}

		// Reached only if the rebuild did not throw; it registers the panel for every flag
		// collected by this rebuild.
		context.setListener( this, refreshFlagList );
	}

	/**
	 * Populate listing of properties for the given {@link IComponent}.
	 *
	 * @param component
	 * @param inlined
	 * @param refreshFlagList
	 */
	protected abstract void populateListing(
		IComponent component,
		boolean inlined,
		List<IFlag> refreshFlagList
	);

	protected void updateContent() {
		// modelChanged reads the model, so it runs inside read access; the null event marks a
		// rebuild that was not triggered by a notification.
		context.readAccess( new Runnable() {
			@Override
			public void run() {
				AbstractList.this.modelChanged( null );
			}
		} );
	}

	protected void disposeChildren() {
		for ( final Control child : this.getChildren() ) {
			child.dispose();
		}
	}

	protected abstract class AbstractListPVContext
		implements
			IPVContext {

		protected final List<IFlag> refreshFlagList;
		protected final boolean inlined;
		protected final IComponent component;
		protected final Composite parent;

		AbstractListPVContext(
			final Composite parent,
			final List<IFlag> refreshFlagList,
			final boolean inlined,
			final IComponent component
		) {
			super();
			this.refreshFlagList = refreshFlagList;
			this.inlined = inlined;
			this.component = component;
			this.parent = parent;
		}

		@Override
		public abstract boolean isDisplayByCategory();

		@Override
		public abstract boolean isContentByProperty();

		@Override
		public Composite getParent() {
			return parent;
		}

		@Override
		public IComponent getComponent() {
			return component;
		}

		@Override
		public boolean isInlined() {
			return inlined;
		}

		@Override
		public String getSearchFilter() {
			// Read from the view part on each call, so rows always see the current search text.
			return propertiesViewPart.getSearchForText();
		}

		/**
		 * Inline render rows if applicable for the given property if the property is a component value.
		 */
		@Override
		public void requestInlineComponentProperties( final String propertyID ) {
			final IProperty property = component.getPropertyFor( propertyID );
			// Registering the property's flag makes reassigning this property rebuild the panel.
			refreshFlagList.add( property.getDirectFlag() );

			final IValue value = property.getValue();
			// A component value is listed in place: its rows are appended to this same panel with
			// inlined set to true.
			if ( value instanceof IComponentValue ) {
				refreshFlagList.add( value.getDirectFlag() );
				populateListing(
					((IComponentValue)value).getComponent(),
					true,
					refreshFlagList
				);
			} else if ( value instanceof IReferenceValue ) {
				// For a reference, the reference flag is recorded too, so retargeting it rebuilds
				// the panel; rows are added only when it resolves to a single component.
				refreshFlagList.add( value.getDirectFlag() );
				final IReference reference = ((IReferenceValue)value).getReference();
				if ( reference != null ) {
					refreshFlagList.add( reference.getReferenceFlag() );
					final IComponent component = reference.getSingleComponentOnly();
					if ( component != null ) {
						populateListing(
							component,
							true,
							refreshFlagList );
					}
				}
			}
		}

		@Override
		public boolean isSectionExpanded( final PVCategory category ) {
			// By default every section is shown expanded, and setSectionExpanded ignores the
			// request.
			return true;
		}

		@Override
		public void setSectionExpanded( final PVCategory category,
			final boolean expanded ) {
			// Override if necessary.
		}

		@Override
		public abstract void requestGatheringRowInfoToRenderAlpha( //
			final List<RowInfoContextPair> list,
			final String propertyID //
		);
	}

}
