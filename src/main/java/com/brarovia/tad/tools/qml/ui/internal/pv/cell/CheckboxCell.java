/*
 * Cell that edits a boolean value through a check box. The editor reads the value on creation and
 * on each model change it is registered for. It writes the new state back through the resolver
 * whenever the user toggles the box, and it unregisters from the context when the box is disposed.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.IBooleanValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class CheckboxCell implements ICell {

	// /////////////////////////////////////////////////////////////////////////////
	// Fields
	// /////////////////////////////////////////////////////////////////////////////

	private final IBooleanValueResolver resolver;

	// /////////////////////////////////////////////////////////////////////////////
	// Construction
	// /////////////////////////////////////////////////////////////////////////////

	public CheckboxCell(IBooleanValueResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	public IShellValueResolver getValueResolver() {
		return resolver;
	}

	@Override
	public Control createEditor(Composite parent) {
		return new Editor(parent).getControl();
	}

	// /////////////////////////////////////////////////////////////////////////////
	// Editor Implementation
	// /////////////////////////////////////////////////////////////////////////////

	private class Editor implements IModelListener, DisposeListener,
			SelectionListener {

		// /////////////////////////////////////////////////////////////////////////////
		// Fields
		// /////////////////////////////////////////////////////////////////////////////

		private final Button checkBox;
		private final ModelNotifier notifier;

		// /////////////////////////////////////////////////////////////////////////////
		// Construction
		// /////////////////////////////////////////////////////////////////////////////

		public Editor(Composite parent) {
			checkBox = new Button(parent, SWT.CHECK);
			checkBox.addSelectionListener(this);
			checkBox.addDisposeListener(this);
			this.notifier = ModelNotifier.createFor(checkBox);
			// Initial fill; modelChanged does not read the event, so null is fine.
			modelChanged(null);
		}

		// /////////////////////////////////////////////////////////////////////////////
		// Abstract Cell Implementation
		// /////////////////////////////////////////////////////////////////////////////

		public Control getControl() {
			return checkBox;
		}

		@Override
		public void widgetDisposed(DisposeEvent event) {
			// Removes this editor from the context so a disposed box is not updated.
			resolver.getContext().removeListener(this);
		}

		public ModelNotifier getModelNotifier() {
			return notifier;
		}

		@Override
		public void modelChanged(IModelChangeEvent event) {
			IQMLModelContext context = resolver.getContext();
			Object flagLoggerIdentity = context.startFlagLogger();
			// The box is disabled while the context reports an unrecoverable error.
			checkBox.setEnabled(!context.hasAnyUnrecoverableError());
			// The selection listener is detached while the box is set from the model, so the
			// refresh cannot reach widgetSelected and be written back.
			checkBox.removeSelectionListener(this);
			boolean value = resolver.readValue();
			checkBox.setSelection(value);
			checkBox.addSelectionListener(this);
			// The value was read between startFlagLogger and stopFlagLogger, and the logger's
			// result re-registers this editor with the context on each refresh.
			context.setListener(this,
					context.stopFlagLogger(flagLoggerIdentity));
		}

		// /////////////////////////////////////////////////////////////////////////////
		// SelectionListener Implementation
		// /////////////////////////////////////////////////////////////////////////////

		@Override
		public void widgetSelected(SelectionEvent event) {
			// Writes the box's state after the user's click.
			resolver.writeValue(checkBox.getSelection());
		}

		/**
		 * A default selection has no separate meaning for a check box.
		 */
		@Override
		public void widgetDefaultSelected(SelectionEvent event) {
		}

	}

}
