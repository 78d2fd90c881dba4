/*
 * Toolbar push button that asks the palette view part to toggle between icon and list layout;
 * notifyViewModeChanged sets its image and tooltip for a given mode.
 */
package com.brarovia.tad.tools.qml.ui.internal.palette;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import org.eclipse.jface.action.Action;

public class PaletteSwitchViewModeAction extends Action {

	
	private PaletteViewPart paletteView;
	
	public PaletteSwitchViewModeAction(PaletteViewPart paletteView) {
		super(null, AS_PUSH_BUTTON);
		
		this.paletteView = paletteView;
	}
	
	@Override
	public void run() {
		this.paletteView.switchViewMode();
	}
	
	/**
	 * The icon and tooltip name the mode a click would switch to, so icon view shows the list
	 * image.
	 */
	public void notifyViewModeChanged(boolean iconViewMode) {
		setImageDescriptor(QMLUIPlugin.getImageDescriptor(iconViewMode ? "icons/palette/palette-mode-list.png" : "icons/palette/palette-mode-icon.png"));
		setToolTipText(iconViewMode ? "List View" : "Icon View");
	}
}
