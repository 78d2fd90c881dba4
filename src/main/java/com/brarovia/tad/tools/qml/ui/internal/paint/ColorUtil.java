package com.brarovia.tad.tools.qml.ui.internal.paint;

import com.brarovia.tad.tools.qml.core.model.ColorHolder;

/**
 * Static helpers only. The private constructor prevents instances.
 */
public final class ColorUtil {
	/**
	 * Parses a String containing a low-precision color into a ColorHolder. This accepts the following forms:
	 * <br/> 
	 * <br/>- A hexadecimal number starting with '#' 
	 * <br/>- A hexadecimal number NOT starting with '#'
	 * <br/>- A "floating-point" number, like "0.23,0.32,0.24,0.41"
	 * <br/>- A QML constant using a case-insensitive constant value, like "magenta" (or also form "Color.create("magenta")" or "Color.magenta")
	 * <br/>If a string can't parse, then it will return null
	 * 
	 * @param freeFormText the String to parse
	 * @return the ColorHolder representing the parsed or null if it can't parse
	 */
	public static ColorHolder parseColorHolder(final String freeFormText) {
		if(null == freeFormText) {
			return null;
		}
		
		String text = freeFormText.trim();
		if(text.isEmpty()) {
			return null;
		}
		
		// Strips a Color.name or Color.create("...") wrapper so the inner value is parsed. replace
		// removes every occurrence of the word, not just the prefix.
		if(text.startsWith("Color")) {
			text = text.replace("Color", "").trim();
			if(text.startsWith(".")) {
				text = text.substring(1).trim();
			}
			
			if(text.startsWith("create")) {
				text = text.replace("create", "").trim();
				text = text.replace("\"", "").trim();
				text = text.replace("(", "").trim();				
				text = text.replace(")", "").trim();
			}
		}
		
		if(text.contains("#")) {
			return parseHexString(text);
		}
		
		// Any text that parses as hexadecimal is taken as a hex color before the comma form or
		// names are tried, so this order decides between them.
		try {
			Long.parseLong(text.trim(), 16);
			return parseHexString(text);
		} catch (NumberFormatException ex) {
			// not a plain hexadecimal number, try the other forms
		}
		
		if(text.contains(",")) {
			return parseFloatingPointColorString(text);
		}
		
		return parseNamedColorString(text);
	}
	
	/**
	 * Parses a hexadecimal string, removing the hash sign if necessary and allowing 
	 * for 3-, 4-, 6-, and 8-digit forms
	 * or returns null to indicate an invalid string
	 * 
	 * @param hexStr the string that may represent a hexadecimal number
	 * @return the ColorHolder representing the parse or null if it can't parse 
	 */
	public static ColorHolder parseHexString(String hexStr) {
		// The stored value always carries a leading hash, whether or not the input had one.
		String normalHexStr = normalizeHexText(hexStr.replace("#", "").trim());
		return (null == normalHexStr) ? null : new ColorHolder("#" + normalHexStr);
	}
	
	/**
	 * Parses a hexadecimal number into a 6- or 8-digit hexadecimal number of the form RRGGBB or AARRGGBB, or else null
	 * 
	 * @param hexStr the number to parse
	 * @return the normalized form or null if it cannot parse
	 */
	private static String normalizeHexText(String hexStr) {
		final String hex = hexStr.replace("#", "").trim();
		
		try {
		    // Rejects non-hexadecimal characters before the length is looked at.
		    Long.parseLong(hex, 16);
		} catch (NumberFormatException ex) {
			return null;
		}
		
		// Three and four digits expand by doubling each digit: "f0a" becomes "ff00aa". Lengths 5,
		// 7 and over 8 are rejected.
		switch(hex.length()) {
		case 3: {
			final String r = hex.substring(0, 1),
					g = hex.substring(1, 2),
					b = hex.substring(2, 3);
			return r + r + g + g + b + b;
		}
		case 4: {
			final String a = hex.substring(0, 1),
					r = hex.substring(1, 2),
					g = hex.substring(2, 3),
					b = hex.substring(3, 4);
			return a + a + r + r + g + g + b + b;
		}
		case 6:
			// fall-through
		case 8:
			return hex;
		default:
			return null;
		}
	}
	
	/**
	 * Parses a three or four value floating point string representing color and returns a ColorHolder or null if invalid
	 * @param floatingPointStr the string to parse
	 * @return the color or null if the string doesn't parse
	 */
	private static ColorHolder parseFloatingPointColorString(final String floatingPointStr) {
		try {
			final String[] parts = floatingPointStr.split(",");
			// Components are read in the order r,g,b,a. Each must lie in 0..1 or the whole string
			// is rejected.
			if(parts.length == 4) {
				final double r = Double.parseDouble(parts[0]),
						g = Double.parseDouble(parts[1]),
						b = Double.parseDouble(parts[2]),
						a = Double.parseDouble(parts[3]);
				
				if(!isValidFloats(a,r,g,b)) {
					return null;
				}
				
				return new ColorHolder(r,g,b,a);				
			} else if(parts.length == 3) {
				final double r = Double.parseDouble(parts[0]),
						g = Double.parseDouble(parts[1]),
						b = Double.parseDouble(parts[2]);
				if(!isValidFloats(r,g,b)) {
					return null;
				}
				return new ColorHolder(r,g,b);				
			} else {
				return null;
			}
			
			
		} catch (NumberFormatException | IndexOutOfBoundsException ex) {
			// A component that is not a number yields null instead of an exception.
			return null;
		}
	}
	
	private static boolean isValidFloats(final double ... values) {
		for(final double d : values) {
			if(d < 0 || d > 1) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Parses a named color string like "magenta" into a ColorHolder
	 * @param colorNameStr the string to parse
	 * @return the ColorHolder representative of that string or null if the string is not a valid name
	 */
	private static ColorHolder parseNamedColorString(final String colorNameStr) {
		// Names must match a ColorKind constant, ignoring case.
		for(ColorHolder.ColorKind colorKind : ColorHolder.ColorKind.values()) {
			if(colorKind.name().equalsIgnoreCase(colorNameStr)) {
				return new ColorHolder(colorKind);
			}
		}
		
		return null;
	}
	
	/**
	 * Converts a RGBA to a ColorHolder
	 * 
	 * @param rgba the RGBA to convert
	 * @return the ColorHolder representing this data, never null
	 */
	public static ColorHolder rgbaToColorHolder(final RGBA rgba) {
		// The string is built as #AARRGGBB, with alpha first.
		final StringBuilder sb = new StringBuilder();
		sb.append("#");
		sb.append(pad2(Integer.toHexString(rgba.alpha)));
		sb.append(pad2(Integer.toHexString(rgba.red)));
		sb.append(pad2(Integer.toHexString(rgba.green)));
		sb.append(pad2(Integer.toHexString(rgba.blue)));

		return new ColorHolder(sb.toString());
	}
	
	/**
	 * Converts a HSBA to a ColorHolder
	 * 
	 * @param hsba the HSBA to convert
	 * @return the ColorHolder representing this data, never null
	 */
	public static ColorHolder hsbaToColorHolder(final HSBA hsba) {
		return rgbaToColorHolder(new RGBA(hsba));
	}
	
	/**
	 * Converts a ColorHolder to a RGBA 
	 * 
	 * @param ch the ColorHolder to convert
	 * @return the RGBA representing this color, or null if the data cannot be converted
	 */
	public static RGBA colorHolderToRgba(final ColorHolder ch) {
		// ch must not be null. Its kind selects which accessors hold the color data.
		switch(ch.getKind()) {
		case COLOR:
			return new RGBA(ch.getColorKind().toRGB());
		case HEX_COLOR_STRING:
			return hexColorStringToRgba(ch.getHexColorString());
		case FLOAT_COLOR_ARRAY:
			// Components in 0..1 scale to 0..255. For example, 0.5 gives 127.5, which rounds to
			// 128. Any result outside 0..255 gives null.
			final int r = (int)Math.round(ch.getFloatColorR() * 255.0),
					g = (int)Math.round(ch.getFloatColorG() * 255.0),
					b = (int)Math.round(ch.getFloatColorB() * 255.0),
					a = (int)Math.round(ch.getFloatColorA() * 255.0);
			if(r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255 || a < 0 || a > 255) {
				return null;
			}
			
			return new RGBA(r,g,b,a);
		default:
			return null;
		}		
	}
	
	/**
	 * Converts a ColorHolder to a HSBA 
	 * 
	 * @param ch the ColorHolder to convert
	 * @return the HSBA representing this color, or null if the data cannot be converted
	 */
	public static HSBA colorHolderToHsba(final ColorHolder ch) {
		switch(ch.getKind()) {
		case COLOR:
			return new HSBA(ch.getColorKind().toRGB());
		case HEX_COLOR_STRING:
			final RGBA rgba = hexColorStringToRgba(ch.getHexColorString());
			return new HSBA(rgba);
		case FLOAT_COLOR_ARRAY:
			final int r = (int)Math.round(ch.getFloatColorR() * 255.0),
					g = (int)Math.round(ch.getFloatColorG() * 255.0),
					b = (int)Math.round(ch.getFloatColorB() * 255.0),
					a = (int)Math.round(ch.getFloatColorA() * 255.0);
			if(r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255 || a < 0 || a > 255) {
				return null;
			}
			
			return new HSBA(r,g,b,a);
		default:
			return null;
		}		
	}
	
	/**
	 * If the given string represents a hexadecimal color (with or without a leading hash (#)), the given string is converted to a RGBA. 
	 * 
	 * Otherwise returns null
	 * 
	 * Handles 3-, 4-, 6-, and 8-digit hexadecimal forms.
	 * @param hexStr the string to convert
	 * @return the RGBA object or null if not a valid form
	 */
	public static RGBA hexColorStringToRgba(String hexStr) {
		if(hexStr == null) {
			return null;
		}

		String hex = hexStr.trim();
		if(hex.isEmpty()) {
			return null;
		}
		
		hex = hexStr.replace("#", "").trim();
		hex = normalizeHexText(hex);
		// Alpha defaults to 255 (opaque) when the string carries none.
		int a = 255, r;
		int g;
		int b;
		try {
			// normalizeHexText returns null for bad input. parseLong then throws
			// NumberFormatException, so that case also returns null here.
			Long.parseLong(hex, 16);
		} catch (NumberFormatException ex) {
			return null;
		}
		
		try {
			switch(hex.length()) {
			case 6:
				r = Integer.parseInt(hex.substring(0, 2), 16);
				g = Integer.parseInt(hex.substring(2, 4), 16);
				b = Integer.parseInt(hex.substring(4, 6), 16);
				break;
			case 8:
				a = Integer.parseInt(hex.substring(0, 2), 16);
				r = Integer.parseInt(hex.substring(2, 4), 16);
				g = Integer.parseInt(hex.substring(4, 6), 16);
				b = Integer.parseInt(hex.substring(6, 8), 16);
				break;
			case 3:
				r = Integer.parseInt(hex.substring(0, 1), 16);
				g = Integer.parseInt(hex.substring(1, 2), 16);
				b = Integer.parseInt(hex.substring(2, 3), 16);
				break;
			case 4:
				a = Integer.parseInt(hex.substring(0, 1), 16);
				r = Integer.parseInt(hex.substring(1, 2), 16);
				g = Integer.parseInt(hex.substring(2, 3), 16);
				b = Integer.parseInt(hex.substring(3, 4), 16);
				break;					
			default:
				return null;
			}
		} catch (NumberFormatException ex) {
			return null;
		}

		return new RGBA(r,g,b,a);
	}
	
	private static String pad2(String toPad){
		// Left-pads with zeros and keeps only the last two characters: "5" becomes "05".
		String temp = "000" + toPad;
		int len = temp.length();
		return temp.substring(len-2, len);
	}
	
	private ColorUtil() {}
}
