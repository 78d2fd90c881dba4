/*
 * Operations a part exposes so handlers and listeners can reach its canvas and refresh or change
 * it.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import org.eclipse.core.resources.IFile;

public interface ImageProvider {
    public ImageCanvas getImageCanvas();
    public void refreshImage();
    public void removeImagePart();
    public void addImagePart(IFile newPart);
    
}
