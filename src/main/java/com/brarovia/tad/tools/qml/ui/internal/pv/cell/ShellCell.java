/*
 * Wraps another cell's editor in a composite that adds an optional image at the left, a code image
 * over block values, and a pin at the right edge showing whether the value is the default. The
 * value resolver is the wrapped cell's own, and the wrapped editor is created as a child of the
 * composite and placed by ShellCellLayout. On model changes the composite rereads the block and
 * default flags, hides the wrapped editor for a block value so the drawn images show, and redraws.
 * Clicking the pin opens a Set to Default menu, and clicking the code area of a block value
 * selects the value in the text viewer.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Decorator for a cell. Draws image to the left of the cell, draws code icon and 
 * default indicator, and provides menu from pin.
 */
public class ShellCell implements ICell
{           
    /** Cell image label. */
    public static final int CELL_IMAGE_LABEL_WIDTH = 16;
    /** Cell image label. */
    public static final int CELL_IMAGE_LABEL_HEIGHT = 16;
    /** Cell minimum width. */
    public static final int CELL_CODE_WIDTH = 46;
    /** Cell minimum height. */
    public static final int CELL_CODE_HEIGHT = 19;
    /** Spacing to the pin image. */
    public static final int CELL_PIN_SPACING = 3;
    /** Cell pin image label. */
    public static final int CELL_PIN_IMAGE_WIDTH = 9;    
    /** Cell pin image label. */
    public static final int CELL_PIN_IMAGE_HEIGHT = 9;    
       
    /**
     * Null means no left image: none is loaded or drawn, and the layout gives it no room.
     */
    private final String imagePath;
    /**
     * Supplies the resolver and creates the inner editor.
     */
    private final ICell cell;
    
    /**
     * Constructor
     * 
     * @param imagePath Path of image.
     * @param cell Cell.
     */
    public ShellCell( final String imagePath, final ICell cell )
    {
        this.imagePath = imagePath;
        this.cell = cell;
    }
    
    /**
     * @see ICell#getValueResolver()
     */
    @Override
    public IShellValueResolver getValueResolver()
    {
        return this.cell.getValueResolver();
    }     

    /**
     * @see ICell#createEditor(Composite)
     */
    @Override
    public Control createEditor( final Composite parent )
    {
        // Each call builds a new wrapping composite, which is itself the returned control.
        return new Editor( parent );
    }   
    
    /**
     * Composite wrapping the decorated cell editor.
     */
    private class Editor extends Composite implements IModelListener, PaintListener
    {
        private final ShellCellLayout layout;
        private final Control cellEditor;
        private final ModelNotifier notifier;
        private final Image cellImage;
        private final Image codeImage;
        private final Image defaultPinImage;
        private final Image notDefaultPinImage;
        /**
         * Both flags start false and are refreshed in modelChanged, which compares them with their
         * previous values to decide what to lay out and redraw.
         */
        private boolean isBlockValue;
        /**
         * True only when there is no unrecoverable error and the value is not the default; it
         * gates both the menu item and its action.
         */
        private boolean enableSetToDefault;
        private boolean isDefaultValue;
        /**
         * The last pin menu, disposed when a new one is built.
         */
        private Menu menu;
        
        /**
         * Constructor
         * 
         * @param parent Parent.
         */
        public Editor( final Composite parent )
        {           
            super( parent, SWT.NONE );
            
            addPaintListener( this );
            
            this.cellImage = ShellCell.this.imagePath != null ? 
                    QMLUIPlugin.getImage( ShellCell.this.imagePath ) : null;
            this.codeImage = QMLUIPlugin.getImage( "icons/propertiesview/shell-code.png" );
            this.defaultPinImage = QMLUIPlugin.getImage( "icons/propertiesview/shell-default.png" );
            this.notDefaultPinImage = QMLUIPlugin.getImage( "icons/propertiesview/shell-not-default.png" );
            
            // Created before ShellCellLayout, which is handed this control to size, place and
            // hide.
            this.cellEditor = ShellCell.this.cell.createEditor( this );
            this.layout = new ShellCellLayout( ShellCell.this.imagePath != null,
                    this.cellEditor );
            setLayout( this.layout );
            
            addMouseListener( new MouseAdapter()
            {
                /**
                 * @see MouseAdapter#mouseDown(MouseEvent)
                 */
                @Override
                public void mouseDown( final MouseEvent event )
                {
                    final Rectangle bounds = Editor.this.getBounds();
                    // The pin zone is the rightmost CELL_PIN_IMAGE_WIDTH pixels: for a width of
                    // 100, x from 91 on.
                    if ( event.x >= bounds.width - CELL_PIN_IMAGE_WIDTH )
                    {
                        // Clicking on default pin image
                        showMenu( event );
                    }
                    else if ( Editor.this.isBlockValue && 
                            ( cellImage == null || 
                            // Mouse down event detected when on the code image.
                            event.x >= CELL_IMAGE_LABEL_WIDTH && event.x <= CELL_IMAGE_LABEL_WIDTH + CELL_CODE_WIDTH  ) )
                    {
                        // Without a left image, any click outside the pin counts; with one, only x
                        // from 16 to 62 counts, which spans the code image and the CELL_CODE_WIDTH
                        // area it starts.
                        final IShellValueResolver resolver = ShellCell.this.cell.getValueResolver();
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
            
            // Created for the composite itself; modelChanged then reads the initial flags and
            // calls setListener.
            this.notifier = ModelNotifier.createFor( this );            
            modelChanged( null );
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
            final IShellValueResolver resolver = ShellCell.this.cell.getValueResolver();
            // The flag logger spans the resolver reads, and its result is passed to setListener
            // with this editor.
            final Object flagLogger = resolver.getContext().startFlagLogger();            
            final boolean hasAnyUnrecoverableError = 
                    resolver.getContext().hasAnyUnrecoverableError();
            // Previous flags, kept to tell which change happened.
            final boolean oldBlockValue = this.isBlockValue;
            final boolean oldDefaultValue = this.isDefaultValue;
            this.isBlockValue = resolver.isBlockValue();
            this.isDefaultValue = resolver.isDefaultValue();
            // Example: a non-default value with no unrecoverable error enables Set to Default; a
            // default value or any such error disables it.
            this.enableSetToDefault = !hasAnyUnrecoverableError && !this.isDefaultValue;            
            resolver.getContext().setListener( this, resolver.getContext().stopFlagLogger( flagLogger ) );
            
            // On the first call from the constructor the old flag is false, so a plain value
            // leaves the layout's initially active editor alone, while a block value hides it
            // here.
            if ( oldBlockValue != this.isBlockValue )
            {
                // A block value hides the wrapped editor so the drawn code image shows; the
                // composite is laid out again, repainted and given a hand cursor.
                this.layout.setEditorActive( !this.isBlockValue );
                layout();
                redraw();
                setCursor( this.isBlockValue ? SWTUtil.getDisplay().getSystemCursor( SWT.CURSOR_HAND ) : null );
            }
            else if ( oldDefaultValue != this.isDefaultValue )
            {
                // Redraw pin image
                redraw();
            }
        }
        
        /**
         * Show menu. The menu contains 'Set to Default'.  
         * 
         * @param event Mouse event.
         */
        protected void showMenu( final MouseEvent event )
        {
            // A new menu is built for each click on the pin, and the previous one is released.
            if ( this.menu != null )
            {
                // Disposing the old menu keeps one pin menu per editor.
                this.menu.dispose();
            }
            final Menu menu = this.menu = new Menu( this );
            
            final MenuItem miSetToDefault = new MenuItem( menu, SWT.NONE );
            // Uses the flag from the latest modelChanged.
            miSetToDefault.setEnabled( this.enableSetToDefault );
            miSetToDefault.setText( "Set to Default" );  //$NON-NLS-1$
            miSetToDefault.addSelectionListener( new SelectionListener()
            {
                /**
                 * @see SelectionListener#widgetSelected(SelectionEvent)
                 */
                @Override
                public void widgetSelected( final SelectionEvent event )
                {
                    // The flag is checked again at selection time, since a model change after the
                    // menu opened can clear it.
                    if ( Editor.this.enableSetToDefault )
                    {
                        ShellCell.this.cell.getValueResolver().resetToDefault();
                    }
                }  
                
                /**
                 * @see SelectionListener#widgetDefaultSelected(SelectionEvent)
                 */
                @Override
                public void widgetDefaultSelected( final SelectionEvent event )
                {
                    // Intentionally empty.
                }
            } );
            
            // Mouse coordinates are relative to the composite; toDisplay converts them to screen
            // coordinates for the menu.
            menu.setLocation( toDisplay( event.x, event.y ) );
            menu.setVisible( true );
        }
        
        /**
         * Draw the cell image, the code image and the pin image.
         * 
         * @param event Paint event.
         */
        @Override
        public void paintControl( final PaintEvent event )
        {
            final GC gc = event.gc;            
            // Only the width and height of the bounds are used, so the position in the parent does
            // not matter.
            final Rectangle bounds = getBounds();    
            
            if ( this.cellImage != null )
            {
                // Images are centered vertically: with a height of 19, the 16-pixel images go at y
                // 1.
                gc.drawImage( this.cellImage, 
                        0, 
                        ( bounds.height - CELL_IMAGE_LABEL_HEIGHT ) / 2 );
            }
                      
            if ( this.isBlockValue )
            {
                // The code image sits just right of the left image, or at x 0 when there is none.
                gc.drawImage( this.codeImage, 
                        this.cellImage != null ? CELL_IMAGE_LABEL_WIDTH : 0, 
                        ( bounds.height - CELL_IMAGE_LABEL_HEIGHT ) / 2 );
            }
                        
            // The pin is flush with the right edge, for example at y 5 in a 19-pixel-high cell,
            // and its image shows default or non-default.
            gc.drawImage( this.isDefaultValue ? this.defaultPinImage : this.notDefaultPinImage,                     
                    bounds.width - CELL_PIN_IMAGE_WIDTH, 
                    ( bounds.height - CELL_PIN_IMAGE_HEIGHT ) / 2 );
        }
    }
}
