/*
 * Top panel of the properties view. It shows an icon, a type description and an editable ID field
 * for the current selection. On each model change it reads the selected components while a flag
 * logger records the flags read, then re-registers itself with exactly those flags.
 * modelChangedCore turns the selection into display values for none, one or many components. Edits
 * to the ID text are written back to the single selected component inside a write access.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.view;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.core.model.SemanticModelUtils;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class HeaderPanel extends Composite
	implements
		IModelListener,
		ModifyListener {

	private final IQMLModelContext context;
	private final ModelNotifier notifier;

	private final Label imageLbl;
	private final Text idTxt;
	private final Label typeLbl;

	HeaderPanel( final Composite parent, final IQMLModelContext context ) {
		super( parent, 20 );
		this.context = context;

		// Three columns: the icon spans two rows in the first column, the type label fills the
		// rest of row one, and the ID label and text share row two.
		final GridLayout gridLayout = new GridLayout( 3, false );
		this.setLayout( gridLayout );

		imageLbl = new Label( this, SWT.NONE );
		imageLbl.setLayoutData( new GridData( SWT.NONE, SWT.CENTER,
			false, false, 1, 2 ) );
		imageLbl.setImage( QMLUIPlugin
			.getImage( "icons/components/component-unknown-32.png" ) );

		typeLbl = new Label( this, SWT.NONE );
		typeLbl.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true,
			false, 2, 1 ) );

		final Label idLbl = new Label( this, SWT.NONE );
		idLbl.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
		idLbl.setText( "ID" ); // i18n

		idTxt = new Text( this, SWT.BORDER );
		idTxt.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		idTxt.addModifyListener( this );

		this.notifier = ModelNotifier.createFor( this );

		// Without a context the panel shows the empty state and never listens to the model.
		if ( context != null ) {
			context.readAccess( new Runnable() {
				@Override
				public void run() {
					HeaderPanel.this.modelChanged( null );
				}
			} );
		} else {
			modelChangedCore( null );
		}

	}

	/*
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		// Unregisters from the model before the widget goes away, so no change is delivered to a
		// disposed panel.
		if ( context != null ) {
			context.removeListener( this );
		}

		super.dispose();
	}

	@Override
	public ModelNotifier getModelNotifier() {
		return notifier;
	}

	@Override
	public void modelChanged( final IModelChangeEvent event ) {
		/*
		 * Swap the image and text attached to the title widget based on the
		 * selection type - selection of custom vs. standard component.
		 */

		final Object flagLogger = context.startFlagLogger();

		// Model reads between startFlagLogger and stopFlagLogger are recorded; the flags returned
		// by stopFlagLogger become this panel's dependencies.
		final List<? extends IComponent> selectedComponentList = context.getModel()
			.getSelectedComponentList();

		modelChangedCore( selectedComponentList );

		context.setListener( this, context.stopFlagLogger( flagLogger ) );
	}

	private void modelChangedCore( final List<? extends IComponent> selectedComponentList ) {
		final int numSelectedComponents;
		Image image;
		String typeStr;
		String idValueStr;
		boolean idEnabled;
		// A null list is treated the same as an empty selection.
		numSelectedComponents = selectedComponentList != null ? selectedComponentList.size()
			: 0;

		// No selection: unknown icon, an empty disabled ID field.
		if ( numSelectedComponents == 0 ) {
			image = QMLUIPlugin.getImage( "icons/components/component-unknown-32.png" );
			typeStr = "No components selected"; // i18n
			idValueStr = null;
			idEnabled = false;
		} else if ( numSelectedComponents == 1 ) {
			final IComponent component = selectedComponentList.get( 0 );
			typeStr = resolveDisplayName( component );
			image = component.getComponentInfo()
				.getDisplayIconDesc()
				.getMediumImage();
			idValueStr = component.getInstanceID();
			idEnabled = true;
		} else {
			// Several selected: three components of type Rectangle show "Rectangle (3 selected)",
			// while a Rectangle and a Text show "2 components selected" with the unknown icon.
			final IComponent firstComponent = selectedComponentList.get( 0 );

			typeStr = resolveDisplayName( firstComponent );
			for ( final IComponent component : selectedComponentList ) {
				// The loop also compares the first component with itself, which always matches.
				if ( !resolveDisplayName( component ).equals( typeStr ) ) {
					typeStr = null;
					break;
				}
			}

			if ( typeStr == null ) {
				typeStr = selectedComponentList.size() + " components selected"; // i18n
				image = QMLUIPlugin.getImage( "icons/components/component-unknown-32.png" );
			} else {
				typeStr += " (" + selectedComponentList.size() + " selected)"; // i18n

				image = firstComponent.getComponentInfo()
					.getDisplayIconDesc()
					.getMediumImage();
			}

			// The ID can only be edited when exactly one component is selected.
			idValueStr = null;
			idEnabled = false;
		}

		imageLbl.setImage( image );
		typeLbl.setText( typeStr );

		// The listener is detached so that setting the text programmatically does not call
		// modifyText and write back to the model.
		idTxt.removeModifyListener( this );

		if ( idValueStr == null ) {
			idValueStr = "";
		}
		// Skips setText when the field already shows the value, for example after the user's own
		// edit was stored.
		if ( !idValueStr.equals( idTxt.getText() ) ) {
			idTxt.setText( idValueStr );
		}

		// Enabled only with a context, no unrecoverable model error, and a single selection.
		idTxt.setEnabled( context != null
			&& !context.hasAnyUnrecoverableError()
			&& idEnabled );

		idTxt.addModifyListener( this );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
	 */
	@Override
	public void modifyText( final ModifyEvent e ) {
		// The text is read before the write access runs.
		final String id = idTxt.getText();

		context.writeAccess( "Set Component ID", new Runnable() {
			@Override
			public void run() {
				final List<? extends IComponent> selectedComponentList = context.getModel()
					.getSelectedComponentList();

				// The selection is checked again inside the write access; with any other count the
				// edit is dropped.
				if ( selectedComponentList.size() == 1 ) {
					final IComponent component = selectedComponentList.get( 0 );

					// Empty text clears the ID; a non-empty ID that is not valid is ignored, so
					// the model keeps its old ID while the field shows the typed text.
					if ( TypeUtil.isEmptyOrNull( id ) ) {
						component.setInstanceID( null );
					} else if ( SemanticModelUtils.isValidInstanceID( id ) ) {
						component.setInstanceID( id );
					}
				}
			}
		} );
	}

	/**
	 * Custom components show their custom name; others show the display name from their component
	 * info.
	 */
	private static String resolveDisplayName( final IComponent component ) {
		return component.isCustomComponent()
			? component.getCustomName()
			: component.getComponentInfo().getDisplayDesc().getDisplayName();
	}
}
