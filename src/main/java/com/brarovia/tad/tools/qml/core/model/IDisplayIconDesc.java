/*
 * Supplies the SWT images shown for a type or palette item, in three sizes.
 */
package com.brarovia.tad.tools.qml.core.model;

import org.eclipse.swt.graphics.Image;

/**
 * The icons of a type or palette item.
 */
public interface IDisplayIconDesc {

    Image getSmallImage();

    Image getMediumImage();

    Image getLargeImage();

    /** The large or the small image. */
    Image getImage(boolean large);
}
