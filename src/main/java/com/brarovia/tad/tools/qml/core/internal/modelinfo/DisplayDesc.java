/*
 * Pairs a display name and optional short description with icons. The icons are always the same
 * unknown-component images, whatever the name, looked up through QMLUIPlugin at the three sizes
 * named in their paths.
 */
package com.brarovia.tad.tools.qml.core.internal.modelinfo;

import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IDisplayIconDesc;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import org.eclipse.swt.graphics.Image;

/**
 * A name, a one-line description and the icons shown with them. toString() gives the name.
 */
class DisplayDesc implements IDisplayDesc, IDisplayIconDesc {

    private final String displayName;
    /**
     * May be null, as enum constants pass none.
     */
    private final String shortDesc;

    DisplayDesc(String displayName, String shortDesc) {
        this.displayName = displayName;
        this.shortDesc = shortDesc;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public Image getSmallImage() {
        return QMLUIPlugin.getImage("icons/components/component-unknown-16.png");
    }

    public Image getMediumImage() {
        return QMLUIPlugin.getImage("icons/components/component-unknown-32.png");
    }

    public Image getLargeImage() {
        return QMLUIPlugin.getImage("icons/components/component-unknown-64.png");
    }

    public Image getImage(boolean large) {
        // Only small or large; the medium image is never chosen here.
        return large ? getLargeImage() : getSmallImage();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
