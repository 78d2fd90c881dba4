package com.brarovia.tad.tools.qml.ui.internal;

/**
 * Each ID is the help prefix plus a suffix, e.g. com.brarovia.tad.tools.qml.help.image_viewer.
 */
public class QMLUIHelpContext
{
    public static final String HELP_ID_PROPERTIES_VIEW = QMLUIConstants.ID_HELP_PREFIX + "properties_view"; //$NON-NLS-1$
    public static final String HELP_ID_COMPONENTS_VIEW = QMLUIConstants.ID_HELP_PREFIX + "components_view"; //$NON-NLS-1$
    public static final String HELP_ID_IMAGE_VIEWER = QMLUIConstants.ID_HELP_PREFIX + "image_viewer"; //$NON-NLS-1$
}
