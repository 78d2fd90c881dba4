/*
 * Provides a cell that edits a decimal property with an SWT Spinner, which holds only integers.
 * Values are scaled by 10 to the power of digits: toSpinnerInt turns a model double into the
 * spinner's integer, and toModelFloat turns the selection back. The Editor writes the scaled-back
 * value, clamped to the bounds, when the selection changes. modelChanged sets the spinner from the
 * model with the selection listener detached so the update is not written back.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.INumberValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

/**
 * Basic Spinner editor.
 * 
 * 
 */
public final class NumberSpinnerCell implements ICell
{
    private final int digits;
    private final double increment;
    private final double minValue;
    private final double maxValue;
    private final INumberValueResolver resolver;
    private final int multiplicator; // 100 for 2 digits

    public NumberSpinnerCell(final INumberValueResolver resolver, final int digits, final double increment,
            final double minValue, final double maxValue)
    {
        this.resolver = resolver;
        this.digits = digits;
        this.increment = increment;
        this.minValue = minValue;
        this.maxValue = maxValue;
        
        // Computed by repeated multiplication, so digits 0 gives 1 and digits 3 gives 1000.
        int m = 1; 
        for (int i = 0; i < digits; i++)
        {
            m *= 10;
        }
        multiplicator = m;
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

    
    private class Editor implements IModelListener, DisposeListener, SelectionListener
    {
        private final Spinner spinner;

        private final ModelNotifier notifier;

        public Editor(final Composite parent)
        {
            this.spinner = new Spinner(parent, SWT.BORDER);
            // The spinner then shows its integer with that many decimal places, which matches the
            // scaling by multiplicator.
            this.spinner.setDigits(digits);
            this.spinner.setMinimum(toSpinnerInt(minValue));
            this.spinner.setMaximum(toSpinnerInt(maxValue));
            // Set again: a minimum above the spinner's first maximum of 100 is ignored until the
            // maximum is raised.
            this.spinner.setMinimum(toSpinnerInt(minValue));
            // The step is scaled too: an increment of 0.5 with digits 1 becomes 5.
            this.spinner.setIncrement(toSpinnerInt(increment));

            this.spinner.addSelectionListener(this);
            this.spinner.addDisposeListener(this);
            this.notifier = ModelNotifier.createFor(this.spinner);

            modelChanged(null);
        }

        public Control getControl()
        {
            return this.spinner;
        }
        
        /**
         * Values that would not fit in an int after scaling are clamped to the largest multiple of
         * multiplicator that does. With multiplicator 100, maxInteger is 21474836, so 1e9 maps to
         * 2147483600, while 1.25 maps to Math.round(125.0) = 125.
         */
        private int toSpinnerInt(double d)
        {
            int maxInteger = Integer.MAX_VALUE / multiplicator;
            if (d > maxInteger) 
                return maxInteger * multiplicator;
            else 
                if (d < -maxInteger)
                    return -maxInteger * multiplicator;
            return (int) Math.round( d * multiplicator);
        }

        private double toModelFloat(int i)
        {
            // Plain division by multiplicator: 125 with multiplicator 100 becomes 1.25.
            return (double) i / multiplicator;
        }

        public void widgetDisposed(DisposeEvent e)
        {
            NumberSpinnerCell.this.resolver.getContext().removeListener(this);
        }

        // ModelListener stuff
        public ModelNotifier getModelNotifier()
        {
            return this.notifier;
        }

        public void modelChanged(IModelChangeEvent event)
        {

            IQMLModelContext context = NumberSpinnerCell.this.resolver.getContext();

            Object fl = context.startFlagLogger();
            
            this.spinner.setEnabled(!context.hasAnyUnrecoverableError());

            double d = NumberSpinnerCell.this.resolver.readValue();
            // The comparison is on scaled integers, so a model change that rounds to the same
            // integer leaves the spinner untouched.
            int i = toSpinnerInt(d);
                
            if (i != this.spinner.getSelection())
            {
                // Detaching the selection listener keeps this model-driven update from calling
                // widgetSelected and writing back.
                this.spinner.removeSelectionListener(NumberSpinnerCell.Editor.this);
                this.spinner.setSelection(i);
                this.spinner.addSelectionListener(NumberSpinnerCell.Editor.this);
            }
            
            context.setListener(this, context.stopFlagLogger(fl));

        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e)
        {
            
        }

        @Override
        public void widgetSelected(SelectionEvent e)
        {
            double d = toModelFloat(this.spinner.getSelection());
            // Do not know if min/max check is needed, just in case 
            if (d < minValue)
                d = minValue;
            if (d > maxValue)
                d = maxValue;
            
            NumberSpinnerCell.this.resolver.writeValue(d);
            
        }

    }
}
