/*
 * Provides a cell that edits a string property together with a flag saying whether it is a
 * localized string, using a text field and a Localize checkbox. Any edit to either control
 * rebuilds a StringHolder from both controls and writes it through the resolver. modelChanged goes
 * the other way: it reads the StringHolder and updates the text and the checkbox, each with its
 * own listener detached so the update is not written back. The multiLine setting only changes the
 * style of the text field.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.core.model.StringHolder;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.ILocalizedStringValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * The resolver holds both the text and its kind, so each write from this cell carries both.
 */
public final class LocalizedTextCell implements ICell
{
    private final boolean multiLine;

    private final ILocalizedStringValueResolver resolver;

    public LocalizedTextCell(final ILocalizedStringValueResolver resolver, boolean multiLine)
    {
        this.resolver = resolver;
        this.multiLine = multiLine;
    }

    @Override
    public IShellValueResolver getValueResolver()
	{
		return resolver;
	}

    @Override
    public Control createEditor(Composite parent)
    {
        return new Editor(parent).getControl();
    }

    private class Editor implements IModelListener, DisposeListener,
            ModifyListener, SelectionListener
    {
        private final Composite parent;
        private final Text text;
        private final Button localizeBtn;
        private final ModelNotifier notifier;

        /**
         * Create the contents of the control
         * 
         * @param parent
         */
        public Editor(Composite parent)
        {
            this.parent = new Composite(parent, SWT.NONE);
            // GridLayout keeps its default single column, so the checkbox sits below the text
            // field.
            GridLayout layout = new GridLayout();
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            layout.horizontalSpacing= 3;

            this.parent.setLayout(layout);

            this.text = new Text(this.parent, SWT.BORDER
                    | (LocalizedTextCell.this.multiLine ? SWT.MULTI : 0));
            this.text.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
            // The dispose listener sits on the text field, so disposing that field unregisters the
            // editor from the context.
            this.text.addDisposeListener(this);
            this.text.addModifyListener(this);

            this.localizeBtn = new Button(this.parent, SWT.CHECK);
            
            this.localizeBtn.setText("Localize");
            this.localizeBtn.addSelectionListener(this);

            this.notifier = ModelNotifier.createFor(this.text);
            
            // Loads the initial text and checkbox state from the model; it runs last because it
            // uses both controls and the notifier.
            modelChanged(null);
        }

        public Control getControl()
        {
            return this.parent;
        }

        public void widgetDisposed(DisposeEvent e)
        {
            LocalizedTextCell.this.resolver.getContext().removeListener(this);
        }

        // ModelListener stuff
        @Override
        public ModelNotifier getModelNotifier()
        {
            return this.notifier;
        }

        @Override
        public void modelChanged(IModelChangeEvent event)
        {
            IQMLModelContext context = LocalizedTextCell.this.resolver.getContext();

            Object fl = context.startFlagLogger();
            
            // An unrecoverable error in the context disables both controls.
            boolean enable = !context.hasAnyUnrecoverableError();
            this.text.setEnabled(enable);
            this.localizeBtn.setEnabled(enable);
            
            StringHolder value = LocalizedTextCell.this.resolver.readValue();
            String valueString = value.getValueString();
            // The text is replaced only when it differs, and the modify listener is detached
            // meanwhile, so the model-driven update does not call onEdit.
            if (!TypeUtil.equals(valueString, this.text.getText()))
            {
                this.text.removeModifyListener(LocalizedTextCell.Editor.this);
                this.text.setText(valueString);
                this.text.addModifyListener(LocalizedTextCell.Editor.this);
            }
            
            // The checkbox is ticked only for LOCALIZED_STRING; its selection listener is likewise
            // detached while the box is changed.
            boolean newSelection = value.getKind() == StringHolder.Kind.LOCALIZED_STRING;
            if (newSelection != this.localizeBtn.getSelection())
            {
                this.localizeBtn.removeSelectionListener(LocalizedTextCell.Editor.this);
                this.localizeBtn.setSelection(newSelection);
                this.localizeBtn.addSelectionListener(LocalizedTextCell.Editor.this);
            }
            
            // The flags gathered while reading are handed to setListener with this editor.
            context.setListener(this, context.stopFlagLogger(fl));
        }

        @Override
        public void modifyText(ModifyEvent e)
        {
            onEdit();
        }

        @Override
        public void widgetSelected(SelectionEvent e)
        {
            onEdit();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e)
        {
            // No-op
        }

        /**
         * Both controls are read on each edit. With the box unticked, typing "Hi" writes a STRING
         * holding "Hi"; ticking the box then writes a LOCALIZED_STRING holding "Hi".
         */
        private void onEdit()
        {
            StringHolder.Kind kind = this.localizeBtn.getSelection() ? StringHolder.Kind.LOCALIZED_STRING
                    : StringHolder.Kind.STRING;
            StringHolder sh = new StringHolder(kind, this.text.getText());
            LocalizedTextCell.this.resolver.writeValue(sh);
        }
    }
}
