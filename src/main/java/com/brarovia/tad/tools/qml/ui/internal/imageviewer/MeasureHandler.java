/*
 * Handles the measure command as one of three radio-like toggles, alongside panning and zoom.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;

public class MeasureHandler extends AbstractHandler implements RadioCommands  {
	public MeasureHandler() {
		
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ICommandService cmd = HandlerUtil.getActiveWorkbenchWindow(event).getService(ICommandService.class);
		Command c = cmd.getCommand(measure);
		// If measure is already on, only its UI elements are refreshed so it stays selected.
		if (c.getState(state).getValue().equals(true)) {
			cmd.refreshElements(measure, null);
		} else {
			HandlerUtil.toggleCommandState(c);
			
			// Turns off panning and zoom where they are on, so at most measure stays set.
			c = cmd.getCommand(panning);
			if (c.getState(state).getValue().equals(true)) {
				HandlerUtil.toggleCommandState(c);
			}
			c = cmd.getCommand(zoom);
			if (c.getState(state).getValue().equals(true)) {
				HandlerUtil.toggleCommandState(c);
			}
			IWorkbenchPart part = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().getActivePart();
	        // Only an active part that is an ImageProvider gets its canvas tool switched.
	        if (part instanceof ImageProvider) {
	        	((ImageProvider)part).getImageCanvas().setTool(ImageCanvas.Tools.MEASURE);
	        }
		}

		return null;
	}

}
