/*
 * Makes zoom the active image tool: switches the zoom command's toggle state on, switches off the
 * measure and panning commands if they are on, then sets the active editor's canvas tool to ZOOM.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;

public class ZoomToolHandler extends AbstractHandler implements RadioCommands  {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ICommandService cmd = HandlerUtil.getActiveWorkbenchWindow(event).getService(ICommandService.class);			
		Command c = cmd.getCommand(zoom);
		// If zoom is already on, it only refreshes the zoom command's UI elements and returns, so
		// clicking the active tool never turns it off.
		if(c.getState(state).getValue().equals(true)) {
			cmd.refreshElements(zoom, null);
			return null;
		}
		HandlerUtil.toggleCommandState(c);
		// Measure and panning are switched off so only one of the three tools is on at a time.
		c  = cmd.getCommand(measure);
		if(c.getState(state).getValue().equals(true)) {
			HandlerUtil.toggleCommandState(c);
		}
		c  = cmd.getCommand(panning);
		if(c.getState(state).getValue().equals(true)) {
			HandlerUtil.toggleCommandState(c);
		}
		IWorkbenchPart part = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().getActivePart();		
		// Only an active part that is an ImageProvider gets its canvas tool changed; otherwise
		// only the command states change.
		if(part instanceof ImageProvider) {
			((ImageProvider)part).getImageCanvas().setTool(ImageCanvas.Tools.ZOOM);
		}
		return null;
	}

}
