/*
 * Check-box tool-bar action that shows or hides transparency on the active image canvas; it starts
 * checked, and each run passes the new checked state to the canvas.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import java.util.ResourceBundle;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Transparency button handler
 */
public class TransparencyHandler extends Action {

	public TransparencyHandler() {
		super(null, AS_CHECK_BOX);
		setImageDescriptor(QMLUIPlugin.getImageDescriptor("icons/imageviewer/toggle-transparency.png")); //$NON-NLS-1$
		setChecked(true);
		// The tool-tip text comes from the plugin resource bundle.
		setToolTipText(ResourceBundle.getBundle("plugin").getString("commands.tool.transparent.desc"));
	}

	final String transparency = "com.brarovia.tad.tools.qml.ui.internal.imageviewer.tool.transparent";

	public void run() {
		IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		// Nothing happens unless the active part is an ImageProvider.
		if (part instanceof ImageProvider) {
			((ImageProvider) part).getImageCanvas().toggleTransparency(isChecked());
		}
	}
}
