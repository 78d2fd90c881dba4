/*
 * A mutable colour with alpha, used alongside HSBA. Its constructors take four ints, an HSBA or an
 * SWT RGB, and getRGB converts back to SWT without the alpha.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

/**
 * Red, green, blue and alpha, each 0-255: the RGB twin of HSBA. The public fields are not
 * rechecked after construction.
 */
final public class RGBA implements Serializable {
	private static final long serialVersionUID = 1L;

	public int red, green, blue;
	/**
	 * Defaults to opaque, although every constructor assigns alpha explicitly.
	 */
	public int alpha = 0xff;

	public RGBA( int red, int green, int blue, int alpha )
	{
		// Out-of-range values fail through SWT.error with ERROR_INVALID_ARGUMENT.
		if( ( red > 255 ) || ( red < 0 ) ||
				(green > 255) || (green < 0) ||
				(blue > 255 ) || (blue < 0) ||
				(alpha > 255 ) || (alpha < 0)) SWT.error( SWT.ERROR_INVALID_ARGUMENT );
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public RGBA( HSBA hsba )
	{
		// SWT converts hue, saturation and brightness back to red, green and blue.
		RGB rgb = hsba.getRGB();
		this.red = rgb.red;
		this.green = rgb.green;
		this.blue = rgb.blue;
		// Alpha is copied straight from the HSBA's field.
		this.alpha = hsba.alpha;
	}

	public RGBA( RGB rgb )
	{
		// An SWT RGB carries no alpha, so the resulting colour is fully opaque.
		this( rgb.red, rgb.green, rgb.blue, 0xff );
	}

	public RGB getRGB(){
		// Alpha is dropped by this conversion.
		return new RGB( red, green, blue );
	}

	public boolean equals( Object object )
	{
		if( object == this ) return true;
		if( !( object instanceof RGBA ) ) return false;

		RGBA rgba = ( RGBA )object;

		// All four channels must match, so two colours that differ only in alpha are unequal.
		return ( rgba.red == red ) && ( rgba.green == green ) && ( rgba.blue == blue ) && ( rgba.alpha == alpha );
	}

	public int hashCode()
	{
		// Packs one channel per byte with alpha highest: (255, 0, 0, 255) gives 0xFF0000FF, which
		// is negative as an int.
		return ( alpha << 24 ) | ( blue << 16 ) | ( green << 8 ) | red;
	}

	public String toString()
	{
		return "RGBA {" + red + ", " + green + ", " + blue + ", " + alpha + "}";
	}

}
