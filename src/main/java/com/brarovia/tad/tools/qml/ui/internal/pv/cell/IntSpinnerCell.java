/*
 * Provides a cell that edits an integer property through an SWT Spinner bounded by the configured
 * minimum, maximum and step. The Editor writes each text modification of the spinner to the
 * resolver, clamped to the bounds. modelChanged copies the resolver's value into the spinner with
 * the modify listener detached so the update is not written back. Disposing the spinner removes
 * the editor from the context's listeners.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.IIntValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

/**
 * Basic Spinner editor.
 * 
 * 
 */
public final class IntSpinnerCell implements ICell
{
    /**
     * These bounds apply both to the spinner's range and to each value written to the resolver.
     */
    private final int minValue;
    private final int maxValue;
    private final int increment;
    private final IIntValueResolver resolver;

    public IntSpinnerCell(final IIntValueResolver resolver, final int increment, final int minValue,
            final int maxValue)
    {
        this.resolver = resolver;
        this.increment = increment;
        this.minValue = minValue;
        this.maxValue = maxValue;

    }
    
    @Override
    public IShellValueResolver getValueResolver()
	{
		return resolver;
	}

    @Override
    public Control createEditor(Composite parent)
    {
        // A fresh Editor is made per call, and the returned control is the spinner itself.
        return new Editor(parent).getControl();
    }

    
    private class Editor implements IModelListener, DisposeListener, ModifyListener
    {
        private final Spinner spinner;

        private final ModelNotifier notifier;

        public Editor(final Composite parent)
        {
            this.spinner = new Spinner(parent, SWT.BORDER);
            // Zero digits makes the spinner show and step whole numbers only.
            this.spinner.setDigits(0);
            this.spinner.setMinimum(minValue);
            this.spinner.setMaximum(maxValue);
            // Set again: a minimum above the spinner's first maximum of 100 is ignored until the
            // maximum is raised.
            this.spinner.setMinimum(minValue);
            this.spinner.setIncrement(increment);

            this.spinner.addModifyListener(this);
            this.spinner.addDisposeListener(this);
            this.notifier = ModelNotifier.createFor(this.spinner);

            modelChanged(null);
        }

        public Control getControl()
        {
            return this.spinner;
        }

        public void widgetDisposed(DisposeEvent e)
        {
            IntSpinnerCell.this.resolver.getContext().removeListener(this);
        }

        // ModelListener stuff
        public ModelNotifier getModelNotifier()
        {
            return this.notifier;
        }

        public void modelChanged(IModelChangeEvent event)
        {

            IQMLModelContext context = IntSpinnerCell.this.resolver.getContext();
            
            // The flags gathered while reading the error state and the value are handed to
            // setListener with this editor.
            Object fl = context.startFlagLogger();
            
            this.spinner.setEnabled(!context.hasAnyUnrecoverableError());

            int value = IntSpinnerCell.this.resolver.readValue();

            // Only a differing value is set, and the modify listener is detached while it is, so a
            // model-driven update does not reach modifyText and write back.
            if (value != this.spinner.getSelection())
            {
                this.spinner.removeModifyListener(IntSpinnerCell.Editor.this);
                this.spinner.setSelection(value);
                this.spinner.addModifyListener(IntSpinnerCell.Editor.this);
            }
            
            context.setListener(this, context.stopFlagLogger(fl));

        }

        @Override
        public void modifyText(ModifyEvent e)
        {
            int value = this.spinner.getSelection();
            // Clamps before writing; with bounds 0 to 10, a selection of 12 would be written as
            // 10.
            if (value < minValue)
                value = minValue;
            if (value > maxValue)
                value = maxValue;
            IntSpinnerCell.this.resolver.writeValue(value);

        }

    }
}
