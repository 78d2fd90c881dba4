/*
 * Holds a color as hue, saturation and brightness plus an 8-bit alpha, built from HSB values or
 * from RGB components converted by SWT's RGB.getHSB. Constructors reject out-of-range input with
 * SWT.ERROR_INVALID_ARGUMENT, and getRGB converts back.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

final public class HSBA implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public float hue, saturation, brightness;
	public int alpha = 0xff;

	/**
	 * Accepted ranges, all inclusive: hue 0-360 degrees, saturation and brightness 0-1, alpha
	 * 0-255.
	 */
	public HSBA( float hue, float saturation, float brightness, int alpha )
	{
		if( (hue > 360) || ( hue < 0 ) ||
			(saturation > 1 ) || (saturation < 0) || (brightness > 1 ) || (brightness < 0) ||
		    (alpha > 255) || (alpha < 0)) SWT.error( SWT.ERROR_INVALID_ARGUMENT );
		this.hue = hue;
		this.saturation = saturation;
		this.brightness = brightness;
		this.alpha = alpha;
	}

	public HSBA( float hue, float saturation, float brightness )
	{
		this( hue, saturation, brightness, 0xff );
	}

	public HSBA( HSBA hsba )
	{
		this( hsba.hue, hsba.saturation, hsba.brightness, hsba.alpha );
	}

	/**
	 * Checks each component is 0-255, then lets SWT convert to HSB; pure red 255,0,0 gives hue 0,
	 * saturation 1, brightness 1.
	 */
	public HSBA( int red, int green, int blue, int alpha )
	{
	  if( ( red > 255 ) || ( red < 0 ) ||
			  (green > 255) || (green < 0) ||
			  (blue > 255 ) || (blue < 0) ||
			  (alpha > 255 ) || (alpha < 0)) SWT.error( SWT.ERROR_INVALID_ARGUMENT );
	
	  
	  
	  float[] hsb = new RGB( red, green, blue ).getHSB();
	  
	  this.hue = hsb[ 0 ];
	  this.saturation = hsb[ 1 ];
	  this.brightness = hsb[ 2 ];
	  this.alpha = alpha;
	  
	}

	public HSBA( RGBA rgba )
	{
		this( rgba.red, rgba.green, rgba.blue, rgba.alpha );
	}

	public HSBA( int red, int green, int blue )
	{
		this( red, green, blue, 0xff );
	}


	public HSBA( RGB rgb ) {
	  this( rgb.red, rgb.green, rgb.blue, 0xff );
	}
	
	public HSBA( RGB rgb, int alpha ) {
		this( rgb.red, rgb.green, rgb.blue, alpha );
	}

	
	/**
	 * Alpha is dropped because RGB has no alpha channel.
	 */
	public RGB getRGB(){
		return new RGB( hue, saturation, brightness );
	}

	public boolean equals( Object object )
	{
		if( object == this ) return true;
		if( !( object instanceof HSBA ) ) return false;

		HSBA hsba = ( HSBA )object;

		if( ( hsba.hue == hue ) && ( hsba.saturation == saturation ) && ( hsba.brightness == brightness ) && ( hsba.alpha == alpha ) ) return true;

		return false;
	}

	/**
	 * Saturation and brightness lie in 0-1, so their int casts add only 0 or 1; hue is scaled into
	 * 0-255, so 180 degrees gives 127. Equal objects have equal fields and so hash alike.
	 */
	public int hashCode()
	{
		return ( alpha << 24 ) | ( ( ( int )brightness ) << 16 ) | ( ( ( int )saturation ) << 8 )
			| ( int )( hue / (360.0f) * 255.0f ) ;
	}

	public String toString()
	{
		return "HSBA {" + hue + ", " + saturation + ", " + brightness + ", " + alpha + "}";
	}

}
