/*
 * Gives the image viewer's help: every target maps to one fixed context id, with change mask 0 and
 * no search expression.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

public class ImageViewerHelpContextProvider implements IContextProvider {
	
	public static final String ID_IMAGE_VIEWER = "com.brarovia.tad.tools.qml.help.image_viewer";
	
	@Override
	public IContext getContext(Object target) {
		return HelpSystem.getContext(ID_IMAGE_VIEWER);
	}

	@Override
	public int getContextChangeMask() {
		return 0;
	}

	@Override
	public String getSearchExpression(Object target) {
		return null;
	}

}
