/*
 * Shows a Paint as editable single-line text and keeps the two in step in both directions.
 * setTextFromPaint turns a paint into text and colors its channels. Each key release re-parses the
 * typed text into a ColorHolder or an image paint reference, stores the result in paint and
 * broadcasts it through SelectorChangeNotifier. selectionChanged takes broadcasts from other
 * sources and renders them back, skipping its own so an edit is not overwritten by itself. Hex and
 * comma-separated float strings get per-channel style ranges.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint;

import com.brarovia.tad.tools.qml.core.model.ColorHolder;
import com.brarovia.tad.tools.qml.core.model.PaintHolder;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.SelectorChangeNotifier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ColoredText implements SelectorChangeNotifier.SelectorChangeListener
{

	/**
	 * The wrapped widget, created once in the two-argument constructor; every delegating method
	 * below forwards to it.
	 */
	private final StyledText				text;
	/**
	 * Last paint rendered or parsed; it is reset to undefined whenever typed text parses to
	 * nothing known.
	 */
	private Paint							paint	= Paint.UNDEFINED_PAINT;

	/**
	 * Optional set of image paint ids; while null, typed text can only become a color paint.
	 */
	private ImagePaintDefinitions			imagePaintDefs;

	/**
	 * Channel colors by position: red, green and blue for the first three channels, dark gray for
	 * hex alpha and for a fourth float field.
	 */
	private final Color						colors[];

	public ColoredText( Composite parent, int style, boolean useMonoSpacedFont )
	{
		// SWT.SINGLE is forced, so this variant is one line whatever style the caller passes.
		this( parent, style | SWT.SINGLE );

		if( useMonoSpacedFont )
		{
			text.setFont( JFaceResources.getFont( JFaceResources.TEXT_FONT ) );
			// Overrides the one-pixel top margin that the delegated constructor set.
			text.setTopMargin( 0 );
		}
	}

	public ColoredText( Composite parent, int style )
	{
		colors = new Color[] { SystemColors.RED, SystemColors.DARK_GREEN, SystemColors.BLUE, SystemColors.DARK_GRAY };

		text = new StyledText( parent, style );

		// Parsing runs on key release, after the keystroke has changed the text, so getText sees
		// the edited value.
		text.addKeyListener( new KeyAdapter()
		{
			@Override
			public void keyReleased( KeyEvent event )
			{
				handleKeyEvent( event );
			}
		} );

		text.setLeftMargin( 3 );
		text.setTopMargin( 1 );
	}

	public void setTextFromPaint( Paint newPaint )
	{
		paint = newPaint;
		// Passing null clears every existing style range, so channel colors from the previous
		// paint never stay on the new text.
		text.setStyleRange( null );

		final Paint.Kind paintKind = newPaint.getKind();

		if( paintKind == Paint.Kind.COLOR_HOLDER )
		{
			final String string = newPaint.toShortString();
			text.setText( string );

			switch( newPaint.getColorHolder().getKind() )
			{
				case HEX_COLOR_STRING:
					colorHexString( string );
					break;
				case FLOAT_COLOR_ARRAY:
					colorFloatString( string );
					break;
				case COLOR:
					break;
			}

		}
		else if( paintKind == Paint.Kind.PAINT_HOLDER )
		{
			final PaintHolder ph = newPaint.getPaintHolder();

			// Other paint holder kinds leave the previous text in place.
			if( ph.getKind() == PaintHolder.Kind.INDIRECT_REFERENCE )
			{
				text.setText( ph.getIndirectReferenceString() );
			}

		}
		else
		{
			text.setText( "" );
		}

	}

	public Paint getPaint()
	{
		return paint;
	}

	/**
	 * Re-parses the whole text after each key release and publishes the result; text that is
	 * neither a color nor a known image id yields UNDEFINED_PAINT, which is still stored and
	 * broadcast.
	 */
	private void handleKeyEvent( KeyEvent event )
	{

		// caret movement keys do not change the text
		if( !text.getEditable() || ( event.keyCode == SWT.ARROW_LEFT ) || ( event.keyCode == SWT.ARROW_RIGHT ) )
		{
			return;
		}

		text.setStyleRange( null );

		Paint newPaint = Paint.UNDEFINED_PAINT;

		try
		{
			// Redraw is suspended while text and styles change and is restored in finally, so a
			// parse exception cannot leave the widget frozen.
			text.setRedraw( false );

			final String string = text.getText();

			final ColorHolder ch = ColorUtil.parseColorHolder( string );

			if( ch != null )
			{
				newPaint = new Paint( ch );

				switch( ch.getKind() )
				{
					case COLOR:
						// A named color is rewritten to its short form; the caret offset is saved
						// first and restored because setText moves the caret.
						final int caretPos = text.getCaretOffset();
						text.setText( ch.toShortString() );
						text.setSelection( caretPos );
						break;
					case FLOAT_COLOR_ARRAY:
						colorFloatString( string );
						break;
					case HEX_COLOR_STRING:
						colorHexString( string );
						break;
				}
			}
			else
			{
				// Only text exactly matching a declared image paint instance id becomes a paint
				// reference.
				if( ( imagePaintDefs != null ) && imagePaintDefs.contains( string ) )
				{
					newPaint = new Paint( new PaintHolder( string ) );
				}
			}
		}
		finally
		{
			text.setRedraw( true );
		}

		paint = newPaint;
		// Passing this as the source makes this instance's own selectionChanged ignore the
		// broadcast.
		SelectorChangeNotifier.notifySelectionChanged( this, newPaint );
	}

	/**
	 * Colors each channel by digit count after an optional '#': 3 or 4 digits use one character
	 * per channel, 6 or 8 use two, and 4 or 8 put alpha first. For "#80FF0000", start is 1 and 8
	 * digits remain, so alpha covers offsets 1-2, red 3-4, green 5-6 and blue 7-8.
	 */
	private void colorHexString( String hexString )
	{
		int start = hexString.startsWith( "#" ) ? 1 : 0;

		final StyleRange redRange = new StyleRange();
		final StyleRange grnRange = new StyleRange();
		final StyleRange bluRange = new StyleRange();
		int alphaStart = -1;
		int length = 1;

		switch( hexString.length() - start )
		{
			case 3: // #RGB
				redRange.start = start;
				grnRange.start = start + 1;
				bluRange.start = start + 2;
				break;
			case 4: // #ARGB
				alphaStart = start;
				redRange.start = start + 1;
				grnRange.start = start + 2;
				bluRange.start = start + 3;
				break;
			case 6: // #RRGGBB
				length = 2;
				redRange.start = start;
				grnRange.start = start + 2;
				bluRange.start = start + 4;
				break;
			case 8: // #AARRGGBB
				length = 2;
				alphaStart = start;
				redRange.start = start + 2;
				grnRange.start = start + 4;
				bluRange.start = start + 6;
				break;
		}

		redRange.foreground = colors[0];
		grnRange.foreground = colors[1];
		bluRange.foreground = colors[2];

		bluRange.length = length;
		grnRange.length = length;
		redRange.length = length;

		text.setStyleRange( redRange );
		text.setStyleRange( grnRange );
		text.setStyleRange( bluRange );

		// alphaStart stays -1 for the 3- and 6-digit forms, so no alpha range is added.
		if( alphaStart > -1 )
		{
			final StyleRange alpRange = new StyleRange();
			alpRange.foreground = colors[3];
			alpRange.start = alphaStart;
			alpRange.length = length;
			text.setStyleRange( alpRange );
		}
	}

	/**
	 * Colors each comma-separated field with the color at its position. For "0.5,1.0,0.0" the
	 * ranges are start 0 length 3, start 4 length 3, and start 8 running to the end since no comma
	 * follows, length 3.
	 */
	private void colorFloatString( String floatString )
	{
		final String[] parts = floatString.split( "," );
		int start = 0;

		for( int i = 0; i < parts.length; i++ )
		{
			final StyleRange styleRange = new StyleRange();
			styleRange.start = start;
			int end = floatString.indexOf( ",", start );

			if( end == -1 )
			{
				end = floatString.length();
			}

			styleRange.length = end - start;
			styleRange.foreground = colors[i];
			text.setStyleRange( styleRange );
			start = end + 1;
		}
	}

	// SelectorChangeListener method
	@Override
	public void selectionChanged( Object source, Paint newSelection )
	{
		// Ignores its own broadcasts and any arriving after disposal, since setTextFromPaint would
		// touch a disposed StyledText.
		if( ( source != this ) && !text.isDisposed() )
		{
			setTextFromPaint( newSelection );
		}
	}

	public void setImagePaintDefinitions( ImagePaintDefinitions imagePaintDefs )
	{
		this.imagePaintDefs = imagePaintDefs;
	}

	// StyledText delegated public methods
	
	public void setLayoutData(Object layoutData) {
	  text.setLayoutData(layoutData);
	}
	
	public void addModifyListener(ModifyListener modifyListener) {
	  text.addModifyListener(modifyListener);
	}
	
	public void addDisposeListener(DisposeListener listener) {
	  text.addDisposeListener(listener);
	}
	
  public Point computeSize(int wHint, int hHint) {
    return text.computeSize(wHint, hHint);
  }

	public void setEnabled( boolean enabled )
	{
		text.setEnabled( enabled );
	}

	public Control getControl()
	{
		return text;
	}

	public void setEditable( boolean editable )
	{
		text.setEditable( editable );
	}

	public void setBackground( Color color )
	{
		text.setBackground( color );
	}

	public void setTextLimit( int i )
	{
		text.setTextLimit( i );
	}

	public void setFocus()
	{
		text.setFocus();
	}

	public boolean isDisposed()
	{
		return text.isDisposed();
	}

	public int getCharCount()
	{
		return text.getCharCount();
	}

	public void setText( String string )
	{
		text.setText( string );
	}

	public String getText()
	{
		return text.getText();
	}

	public void setSelection( int start )
	{
		text.setSelection( start );

	}

	public void addKeyListener( KeyListener keyListener )
	{
		text.addKeyListener( keyListener );

	}

	public void setCursor( Cursor handCursor )
	{
		text.setCursor( handCursor );

	}

	public void setCaret( Caret caret )
	{
		text.setCaret( caret );

	}

}
