package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import static com.brarovia.tad.tools.qml.ui.internal.pv.cell.ShellCell.CELL_CODE_HEIGHT;
import static com.brarovia.tad.tools.qml.ui.internal.pv.cell.ShellCell.CELL_CODE_WIDTH;
import static com.brarovia.tad.tools.qml.ui.internal.pv.cell.ShellCell.CELL_IMAGE_LABEL_WIDTH;
import static com.brarovia.tad.tools.qml.ui.internal.pv.cell.ShellCell.CELL_PIN_IMAGE_WIDTH;
import static com.brarovia.tad.tools.qml.ui.internal.pv.cell.ShellCell.CELL_PIN_SPACING;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Layout the label images, code image, default indicator, and editor. The 
 * editor placement differs if the text editor is active, allowing the widget 
 * to appear as a button.
 * 
 * The minimum editor dimensions are 46x19 (when the cell value is
 * "Code").
 */
public class ShellCellLayout extends Layout
{
    private final boolean cellImageExists;
    private final Control editor;    
    private boolean editorActive;
    
    /**
     * Constructor 
     * 
     * @param cellImage <code>true</code> if the cell images are being used,
     * <code>false</code> otherwise.
     * @param editor Cell editor.
     */
    public ShellCellLayout( final boolean cellImage, final Control editor )
    {
        this.cellImageExists = cellImage;
        this.editor = editor;
        // The editor starts visible. modelChanged switches it off for block values.
        this.editorActive = true;
    }
    
    /**
     * The editor is active when 'Code' is not displayed and the text field is 
     * being edited. This setting is updated using modelChanged() event.
     * 
     * @param editorActive <code>true</code> if the editor is active,
     * <code>false</code> otherwise.
     */
    public void setEditorActive( final boolean editorActive )
    {
        this.editorActive = editorActive;
    }
    
    /**
     * @see Layout#computeSize(Composite, int, int, boolean)
     */
    @Override
    protected Point computeSize( final Composite composite, final int wHint, final int hHint, boolean flushCache )
    {
        final Point size = this.editor.computeSize( wHint, hHint, flushCache );
        // A hint overrides the width. Otherwise, with an image and a 30 px editor, the width is 16
        // + max(46, 30) + 3 + 9 = 74.
        final int width = wHint != SWT.DEFAULT ? wHint : 
            ( this.cellImageExists ? CELL_IMAGE_LABEL_WIDTH : 0 ) + Math.max( CELL_CODE_WIDTH, size.x ) + 
            CELL_PIN_SPACING + CELL_PIN_IMAGE_WIDTH;
        // At least 19 px high, so that "Code" fits.
        final int height = hHint != SWT.DEFAULT ? hHint : Math.max( CELL_CODE_HEIGHT, size.y );
        
        return new Point( width, height );
    }    
    
    /**
     * @see Layout#flushCache(Control)
     */
    @Override
    protected boolean flushCache( final Control control )
    {
        // No sizes are cached. computeSize always asks the editor.
        return true;
    }
    
    /**
     * @see Layout#layout(Composite, boolean)
     */
    @Override
    protected void layout( final Composite composite, final boolean flushCache )
    {
        // The editor gets the client area minus 16 px on the left when there is an image, and 12
        // px (pin plus spacing) on the right. A 100 px cell gives x = 16, width = 72.
        final Rectangle rect = composite.getClientArea();
        if ( this.cellImageExists )
        {
            rect.x += CELL_IMAGE_LABEL_WIDTH;
            rect.width -= CELL_IMAGE_LABEL_WIDTH;
        }          
        rect.width -= ( CELL_PIN_IMAGE_WIDTH + CELL_PIN_SPACING );
        
        this.editor.setBounds( rect );
        // When inactive, the editor is hidden but keeps its bounds.
        this.editor.setVisible( this.editorActive );
    }   
}
