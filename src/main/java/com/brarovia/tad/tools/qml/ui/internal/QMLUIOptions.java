package com.brarovia.tad.tools.qml.ui.internal;

/**
 * Options monitored by QMLUIPlugin core classes.
 */
public class QMLUIOptions
{
    /**
     * Defines the path to the pvinfo with the model file that will be used to
     * load information on the available components.
     * 
     */
    public static final String OPTION_MODEL_INFO_LOADER_PVINFO_XML = System.getProperty("custom.pvinfo.xml.file", null); //$NON-NLS-1$

    /**
     * Indicates if messages from the loader will be written in the error log
     * View.
     * 
     */
    public static final boolean OPTION_LOG_PVINFO_MESSAGES = Boolean.getBoolean("log.pvinfo"); //$NON-NLS-1$
}
