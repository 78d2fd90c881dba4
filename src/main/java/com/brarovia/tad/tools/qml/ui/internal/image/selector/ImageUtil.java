/*
 * Scales SWT images into a fixed-size box and converts resource path strings to and from
 * percent-encoded URI form. scaleImage keeps the source's aspect ratio, centres the result and
 * fills the rest of the box with a background colour. encodeUriString and decodeUriString are
 * meant to be used as a pair: the first quotes characters that are illegal in a URI, and the
 * second turns a URI string back into a plain path.
 */
package com.brarovia.tad.tools.qml.ui.internal.image.selector;

import com.brarovia.tad.tools.qml.core.util.SWTUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class ImageUtil {

	/**
	 * Picks the smaller of the two ratios so that the whole source fits inside the box. For
	 * example, 200x100 into 100x100 gives widthRatio 0.5 and heightRatio 1.0; the width ratio
	 * wins, so the image is drawn at 100x50 with destY 25. The caller owns the returned Image and
	 * must dispose it.
	 */
	public static Image scaleImage(Image source, int newWidth,
			int newHeight,Color background) {
		Rectangle sourceBounds = source.getBounds();

		int oldWidth = sourceBounds.width;
		int oldHeight = sourceBounds.height;
		double widthRatio = (double) newWidth / oldWidth;
		double heightRatio = (double) newHeight / oldHeight;

		int destWidth, destHeight;
		if (heightRatio < widthRatio) {
			destWidth = (int) (oldWidth * heightRatio);
			destHeight = (int) (oldHeight * heightRatio);
		} else {
			destWidth = (int) (oldWidth * widthRatio);
			destHeight = (int) (oldHeight * widthRatio);
		}

		int destX = (newWidth - destWidth) / 2;
		int destY = (newHeight - destHeight) / 2;

		Image newImage = new Image(SWTUtil.getDisplay(), newWidth, newHeight);
		GC gc = new GC(newImage);
		// SWT throws SWTException from these setters when advanced graphics are unavailable;
		// drawing then goes ahead with default quality.
		try {
			 gc.setAntialias(SWT.ON);
			 gc.setInterpolation(SWT.HIGH);
		} catch(SWTException e) {
			//ignore
		}
		// The whole box is filled first so that the letterbox margins left by centring show the
		// background colour.
		gc.setBackground(background);
		gc.fillRectangle(0, 0, newWidth, newHeight);
		gc.drawImage(source, 0, 0, oldWidth, oldHeight, destX, destY,
				destWidth, destHeight);
		gc.dispose();

		return newImage;
	}

	/**
	 * Does not encode colon-forward slash, use decodeUriString to get back the
	 * original string
	 * 
	 * @param str
	 *            not encoded uri string.
	 * @return encoded URI string or null if string is not valid.
	 */
	public static String encodeUriString(String str) {
		String out = str;
		// A string that already contains '%' is treated as encoded and is returned unchanged, so
		// encoding it twice does not escape the '%' again.
		if (!str.contains("%")) {
			URI uri;
			try {
				uri = new URI(null, str, null);
				out = uri.toASCIIString();
			} catch (URISyntaxException e) {
				out = null;
			}
		}
		return out;
	}

	/**
	 * @param str
	 *            source to decode
	 * @return decoded URI string or null if string is not valid
	 */
	public static String decodeUriString(String str) {
		if (str.contains(" ")) {
			if (str.startsWith("asset:///")) {
				str = str.substring(9);
			}
			return str;
		}
		String colonBars = "";
		int pos = str.indexOf(":/");
		if (pos != -1) {
			colonBars = ":";
			char ch = 0;
			for (int i = pos + 1; i < str.length(); i++) {
				ch = str.charAt(i);
				if (ch != '/') {
					break;
				}
				colonBars += "/";
			}
		}
		String s;
		try {
			URI uri = new URI(str);
			String scheme = uri.getScheme();
			scheme = "asset".equals(scheme) ? null : scheme;
			s = scheme == null ? "" : scheme + colonBars;
			String ts = uri.getPath();
			ts = ts == null ? "" : ts;
			ts = ts.startsWith("/") ? ts.substring(1) : ts;
			String authority = uri.getAuthority();
			authority = authority == null ? "" : authority + "/";
			return s + authority + ts;
		} catch (URISyntaxException e) {
			return null;
		}

	}

	private ImageUtil() {

	}
}
