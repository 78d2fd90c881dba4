/*
 * Draws a Paint as a filled swatch on top of the Swatch base class. The constructor and setPaint
 * both go through setPaintInternal, which turns the paint into a fill color with alpha for color
 * values, or the default image for indirect references; paintControl then draws from that state.
 * The swatch creates its fill Color itself and disposes it when the paint changes. A null paint is
 * replaced by UNDEFINED_PAINT, so paint is never null.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint;

import com.brarovia.tad.tools.qml.core.model.ColorHolder;
import com.brarovia.tad.tools.qml.core.model.PaintHolder;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

public class PaintSwatch extends Swatch {

  private Paint paint;
  /**
   * Alpha used with fillColor: 255 by default, 0 for a transparent named color, otherwise the
   * converted color's alpha.
   */
  private int fillAlpha;

  public PaintSwatch( Composite parent, int style, Paint paint ) {
    this( parent, style, paint, null );
  }

  public PaintSwatch( Composite parent, int style, Paint paint, Color borderColor ) {
    super( parent, style, borderColor );
    this.paint = paint != null ? paint : Paint.UNDEFINED_PAINT;
    setPaintInternal( this.paint );
  }

  /**
   * Redraw toggling is skipped once disposed, but the paint is still stored and the inherited
   * listener is still notified.
   */
  public void setPaint( Paint paint ) {
    this.paint = paint != null ? paint : Paint.UNDEFINED_PAINT;
    try {
      if( !isDisposed() ) {
        setRedraw( false );
      }
      setPaintInternal( this.paint );
    } finally {
      if( !isDisposed() ) {
        setRedraw( true );
        redraw();
      }
    }
    if( listener != null ) {
      listener.swatchChanged( this );
    }
  }

  /**
   * Resets image, fill color and alpha first, so nothing from the previous paint carries over.
   */
  private void setPaintInternal( Paint paint ) {
    this.paint = paint;
    image = null;
    if( fillColor != null ) {
      // The previous fill color was created here, so it is disposed before being replaced.
      fillColor.dispose();
      fillColor = null;
    }
    fillAlpha = 255;
    switch( paint.getKind() ) {
      case COLOR_HOLDER:
        ColorHolder ch = paint.getColorHolder();
        // A transparent named color gets no fill color and alpha 0, so only the pattern shows. A
        // null holder leaves the fill unset.
        if( ch == null ) {
          break;
        }
        if( ch.getKind() == ColorHolder.Kind.COLOR && ch.getColorKind() == ColorHolder.ColorKind.Transparent ) {
          fillColor = null;
          fillAlpha = 0;
        } else {
          // If conversion returns null, fillColor stays null with alpha 255, and paintControl just
          // fills with the GC's current background.
          RGBA rgba = ColorUtil.colorHolderToRgba( ch );
          if( rgba != null ) {
            fillColor = new Color( null, rgba.getRGB() );
            fillAlpha = rgba.alpha;
          }
        }
        break;
      case PAINT_HOLDER:
        PaintHolder ph = paint.getPaintHolder();
        // use default image for now; a null holder leaves the image unset.
        if( ph == null ) {
          break;
        }
        switch( ph.getKind() ) {
          case INDIRECT_REFERENCE:
            image = DEFAULT_IMAGE;
            break;
        }
        break;
      case UNDEFINED:
        // leave image and color set to null
        break;
    }
  }

  public Paint getPaint() {
    return paint;
  }

  @Override
  protected void paintControl( GC gc ) {
    super.paintControl( gc );
    if( isEnabled() ) {
      switch( paint.getKind() ) {
        case COLOR_HOLDER:
          // The background pattern is laid down only under translucent fills so it shows through;
          // alpha 128 blends the fill about halfway over it.
          if( fillAlpha < 255 && bgPattern != null ) {
            gc.setBackgroundPattern( bgPattern );
            gc.fillRectangle( 0, 0, clientW, clientH );
          }
          if( fillColor != null ) {
            gc.setAlpha( fillAlpha );
            gc.setBackground( fillColor );
            gc.fillRectangle( 0, 0, clientW, clientH );
            // Restores opaque alpha so later drawing on this GC is not faded.
            gc.setAlpha( 0xff );
          } else {
            gc.fillRectangle( 0, 0, clientW, clientH );
          }
          break;
        case PAINT_HOLDER:
          gc.fillRectangle( 0, 0, clientW, clientH );
          if( image != null ) {
            gc.drawImage( image, imageX, imageY );
          }
          break;
        case UNDEFINED:
          gc.fillRectangle( 0, 0, clientW, clientH );
          break;
      }
    }
  }

  /**
   * Swatches are equal when their paints are equal, whatever their widget state; hashCode follows
   * the same paint.
   */
  @Override
  public boolean equals( Object object ) {
    if( object == this ) {
      return true;
    }
    if( !( object instanceof PaintSwatch ) ) {
      return false;
    }
    final PaintSwatch other = ( PaintSwatch )object;
    return paint.equals( other.paint );
  }

  @Override
  public int hashCode() {
    return paint.hashCode();
  }
}
