/*
 * Toolbar push button that flips the view between properties and signals. set shows the mode a
 * click would switch to: true (properties shown) gives the signals icon and tooltip "Signals". The
 * constructor calls set(true) to match State's default.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.view;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import org.eclipse.jface.action.Action;

class SwitchContentModeAction extends Action {

    private PropertiesViewPart propertiesView;

    public SwitchContentModeAction(PropertiesViewPart propertiesView) {
        super(null, Action.AS_PUSH_BUTTON);
        this.propertiesView = propertiesView;
        set(true);
    }

    @Override
    public void run() {
        propertiesView.switchContentMode();
    }

    void set(boolean contentMode) {
        setImageDescriptor(QMLUIPlugin.getImageDescriptor(!contentMode ?
                "icons/propertiesview/mode-properties-view.png" : "icons/propertiesview/mode-signals-view.png")); //$NON-NLS-1$ //$NON-NLS-2$
        setToolTipText(!contentMode ? "Properties" : "Signals"); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
