package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handles Panning
 */
public class PanningHandler extends AbstractHandler implements RadioCommands {

	/**
	 * Selects the pan tool and turns off measure and zoom, so the three tools behave like radio
	 * buttons. If pan is already on, or the active part is no image provider or its canvas cannot
	 * pan, only the pan command's UI elements are refreshed.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ICommandService cmd = HandlerUtil.getActiveWorkbenchWindow(event).getService(
				ICommandService.class);
		IWorkbenchPart part = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().getActivePart();
		Command c = cmd.getCommand(panning);
		if (!c.getState(state).getValue().equals(true) && part instanceof ImageProvider
				&& ((ImageProvider) part).getImageCanvas().canPan()) {
			HandlerUtil.toggleCommandState(c);
			c = cmd.getCommand(measure);
			if (c.getState(state).getValue().equals(true)) {
				HandlerUtil.toggleCommandState(c);
			}
			c = cmd.getCommand(zoom);
			if (c.getState(state).getValue().equals(true)) {
				HandlerUtil.toggleCommandState(c);
			}
			if (part instanceof ImageProvider) {
				((ImageProvider) part).getImageCanvas().setTool(ImageCanvas.Tools.PAN);
			}
			return null;
		}
		cmd.refreshElements(panning, null);
		return null;
	}
}
