/*
 * Toolbar push button that asks the palette view part to toggle between large and small icons;
 * notifyViewModeChanged sets its image and tooltip for a given mode.
 */
package com.brarovia.tad.tools.qml.ui.internal.palette;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import org.eclipse.jface.action.Action;

public class PaletteSwitchIconModeAction extends Action {
	
	private PaletteViewPart paletteView;
	
	public PaletteSwitchIconModeAction(PaletteViewPart paletteView) {
		super(null, AS_PUSH_BUTTON);
		
		this.paletteView = paletteView;
	}
	
	@Override
	public void run() {
		this.paletteView.switchIconMode();
	}
	
	/**
	 * The icon and tooltip name the mode a click would switch to, so large mode shows the
	 * small-icon image.
	 */
	public void notifyViewModeChanged(boolean largeIconMode) {
		setImageDescriptor(QMLUIPlugin.getImageDescriptor(largeIconMode ? "icons/palette/palette-mode-small.png" : "icons/palette/palette-mode-large.png"));
		setToolTipText(largeIconMode ? "Small Icons" : "Large Icons");
	}
}
