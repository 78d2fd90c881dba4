/*
 * Edits a paint value with a text field beside a clickable swatch, both placed in a three-column
 * composite built for each editor. modelChanged fills both; for the PAINT editor type it first
 * loads image paint definitions from the context, and the paint is validated against them. The
 * user commits a paint in one of two ways: pressing Enter in the text writes the paint parsed from
 * it, and choosing one in the selector dialog opened from the swatch writes that choice. Disposing
 * the text field unregisters the editor from the model context.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.ui.internal.paint.ColoredText;
import com.brarovia.tad.tools.qml.ui.internal.paint.ImagePaintDefinitions;
import com.brarovia.tad.tools.qml.ui.internal.paint.Paint;
import com.brarovia.tad.tools.qml.ui.internal.paint.PaintSwatch;
import com.brarovia.tad.tools.qml.ui.internal.paint.Swatch;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.PaintSelectorDialog;
import com.brarovia.tad.tools.qml.ui.internal.pv.registry.PaintEditorPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.PaintValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Cell used to edit a paint.
 */
public final class PaintEditorCell implements ICell
{
    /**
     * Reads and writes paints and supplies the model context.
     */
    private final PaintValueResolver resolver;
    /**
     * COLOR only changes the swatch tooltip here, and PAINT also turns on image paint definitions
     * in modelChanged; the type is passed on to the selector dialog.
     */
    private final PaintEditorPVCellInfoBuilder.EditorType type;
    
    /**
     * Constructor
     * 
     * @param resolver Paint value resolver.
     * @param type Paint editor type.
     */
    public PaintEditorCell( final PaintValueResolver resolver, final PaintEditorPVCellInfoBuilder.EditorType type )
    {
        this.resolver = resolver;
        this.type = type;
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
        // getControl returns the wrapper composite that holds the text field and swatch.
        return new Editor( parent, this ).getControl();
    }
    
    /**
     * The cell editor.
     */
    private class Editor extends Swatch.SwatchAdapter implements IModelListener,
    DisposeListener, KeyListener
    {
        private final Composite parent;
        private final ColoredText text;
        private final PaintSwatch selector;
        private final ModelNotifier notifier;
        private final ImagePaintDefinitions imagePaintDefs;
        
        /**
         * Constructor
         * 
         * @param parent Parent.
         * @param cell Cell.
         */
        public Editor( Composite parent, final ICell cell )
        {
            // The parameter is rebound to a new wrapper composite, so the text, spacer and swatch
            // below become its children, not the caller's.
            parent = new Composite( parent, SWT.NONE );
            this.parent = parent;
            
            // Create layout
            final GridLayout layout = new GridLayout();
            // Three columns, holding the text, a 3x3 spacer and the swatch, with no margins or
            // horizontal gaps.
            layout.numColumns = 3;
            layout.horizontalSpacing = 0;
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            parent.setLayout( layout );
            
            // Create text field
            final int style = SWT.BORDER;
            this.text = new ColoredText( parent, style, false );
            this.text.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
            this.text.addKeyListener( this );
            // Dispose is watched on the text field, which is disposed along with the wrapper
            // composite.
            this.text.addDisposeListener( this );            
                       
            // Create spacing between text and swatch
            final Composite spacer = new Composite( parent, SWT.NONE );
            GridData gd = new GridData( SWT.NONE, SWT.CENTER, false, false );
            gd.heightHint = 3;
            gd.widthHint = 3;
            spacer.setLayoutData( gd );
            
            // Add swatch
            this.selector = new PaintSwatch( parent, SWT.NONE, Paint.UNDEFINED_PAINT );
            gd = new GridData( SWT.END, SWT.FILL, false, false );
            // The swatch is as tall as the text's preferred height.
            gd.heightHint = this.text.computeSize( SWT.DEFAULT, SWT.DEFAULT ).y;
            gd.widthHint = Swatch.getDefaultBounds().width;
            this.selector.setLayoutData( gd );
            // This editor receives swatchClicked.
            this.selector.setListener( this );
            this.selector.setCursor( SWTUtil.getDisplay().getSystemCursor( SWT.CURSOR_HAND ) );
            if ( PaintEditorCell.this.type == PaintEditorPVCellInfoBuilder.EditorType.COLOR )
            {
                this.selector.setToolTipText( "Choose Color" );
            }
            else
            {
                this.selector.setToolTipText( "Choose Background" );
            }
                       
            // Create image definitions
            this.imagePaintDefs = new ImagePaintDefinitions();
            
            // Initialize model notification
            this.notifier = ModelNotifier.createFor( this.text.getControl() );
            
            // Set text and model
            this.text.setTextFromPaint( Paint.UNDEFINED_PAINT );
            // Loads the model value and calls setListener for the first time.
            modelChanged( null );
        }
        
        /**
         * Get the SWT control.
         * @return SWT control.
         */
        public Control getControl()
        {
            return this.parent;
        }
        
        /**
         * @see DisposeListener#widgetDisposed(DisposeEvent)
         */
        @Override
        public void widgetDisposed( final DisposeEvent event )
        {
            // Unregisters from the context once the text field is disposed.
            PaintEditorCell.this.resolver.getContext().removeListener( this );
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
         * @see IModelListener#modelChanged(IModelChangeEvent)
         */
        @Override
        public void modelChanged( final IModelChangeEvent event )
        {
            final IQMLModelContext context = PaintEditorCell.this.resolver.getContext();
            final Object flagLoggerIdentity = context.startFlagLogger();
            
            // Disables both text and swatch while the context has any unrecoverable error.
            setEnabled( !context.hasAnyUnrecoverableError() );
            
            // Update with current definitions file and refresh text
            if( PaintEditorCell.this.type == PaintEditorPVCellInfoBuilder.EditorType.PAINT )
            {
                // Definitions are reloaded from the context on every model change, and the text
                // gets the refreshed set.
                this.imagePaintDefs.update( context );
                this.text.setImagePaintDefinitions( this.imagePaintDefs );
            }
            else
            {
                // Other editor types validate against an emptied set of definitions.
                this.imagePaintDefs.clear();
            }
            final Paint paint = PaintEditorCell.this.resolver.readValue();
            this.text.setTextFromPaint( paint );
            // A paint that fails isValid still gets readable text: its indirect reference for a
            // paint holder, its short string when defined, and empty otherwise.
            if ( !paint.isValid( this.imagePaintDefs ) )
            {
                if ( paint.isPaintHolder() )
                {
                    this.text.setText( paint.getPaintHolder().getIndirectReferenceString() );
                }
                else if ( paint.isDefined() )
                {
                    this.text.setText( paint.toShortString() );
                }
                else
                {
                    this.text.setText( "" );
                }
            }
            // The swatch shows only valid paints; invalid ones appear as undefined.
            this.selector.setPaint( paint.isValid( this.imagePaintDefs ) ? paint : Paint.UNDEFINED_PAINT );
            
            context.setListener( this, context.stopFlagLogger( flagLoggerIdentity ) );
            
            // Lays out the wrapper composite again after the text and swatch are updated.
            this.parent.layout();
        }
        
        /**
         * @see KeyListener#keyReleased(KeyEvent)
         */
        @Override
        public void keyReleased( final KeyEvent event )
        {         
            // Every key release previews the paint parsed from the current text in the swatch,
            // without writing it.
            final Paint paint = this.text.getPaint();           
            this.selector.setPaint( paint );
            if ( ( event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR ) )
            {
                // Enter commits: empty text writes null, and any other text writes the paint it
                // parses to.
                PaintEditorCell.this.resolver.writeValue( this.text.getText().isEmpty() ?
                        null : this.text.getPaint() );
            }
        }  
        
        /**
         * @see KeyListener#keyPressed(KeyEvent)
         */
        @Override
        public void keyPressed( final KeyEvent event )
        {
            // Intentionally empty.
        }
        
        /**
         * @see Swatch.SwatchAdapter#swatchClicked(Swatch)
         */
        @Override
        public void swatchClicked( final Swatch source )
        {
            // Only clicks on this editor's own swatch open the dialog.
            if ( source.equals( this.selector ) )
            {                
                final PaintSelectorDialog dlg = new PaintSelectorDialog( this.parent.getShell(), 
                        PaintEditorCell.this.type, this.imagePaintDefs );
                final Paint oldPaint = this.text.getPaint();
                // The dialog starts from the paint in the text; a null, undefined or unchanged
                // result writes nothing.
                final Paint selection = dlg.open( oldPaint );
                if ( selection != null && !selection.isUndefined() && !selection.equals( oldPaint ) )
                {
                    // The choice goes through the text field, and the paint read back from it is
                    // what gets written.
                    this.text.setTextFromPaint( selection );
                    PaintEditorCell.this.resolver.writeValue( this.text.getPaint() );
                }
            }  
        }
        
        /**
         * Enable or disable the cell.
         * 
         * @param enabled <code>true</code> to enable the cell, <code>false</code> to disable
         * the cell.
         */
        private void setEnabled( final boolean enabled )
        {
            this.text.setEnabled( enabled );
            this.selector.setEnabled( enabled );
        }
    }
}
