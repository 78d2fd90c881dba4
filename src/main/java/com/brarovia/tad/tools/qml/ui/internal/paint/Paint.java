/*
 * Wraps either a ColorHolder with concrete color values or a PaintHolder reference to a paint
 * definition, with a Kind recording which constructor was used. The other holder stays null, and
 * the no-argument constructor sets neither, giving the UNDEFINED kind shared as UNDEFINED_PAINT.
 * Fields are final; isValid checks the held value and, for indirect references, that the
 * referenced id exists in the given ImagePaintDefinitions.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint;

import com.brarovia.tad.tools.qml.core.model.ColorHolder;
import com.brarovia.tad.tools.qml.core.model.PaintHolder;

public class Paint
{
	/**
	 * Shared undefined instance; equals treats every undefined paint as equal to it, so compare
	 * with equals rather than ==.
	 */
	public static final Paint	UNDEFINED_PAINT	= new Paint();

	public enum Kind
	{
		COLOR_HOLDER, // actual color values

		PAINT_HOLDER, // reference to a paint definition

		UNDEFINED // not defined
	}

	private final ColorHolder					ch;
	private final PaintHolder					ph;
	private final Kind							kind;

	public Paint()
	{
		ch = null;
		ph = null;
		kind = Paint.Kind.UNDEFINED;
	}

	/**
	 * The holder is not checked, so a COLOR_HOLDER paint may hold null; isValid then returns
	 * false.
	 */
	public Paint( ColorHolder colorHolder )
	{
		ch = colorHolder;
		ph = null;
		kind = Paint.Kind.COLOR_HOLDER;
	}

	public Paint( PaintHolder paintHolder )
	{
		ch = null;
		ph = paintHolder;
		kind = Paint.Kind.PAINT_HOLDER;
	}

	public boolean isDefined()
	{
		if( kind != Paint.Kind.UNDEFINED )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isUndefined()
	{
		if( kind == Paint.Kind.UNDEFINED )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isColorHolder()
	{
		if( kind == Paint.Kind.COLOR_HOLDER )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Valid only if the holder exists and reports itself valid; an indirect reference also needs a
	 * non-null definitions set that contains its id, so with null definitions every indirect
	 * reference is invalid.
	 */
	public boolean isValid( ImagePaintDefinitions imagePaintDefs )
	{
		switch( kind )
		{
			case COLOR_HOLDER:
				if( ( ch != null ) && ch.isValid() )
				{
					return true;
				}
				return false;
			case PAINT_HOLDER:
				if( ( ph != null ) && ph.isValid() )
				{
					if( ph.getKind() == PaintHolder.Kind.INDIRECT_REFERENCE )
					{
						if( imagePaintDefs == null )
						{
							return false;
						}
						else if( !imagePaintDefs.contains( ph.getIndirectReferenceString() ) )
						{
							return false;
						}
					}
					return true;
				}
				return false;
			case UNDEFINED:
				// an undefined paint is not treated as valid
				return false;
		}
		return false; // just to satisfy compiler
	}

	public boolean isPaintHolder()
	{
		if( kind == Paint.Kind.PAINT_HOLDER )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public Kind getKind()
	{
		return kind;
	}

	public ColorHolder getColorHolder()
	{
		return ch;
	}

	public PaintHolder getPaintHolder()
	{
		return ph;
	}

	@Override
	public int hashCode()
	{
		// Kind is not mixed in: an undefined paint hashes to 17, and equal paints hold equal
		// holders, so they hash alike.
		return 17 + ( ( ch == null ) ? 0 : ch.hashCode() ) * 31
			+ ( ( ph == null ) ? 0 : ph.hashCode() );
	}

	@Override
	public boolean equals( Object obj )
	{
		if( this == obj ) return true;

		if( !( obj instanceof Paint ) ) return false;

		final Paint that = ( Paint )obj;
		// Both kinds must match, so a color paint never equals a reference paint even when both
		// holders are null.
		switch( kind )
		{
			case COLOR_HOLDER:
				// A holder may be null, and then equals only a null holder of the same kind.
				return that.kind == kind && java.util.Objects.equals( ch, that.ch );
			case PAINT_HOLDER:
				return that.kind == kind && java.util.Objects.equals( ph, that.ph );
			case UNDEFINED:
				if( that.kind == Paint.Kind.UNDEFINED )
				{
					return true;
				}
				else
				{
					return false;
				}
		}
		return false;
	}

	@Override
	public String toString()
	{
		if( ch != null )
		{
			return new StringBuilder( "Paint: " ).append( ch.toString() ).toString();
		}
		else if( ph != null )
		{
			return new StringBuilder( "Paint: " ).append( ph.toString() ).toString();
		}
		else
		{
			return "Paint: Undefined";
		}
	}

	/**
	 * Color holders give their own short form, while references use the holder's full toString.
	 */
	public String toShortString()
	{
		if( ch != null )
		{
			return ch.toShortString();
		}
		else if( ph != null )
		{
			return ph.toString();
		}
		else
		{
			return "Undefined";
		}
	}

}
