/*
 * Holds the core's preference store in the instance scope, plus a shared error reporter, without
 * being a bundle activator itself. getDefault makes the one instance on first use. The store
 * exists only after the first getPreferenceStore call, and savePreferenceStore writes it only
 * then.
 */
package com.brarovia.tad.tools.qml.core.internal;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The core's preferences, under the node com.brarovia.tad.tools.qml.core, and its error log. The
 * core lives in the ui bundle, whose activator is QMLUIPlugin.
 */
public final class QMLCorePlugin {

    public static final String ID_PLUGIN = "com.brarovia.tad.tools.qml.core"; //$NON-NLS-1$

    private static QMLCorePlugin instance;

    private ScopedPreferenceStore preferenceStore;

    public static synchronized QMLCorePlugin getDefault() {
        if (instance == null)
            instance = new QMLCorePlugin();
        return instance;
    }

    public synchronized IPreferenceStore getPreferenceStore() {
        if (preferenceStore == null)
            preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, ID_PLUGIN);
        return preferenceStore;
    }

    /**
     * Saves the store, as AbstractUIPlugin does with its own when its bundle stops. QMLUIPlugin
     * calls it from stop.
     */
    public synchronized void savePreferenceStore() {
        try {
            // Nothing is saved when no one asked for the store; a save failure is logged, not
            // thrown.
            if (preferenceStore != null)
                preferenceStore.save();
        } catch (IOException e) {
            error(e);
        }
    }

    /**
     * Logs an ERROR status and returns, not throws, an unchecked exception, so callers write
     * "throw error(...)".
     */
    public static RuntimeException error(Throwable throwable) {
        Status status = new Status(IStatus.ERROR, ID_PLUGIN, throwable.getMessage(), throwable);
        // When QMLUIPlugin has no default instance, the status is printed to standard error
        // instead of the log.
        if (QMLUIPlugin.getDefault() != null)
            QMLUIPlugin.getDefault().getLog().log(status);
        else
            System.err.println(status);
        // The returned exception carries the same message and cause as the logged status.
        return new RuntimeException(throwable.getMessage(), throwable);
    }

    private QMLCorePlugin() {
    }
}
