/*
 * Edits one numeric model value through an SWT text field, in an editor built by createEditor.
 * modelChanged fills the field: it shows the resolver's number, with whole values printed without
 * decimals, or, for a block value, shows "Code" in blue with a hand cursor, and a click then
 * selects the value in the text viewer. verifyText filters keystrokes. On Enter or focus loss the
 * text is parsed, clamped to the min and max, and written back through the resolver. lastValue
 * keeps the last number read from the model, so writeChange can skip writes that would change
 * nothing.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.ui.internal.paint.SystemColors;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.INumberValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * Cell used to edit a number. The widget is a text field. When Block 
 * Value, the 'Code' is displayed. The widget is disabled for errors.
 */
public final class NumberTextCell implements ICell
{    
    /**
     * Reads, writes and resets the value, and gives the model context used for read access,
     * listener registration and error checks.
     */
    private final INumberValueResolver resolver;
    private final int style;
    private final int textLimit;
    /**
     * Empty until setToolTip is called, and read only when an editor is built, so a later call
     * does not reach an existing text field.
     */
    private String toolTip = "";
    /**
     * Bounds used by writeChange to clamp parsed numbers; a minValue of zero or more also makes
     * verifyText refuse '-'.
     */
    private final double minValue;    
    private final double maxValue;
    /**
     * Shown when the editor is built and after Set to Default, and compared with the model value
     * to decide whether that menu item is enabled.
     */
    private final double defaultValue;
    /**
     * Replaced on each createEditor call, so only the latest editor is held here.
     */
    private Editor editor;
    /**
     * Last non-block number read in modelChanged; writeChange compares the clamped input with it
     * to choose between writing and just reformatting the text.
     */
    private double lastValue;
    
    /**
     * Constructor
     * 
     * @param resolver Number value resolver.
     * @param style SWT style.
     * @param textLimit Numbers of characters allowed.
     * @param minValue Min value.
     * @param maxValue Max value.
     * @param defaultValue Default value.
     */
    public NumberTextCell( final INumberValueResolver resolver, final int style, final int textLimit,
            final double minValue, final double maxValue, final double defaultValue )
    {
        this.resolver = resolver;
        this.style = style;
        this.textLimit = textLimit;                
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
    }
    
    /**
     * Set the tool-tip text associated with the control.
     * 
     * @param toolTip Tool-tip text.
     */
    public void setToolTip( final String toolTip )
    {
        this.toolTip = toolTip;
    }
    
    /**
     * @see ICell#getValueResolver()
     */
    @Override
    public IShellValueResolver getValueResolver()
    {
        return this.resolver;
    }

    /**
     * @see ICell#createEditor(Composite)
     */
    @Override
    public Control createEditor( final Composite parent )
    {
        this.editor = new Editor( parent );
        
        return this.editor.getControl();
    }
    
    /**
     * Cell editor.
     */
    private class Editor implements IModelListener, DisposeListener, FocusListener, 
    KeyListener, VerifyListener
    {
        private final Text text;
        private final ModelNotifier notifier;
        /**
         * Copied from the resolver in modelChanged and cleared by Set to Default; it decides the
         * "Code" display, the blue text and hand cursor, and whether clicks jump to the text
         * viewer.
         */
        private boolean isBlockValue;        
        private static final String CODE = "Code";
        private MenuItem defaultMenu;
        /**
         * Last text set by code, which writeChange restores when the typed text does not parse.
         */
        private String prevText = "";
                
        /**
         * Constructor
         * 
         * @param parent Parent.
         */
        public Editor( final Composite parent )
        {
            this.text = new Text( parent, style );
            // The default shows first, and the modelChanged call at the end of the constructor
            // replaces it with the model's value.
            this.prevText = stripDecimals( NumberTextCell.this.defaultValue );
            this.text.setText( this.prevText );
            this.text.setTextLimit( textLimit );
            this.text.setToolTipText( toolTip );
            this.text.addDisposeListener( this );
            this.text.addVerifyListener( this );
            this.text.addFocusListener( this );
            this.text.addKeyListener( this );
            this.text.addMouseListener( new MouseAdapter()
            {
                /**
                 * @see MouseAdapter#mouseDown(MouseEvent)
                 */
                @Override
                public void mouseDown( final MouseEvent event )
                {
                    if ( isBlockValue )
                    {
                        // Clicks do nothing for plain numbers; for a block value the resolver
                        // selects the value in the text viewer, inside the context's read access.
                        resolver.getContext().readAccess( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                resolver.selectValueInTextViewer();
                            }
                        } );
                    }
                }
            } );
            
            Menu menu = new Menu( parent.getShell(), SWT.POP_UP );
            this.defaultMenu = new MenuItem( menu, SWT.PUSH );
            this.defaultMenu.setText( "Set to Default" ); //$NON-NLS-1$
            this.defaultMenu.addListener( SWT.Selection, new Listener()
            {
                @Override
                public void handleEvent( final Event e )
                {
                    // After the model reset, the field is set here directly to the default text,
                    // in black and with no hand cursor, without going through modelChanged.
                    NumberTextCell.this.resolver.resetToDefault();
                    Editor.this.isBlockValue = false;
                    Editor.this.text.setCursor( null );
                    Editor.this.text.setForeground( SystemColors.BLACK );
                    Editor.this.setTextNoEvents( stripDecimals( NumberTextCell.this.defaultValue ) );
                }
            } );
            this.text.setMenu( menu );
                        
            // Created before the first modelChanged call, which passes this editor to the
            // context's setListener.
            this.notifier = ModelNotifier.createFor( this.text );
            
            // A null event fills the field from the model and calls setListener for the first
            // time.
            modelChanged( null );
        }
        
        /**
         * Get the SWT control.
         * @return SWT control.
         */
        public Control getControl()
        {
            return this.text;
        }
        
        /**
         * @see DisposeListener#widgetDisposed(DisposeEvent)
         */
        @Override
        public void widgetDisposed( final DisposeEvent event )
        {
            // Unregisters from the model context once the text field is disposed.
            NumberTextCell.this.resolver.getContext().removeListener( this );
        }
        
        /**
         * @see IModelListener#getModelNotifier()
         */
        @Override
        public ModelNotifier getModelNotifier()
        {
            return this.notifier;
        }
        
        /**
         * @see FocusListener#focusGained(FocusEvent)
         */
        @Override
        public void focusGained( final FocusEvent e )
        {
            // Selects all text so typing replaces the whole number.
            this.text.setSelection( 0, this.text.getText().length() );
        }   
        
        /**
         * @see FocusListener#focusLost(FocusEvent)
         */
        @Override
        public void focusLost( final FocusEvent e )
        {            
            // Commits the typed text first, then restores the block look that keyPressed turned
            // black.
            writeChange();
            this.text.setCursor( this.isBlockValue ? 
                    SWTUtil.getDisplay().getSystemCursor( SWT.CURSOR_HAND ) : null);
            this.text.setForeground( this.isBlockValue ? SystemColors.BLUE : SystemColors.BLACK );   
        }
        
        /**
         * @see KeyListener#keyPressed(KeyEvent)
         */
        @Override
        public void keyPressed( final KeyEvent e )
        {
            // Any key turns the text black, so the blue "Code" of a block value looks edited once
            // typing starts.
            this.text.setForeground( SystemColors.BLACK );
            if ( e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR )
            {       
                writeChange();   
                // Moves focus to the next control after Enter; the resulting focus loss runs
                // writeChange a second time through focusLost.
                this.text.traverse( SWT.TRAVERSE_TAB_NEXT );                
            }            
        }
                
        /**
         * @see KeyListener#keyReleased(KeyEvent)
         */
        @Override
        public void keyReleased( final KeyEvent e )
        {
            // Intentionally empty.
        }
        
        /**
         * Write the text field value to the model, clamped to the allowed range.
         */
        private void writeChange()
        {
            final String textStr = this.text.getText();
            // "Code" left as it is keeps the block value, and there is nothing to write.
            if( this.isBlockValue && CODE.equals( textStr ) )
            {
                return;
            }
            double d = 0;
            try
            {
                // Partial inputs that verifyText lets through but parseDouble cannot read count as
                // 0 and are then clamped; for example "-" with a min of 5 becomes 5.
                if( textStr.isEmpty() || ".".equals( textStr ) || "-".equals( textStr ) || "-.".equals( textStr ) )
                {
                    d = 0;
                }
                else
                {
                    // Other mixes the filter allows, such as "1-2" or "1..2", throw and are
                    // handled below.
                    d = Double.parseDouble( textStr );
                }
            }
            catch( final NumberFormatException e )
            {
                
                // Restores the last text set by code and writes nothing to the model.
                setTextNoEvents( this.prevText );
                this.text.traverse( SWT.TRAVERSE_TAB_NEXT );
                return;
            }
            
            // Clamping example with min -10 and max 100: "250" becomes 100 and "-30" becomes -10.
            if( d < NumberTextCell.this.minValue )
            {
                d = NumberTextCell.this.minValue;
            }
            
            if( d > NumberTextCell.this.maxValue )
            {
                d = NumberTextCell.this.maxValue;
            }
            
            // Over a block value lastValue is stale, so any number typed there is written. A
            // value equal to the model's, such as the maximum again after clamping, puts the
            // model's text back in the field.
            if ( d != NumberTextCell.this.lastValue || this.isBlockValue )
            {
                NumberTextCell.this.resolver.writeValue( d );
            }
            else
            {
                // stripDecimals prints a clamped 100.0 as "100".
                setTextNoEvents( stripDecimals( d ) );
            }
        }
        
        /**
         * @see IModelListener#modelChanged(IModelChangeEvent)
         */
        @Override
        public void modelChanged( final IModelChangeEvent event )
        {
            final IQMLModelContext context = NumberTextCell.this.resolver.getContext();
            // The logger spans all the resolver and context reads below; its identity goes back to
            // stopFlagLogger at the end, and that result is passed to setListener.
            final Object flagLoggerIdentity = context.startFlagLogger();
            
            // An unrecoverable error anywhere in the context disables the field.
            this.text.setEnabled( !context.hasAnyUnrecoverableError() );
            // The text is reset to the default before the value is read, so below the field is
            // left as is when the model value equals the default and rewritten otherwise.
            setTextNoEvents( stripDecimals( NumberTextCell.this.defaultValue ) );
            this.isBlockValue = NumberTextCell.this.resolver.isBlockValue();
            this.text.setCursor( this.isBlockValue ? 
                    SWTUtil.getDisplay().getSystemCursor( SWT.CURSOR_HAND ) : null);
            this.text.setForeground( this.isBlockValue ? SystemColors.BLUE : SystemColors.BLACK );   
            
            if ( this.isBlockValue )
            {
                setTextNoEvents( CODE );
                // Set to Default stays available for a block value.
                this.defaultMenu.setEnabled( true );
            }
            else
            {
                final double d = NumberTextCell.this.resolver.readValue();
                // Stored only for plain numbers, so a block value leaves the previous number here.
                NumberTextCell.this.lastValue = d;
                final String textStr = this.text.getText();
                double currentD = 0;
                if( textStr.isEmpty() )
                {
                    currentD = NumberTextCell.this.defaultValue;
                }
                else
                {
                    try
                    {
                        currentD = Double.parseDouble( textStr );
                    }
                    catch( final NumberFormatException e )
                    {
                        // Intentionally empty.
                    }
                }
                // Example: default 0 and model 5 enable Set to Default, while model 0 disables it.
                this.defaultMenu.setEnabled( d != NumberTextCell.this.defaultValue );
                if ( d != currentD )
                {
                    setTextNoEvents( stripDecimals( d ) );
                }
            }                                    
            
            context.setListener( this, context.stopFlagLogger( flagLoggerIdentity ) );
            
            // Selects the whole text; for a block value that is the four characters of "Code".
            this.text.setSelection( 0, this.isBlockValue ? CODE.length() : this.text.getText().length() );
        }
        
        /**
         * @see VerifyListener#verifyText(VerifyEvent)
         */
        @Override
        public void verifyText( final VerifyEvent e )
        {
            // e.text holds only the inserted characters, so a deletion has empty text, skips the
            // loop and is allowed.
            final String newStr = e.text;
            char[] allChars = new char[newStr.length()];
            newStr.getChars( 0, allChars.length, allChars, 0 );
            
            for( int i = 0; i < allChars.length; i++ )
            {
                char ch = allChars[i];
                // '-' is refused whenever minValue >= 0, because no negative value is allowed then.
                if ( NumberTextCell.this.minValue >= 0 && ch == '-' )
                {
                    e.doit = false;
                    return;
                }
                // Only '0'..'9', '.' and '-' are allowed. One bad character cancels the whole
                // insertion, so pasting "12a" inserts nothing.
                if ( ( '0' > ch || ch > '9') && ch != '.' && ch != '-' )
                {
                    e.doit = false;
                    return;
                }
            }
        }
        
        /**
         * Utility to set the text field without generating an event.
         * 
         * @param s String.
         */
        private void setTextNoEvents( final String s )
        {
            // The verify listener is removed while code sets the text, so "Code" and other text
            // built here bypass verifyText.
            this.text.removeVerifyListener( this );
            this.text.setText( s );
            // prevText tracks text set by code, never what the user types.
            this.prevText = s;
            this.text.addVerifyListener( this );
        }  
        
        /**
         * Strip decimals from a double.
         * 
         * @param d Double.
         * 
         * @return String without decimals.
         */
        private String stripDecimals( final double d )
        {
            // Whole numbers are cast to int to drop ".0": 5.0 gives "5" and 2.5 gives "2.5".
            return d % 1 == 0 ? Integer.toString( (int) d ) : Double.toString( d );
        }
    }
}
