/*
 * Cell that edits a value chosen from a list through a read-only combo. A static cell reads the
 * choices once when its editor is built, while a dynamic cell reads them again on every model
 * change. choiceList keeps combo index i tied to choice i, so a user selection maps back to a
 * choice and is written through the resolver. An out-of-range index resets the value to its
 * default.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.IChoiceValueResolver;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.IChoiceValueResolver.IChoice;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class ComboboxCell implements ICell {

	// /////////////////////////////////////////////////////////////////////////////
	// Fields
	// /////////////////////////////////////////////////////////////////////////////

	private final IChoiceValueResolver resolver;
	/**
	 * True for createStatic, false for createDynamic.
	 */
	private final boolean staticListing;

	// /////////////////////////////////////////////////////////////////////////////
	// Construction
	// /////////////////////////////////////////////////////////////////////////////

	private ComboboxCell(IChoiceValueResolver resolver, boolean staticListing) {
		this.resolver = resolver;
		this.staticListing = staticListing;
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

		private final Combo combo;
		private final ModelNotifier notifier;

		/**
		 * The current choices in both modes. Combo index i matches element i of this list.
		 */
		private List<IChoice> choiceList;

		// /////////////////////////////////////////////////////////////////////////////
		// Construction
		// /////////////////////////////////////////////////////////////////////////////

		public Editor(Composite parent) {
			combo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
			if (staticListing) {
				// Static choices are filled before the listeners are attached and before the first
				// modelChanged.
				readChoiceList();
			}
			combo.addSelectionListener(this);
			combo.addDisposeListener(this);
			this.notifier = ModelNotifier.createFor(combo);
			// Initial fill; the event parameter is not read.
			modelChanged(null);
		}

		// /////////////////////////////////////////////////////////////////////////////
		// Abstract Cell Implementation
		// /////////////////////////////////////////////////////////////////////////////

		public Control getControl() {
			return combo;
		}

		@Override
		public void widgetDisposed(DisposeEvent event) {
			resolver.getContext().removeListener(this);
		}

		public ModelNotifier getModelNotifier() {
			return notifier;
		}

		@Override
		public void modelChanged(IModelChangeEvent event) {
			IQMLModelContext context = resolver.getContext();
			Object flagLoggerIdentity = context.startFlagLogger();

			// Disabled while the context reports an unrecoverable error.
			combo.setEnabled(!context.hasAnyUnrecoverableError());
			// The listener is detached so refilling the items and setting the text from the model
			// do not reach widgetSelected.
			combo.removeSelectionListener(this);
			if (!staticListing) {
				readChoiceList();
			}
			// On a read-only combo, setText selects the item whose text matches the current
			// value's display name.
			combo.setText(resolver.readValue().getDisplayName());
			combo.addSelectionListener(this);

			// Re-registers this editor with what the flag logger recorded during the reads above.
			context.setListener(this,
					context.stopFlagLogger(flagLoggerIdentity));
		}

		// /////////////////////////////////////////////////////////////////////////////
		// SelectionListener Implementation
		// /////////////////////////////////////////////////////////////////////////////

		@Override
		public void widgetDefaultSelected(SelectionEvent event) {
		}

		@Override
		public void widgetSelected(SelectionEvent event) {
			int index = combo.getSelectionIndex();
			// An index of -1 (no selection) or one beyond the current list resets the value
			// instead of writing. With three choices, index 2 writes the third.
			if (index < 0 || index >= this.choiceList.size()) {
				resolver.resetToDefault();
			} else {
				resolver.writeValue(this.choiceList.get(index));
			}
		}

		private void readChoiceList() {
			// The resolver's list is converted with TypeUtil.immutableList before being stored.
			choiceList = TypeUtil.<IChoice> immutableList(
					resolver.readValueList(), IChoice.class);
			// Old items are dropped so a dynamic refresh never appends to the previous choices.
			combo.removeAll();
			// Items are added in list order, which keeps combo indexes aligned with
			// choiceList.
			for (IChoice choice : choiceList) {
				combo.add(choice.getDisplayName());
			}
		}

	}

	/**
	 * Factory for choices that are read once per editor.
	 */
	public static final ComboboxCell createStatic(IChoiceValueResolver resolver) {
		return new ComboboxCell(resolver, true);
	}

	/**
	 * Factory for choices that are re-read on each model change.
	 */
	public static final ComboboxCell createDynamic(
			IChoiceValueResolver resolver) {
		return new ComboboxCell(resolver, false);
	}

}
