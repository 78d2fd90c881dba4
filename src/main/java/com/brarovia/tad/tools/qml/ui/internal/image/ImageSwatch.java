/*
 * Swatch control that paints an image centered for a 16-pixel icon, assigned through setImage, and
 * fills its client area instead when enabled with no live image; equality and hash follow that
 * image.
 */
package com.brarovia.tad.tools.qml.ui.internal.image;

import com.brarovia.tad.tools.qml.ui.internal.paint.Swatch;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class ImageSwatch extends Swatch {
	public ImageSwatch(Composite parent, int style) {
		this(parent, style, null);
		fillColor = null;
	}

	public ImageSwatch(Composite parent, int style, Color borderColor) {
		super(parent, style, borderColor);
	}

	@Override
	public boolean equals(Object object) {
		// With no image this is false for every argument, itself included.
		if (image == null) {
			return false;
		}

		if (object == this) {
			return true;
		}

		if (!(object instanceof ImageSwatch)) {
			return false;
		}

		ImageSwatch other = (ImageSwatch) object;

		return image.equals(other.image);
	}

	@Override
	public int hashCode() {
		if (image == null) {
			return 0;
		}

		return image.hashCode();
	}

	public void setImage(final Image image) {
		this.image = image;

		getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				// Runs later on the UI thread; a 24-pixel-wide client gives imageX (24 - 16) / 2 =
				// 4.
				imageX = (clientW - 16) / 2;
				imageY = (clientH - 16) / 2;

				if (! isDisposed()) {
					redraw();
				}
			}
		});
	}

	@Override
	protected void paintControl(GC gc) {

		super.paintControl(gc);

		if (isEnabled()) {
			if ((image != null) && !image.isDisposed()) {
				gc.drawImage(image, imageX, imageY + 1);
			} else {
				gc.fillRectangle(0, 0, clientW, clientH);
			}
		}
	}
}
