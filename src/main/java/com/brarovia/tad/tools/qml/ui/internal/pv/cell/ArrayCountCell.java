/*
 * Read-only cell that shows an array's element count as a clickable label. Clicking it asks the
 * resolver, under the context's read access, to select the value in the text viewer. The label
 * text is the given message formatted with the count, refreshed on each model change the editor is
 * registered for.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.IArrayCountValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import java.text.MessageFormat;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public final class ArrayCountCell implements ICell {

	// /////////////////////////////////////////////////////////////////////////////
	// Fields
	// /////////////////////////////////////////////////////////////////////////////

	private final IArrayCountValueResolver resolver;
	/**
	 * MessageFormat pattern that receives the count as argument {0}.
	 */
	private final String message;

	// /////////////////////////////////////////////////////////////////////////////
	// Construction
	// /////////////////////////////////////////////////////////////////////////////

	public ArrayCountCell(IArrayCountValueResolver resolver, String message) {
		this.resolver = resolver;
		this.message = message;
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

	private class Editor implements IModelListener, DisposeListener {

		// /////////////////////////////////////////////////////////////////////////////
		// Fields
		// /////////////////////////////////////////////////////////////////////////////

		private final Label hyperlink;
		private final ModelNotifier notifier;

		// /////////////////////////////////////////////////////////////////////////////
		// Construction
		// /////////////////////////////////////////////////////////////////////////////

		public Editor(Composite parent) {
			hyperlink = CellUtil.createHyperlink(parent);
			hyperlink.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					resolver.getContext().readAccess(new Runnable() {
						@Override
						public void run() {
							resolver.selectValueInTextViewer();
						}
					});
				}
			});
			// Unregisters from the context when the label is disposed.
			hyperlink.addDisposeListener(this);
			this.notifier = ModelNotifier.createFor(hyperlink);
			// Fills the label once at creation; the null event is never read by modelChanged.
			modelChanged(null);
		}

		// /////////////////////////////////////////////////////////////////////////////
		// Abstract Cell Implementation
		// /////////////////////////////////////////////////////////////////////////////

		public Control getControl() {
			return hyperlink;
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
			// The count is read between startFlagLogger and stopFlagLogger, and the logger's
			// result is passed to setListener with this editor, so the registration is renewed on
			// every refresh.
			Object flagLoggerIdentity = context.startFlagLogger();
			int arrayCount = resolver.readArrayCount();
			// For message "{0} items" and a count of 3 the label reads "3 items". MessageFormat
			// applies the locale's number format, so 1234 may show as "1,234".
			hyperlink.setText(MessageFormat.format(message, arrayCount));
			context.setListener(this,
					context.stopFlagLogger(flagLoggerIdentity));
		}

	}

}
