/*
 * Holds string constants for the QML UI plugin: action and help identifiers, and icon paths
 * relative to the bundle. The icon paths are passed to QMLUIPlugin.getImage, getImageOrNull or
 * getImageDescriptor. Each of these resolves the path against the bundle named by ID_PLUGIN and
 * uses the same string as the ImageRegistry key, so two constants with equal text share one cached
 * image.
 */
package com.brarovia.tad.tools.qml.ui.internal;

/**
 * The //$NON-NLS-1$ marker on each line tells Eclipse tooling that the literal is not user-visible
 * text to externalize; removing one only brings back a warning and changes no behaviour.
 */
public class QMLUIConstants
{
    //QPlugin IDs
    public static final String ID_HELP_PREFIX = "com.brarovia.tad.tools.qml.help."; //$NON-NLS-1$
    /**
     * Both action IDs start with com.brarovia.tad.tools.qml.ui, the same text as
     * QMLUIPlugin.ID_PLUGIN, followed by the action name.
     */
    public static final String VIEW_MODE_ACTION = "com.brarovia.tad.tools.qml.ui.switchView"; //$NON-NLS-1$
    public static final String ICON_MODE_ACTION = "com.brarovia.tad.tools.qml.ui.iconView"; //$NON-NLS-1$
    //Project Icons
    public static final String IMAGE_FILE_16 = "icons/imageviewer/image.png"; //$NON-NLS-1$
    /**
     * Although named as a thumbnail, this file sits in the properties view folder rather than
     * beside IMAGE_FILE_16 in the image viewer folder. Moving the file means changing this path,
     * because a missing path makes getImage throw a RuntimeException.
     */
    public static final String UNKNOWN_IMAGE_THUMBNAIL_32 = "icons/propertiesview/image32.png"; //$NON-NLS-1$
    /**
     * The three unknown-component icons differ only in the numeric suffix of the file name, which
     * each constant repeats, so adding a size needs both a new file and a matching constant.
     */
    public static final String IMAGE_COMPONENT_UNKNOWN_16 = "icons/components/component-unknown-16.png"; //$NON-NLS-1$
    public static final String IMAGE_COMPONENT_UNKNOWN_32 = "icons/components/component-unknown-32.png"; //$NON-NLS-1$
    public static final String IMAGE_COMPONENT_UNKNOWN_64 = "icons/components/component-unknown-64.png"; //$NON-NLS-1$

    //Properties View Icons
    public static final String IMAGE_PROPERTIES_VIEW = "icons/propertiesview/properties-view.png"; //$NON-NLS-1$
    /**
     * Each properties view path points to a file under icons/propertiesview. The constant name is
     * the file name upper-cased, with hyphens turned into underscores and IMAGE_PROPERTIES_ put in
     * front, except for the cases noted below.
     */
    public static final String IMAGE_PROPERTIES_ALIGN_BOTTOM = "icons/propertiesview/align-bottom.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ALIGN_H_CENTER = "icons/propertiesview/align-h-center.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ALIGN_H_FILL = "icons/propertiesview/align-h-fill.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ALIGN_LEFT = "icons/propertiesview/align-left.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ALIGN_RIGHT = "icons/propertiesview/align-right.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ALIGN_TOP = "icons/propertiesview/align-top.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ALIGN_V_CENTER = "icons/propertiesview/align-v-center.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ALIGN_V_FILL = "icons/propertiesview/align-v-fill.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ARROW_BOTTOM = "icons/propertiesview/arrow-bottom.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ARROW_COLLAPSE = "icons/propertiesview/arrow-collapse.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ARROW_EXPAND = "icons/propertiesview/arrow-expand.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ARROW_FROM = "icons/propertiesview/arrow-from.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ARROW_TO = "icons/propertiesview/arrow-to.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ARROW_HEIGHT = "icons/propertiesview/arrow-height.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ARROW_LEFT = "icons/propertiesview/arrow-left.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ARROW_RIGHT = "icons/propertiesview/arrow-right.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ARROW_TOP = "icons/propertiesview/arrow-top.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_ARROW_WIDTH = "icons/propertiesview/arrow-width.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_EMPTY = "icons/propertiesview/empty.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_DELETE_CODE = "icons/propertiesview/delete-code.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_GENERATE_CODE = "icons/propertiesview/generate-code.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_JUMP_TO_CODE = "icons/propertiesview/jump-to-code.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_QUESTION_MARK = "icons/propertiesview/question-mark.png"; //$NON-NLS-1$
    /**
     * The list mode constant points at the alphabetic view file; the category, properties and
     * signals modes keep the mode-...-view file naming.
     */
    public static final String IMAGE_PROPERTIES_LIST_MODE = "icons/propertiesview/mode-alphabetic-view.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_CATEGORY_MODE = "icons/propertiesview/mode-category-view.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_PROPERTIES_MODE = "icons/propertiesview/mode-properties-view.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_SIGNALS_MODE = "icons/propertiesview/mode-signals-view.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_STYLE_BOLD = "icons/propertiesview/style-bold.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_STYLE_ITALICS = "icons/propertiesview/style-italics.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_STYLE_UNDERLINE = "icons/propertiesview/style-underline.png"; //$NON-NLS-1$
    /**
     * These three names drop the shell- prefix that their files carry.
     */
    public static final String IMAGE_PROPERTIES_DEFAULT = "icons/propertiesview/shell-default.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_NOT_DEFAULT = "icons/propertiesview/shell-not-default.png"; //$NON-NLS-1$
    public static final String IMAGE_PROPERTIES_CODE = "icons/propertiesview/shell-code.png"; //$NON-NLS-1$

    //Palette View Icons
    public static final String IMAGE_PALETTE_MODE_ICON = "icons/palette/palette-mode-icon.png"; //$NON-NLS-1$
    /**
     * Palette paths sit under icons/palette, with one file per palette display mode, and each is
     * loaded only the first time it is requested.
     */
    public static final String IMAGE_PALETTE_MODE_LIST = "icons/palette/palette-mode-list.png"; //$NON-NLS-1$
    public static final String IMAGE_PALETTE_MODE_SMALL = "icons/palette/palette-mode-small.png"; //$NON-NLS-1$
    public static final String IMAGE_PALETTE_MODE_LARGE = "icons/palette/palette-mode-large.png"; //$NON-NLS-1$
}
