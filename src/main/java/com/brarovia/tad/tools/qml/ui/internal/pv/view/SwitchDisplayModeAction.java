/*
 * Toolbar push button that flips the listing between category and alphabetic display. set shows
 * the mode a click would switch to: true (category shown) gives the alphabetic icon and tooltip
 * "List View". The constructor calls set(true) to match State's default.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.view;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import org.eclipse.jface.action.Action;

class SwitchDisplayModeAction extends Action {

    private PropertiesViewPart propertiesView;

    public SwitchDisplayModeAction(PropertiesViewPart propertiesView) {
        super(null, Action.AS_PUSH_BUTTON);
        this.propertiesView = propertiesView;
        set(true);
    }

    @Override
    public void run() {
        propertiesView.switchDisplayMode();
    }

    void set(boolean displayType) {
        setImageDescriptor(QMLUIPlugin.getImageDescriptor(!displayType ?
                "icons/propertiesview/mode-category-view.png" : "icons/propertiesview/mode-alphabetic-view.png")); //$NON-NLS-1$ //$NON-NLS-2$
        setToolTipText(!displayType ? "Category View" : "List View"); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
