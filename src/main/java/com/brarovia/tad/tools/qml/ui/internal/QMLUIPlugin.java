/*
 * Acts as the Eclipse UI plugin activator for the QML tools. start records the running instance,
 * hooks a workspace listener and starts the file indexer; stop saves core preferences and then
 * undoes these steps. Icons are loaded lazily from the bundle and cached in the plugin's
 * ImageRegistry under their path. Editors and image providers register per file in two static
 * maps, which ResourceListener reads under the same locks when workspace files change.
 */
package com.brarovia.tad.tools.qml.ui.internal;

import com.brarovia.tad.tools.qml.core.internal.QMLCorePlugin;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexerManager;
import com.brarovia.tad.tools.qml.ui.internal.imageviewer.ImageProvider;
import com.brarovia.tad.tools.qml.ui.internal.imageviewer.MultiEditor;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class QMLUIPlugin extends AbstractUIPlugin
{
    /**
     * Set in start and cleared in stop, so getDefault returns null outside that span. getImage,
     * getImageDescriptor, warning(Throwable) and note use it without a null check, so they may
     * only be called while the plugin is started.
     */
    private static QMLUIPlugin INSTANCE;

    static final boolean OPTION_LOG_MESSAGES = true;
    
    /**
     * Static and package-private so that ResourceListener can read them. Each map object serves as
     * its own lock, and a file maps to at most one receiver, with a later add replacing the
     * earlier one.
     */
    static HashMap<IFile,ImageProvider> listenMapImages = new HashMap<IFile,ImageProvider>();
    static HashMap<IFile,MultiEditor> listenMapAMDs = new HashMap<IFile,MultiEditor>();

    public static final String ID_PLUGIN = "com.brarovia.tad.tools.qml.ui";  //$NON-NLS-1$

    /**
     * Checks the registry first and loads from the bundle only on a miss, storing the descriptor
     * there. A second call for the same path therefore returns the cached descriptor, and an
     * unknown path throws instead of returning null.
     */
    public static ImageDescriptor getImageDescriptor(String iconPath)
    {
        ImageRegistry imageRegistry = getDefault().getImageRegistry();
        ImageDescriptor imageDescriptor = imageRegistry.getDescriptor(iconPath);
        if (imageDescriptor == null)
        {
            imageDescriptor = imageDescriptorFromPlugin(ID_PLUGIN, iconPath);
            if (imageDescriptor == null)
                throw new RuntimeException("Image not found: " + iconPath); //$NON-NLS-1$
            imageRegistry.put(iconPath, imageDescriptor);
        }
        return imageDescriptor;
    }

    public static Image getImage(String iconPath)
    {
        return getImageCore(iconPath, true);
    }

    public static Image getImageOrNull(String iconPath)
    {
        return getImageCore(iconPath, false);
    }

    /**
     * failOnError decides whether a path the bundle lacks throws or returns null. Putting the
     * descriptor and then calling get lets the registry create the Image itself, so the registry
     * owns it and callers should not dispose it.
     */
    private static Image getImageCore(String iconPath, boolean failOnError)
    {
        ImageRegistry imageRegistry = getDefault().getImageRegistry();
        Image image = imageRegistry.get(iconPath);
        if (image == null)
        {
            ImageDescriptor imageDescriptor = imageDescriptorFromPlugin(ID_PLUGIN, iconPath);
            if (imageDescriptor == null)
            {
                if (!failOnError)
                    return null;
                throw new RuntimeException("Image not found: " + iconPath); //$NON-NLS-1$
            }
            imageRegistry.put(iconPath, imageDescriptor);
            image = imageRegistry.get(iconPath);
        }
        return image;
    }

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // INSTANCE is set before the listener and indexer start, so getDefault already works if
        // either calls back at once.
        INSTANCE = this;
        ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);
        FileIndexerManager.INSTANCE.start();
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        // Core preferences are saved first, while everything is still running; super.stop comes
        // last, after the listener is removed and the indexer is stopped.
        QMLCorePlugin.getDefault().savePreferenceStore();
        INSTANCE = null;
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
        FileIndexerManager.INSTANCE.stop();
        super.stop(context);
    }

    public static QMLUIPlugin getDefault()
    {
        return INSTANCE;
    }
    
    IResourceChangeListener listener = new ResourceListener();
    
    
    
    
    public static void addAMDFileChangeListener(IFile file, MultiEditor editor)
    {
        synchronized(listenMapAMDs)
        {
            listenMapAMDs.put(file, editor);
        }
    }
    
    
    public static void addImageFileChangeListener(IFile file, ImageProvider active)
    {
        synchronized(listenMapImages)
        {
            listenMapImages.put(file, active);
        }
    }
        
    
    public static void removeAMDFileChangeListener(IFile file)
    {
        synchronized(listenMapAMDs)
        {
            listenMapAMDs.remove(file);
        }
    }
    
    public static void removeImageFileChangeListener(IFile file)
    {
        synchronized(listenMapImages)
        {
            listenMapImages.remove(file);
        }
    }
    
    

    public static RuntimeException error(String errorMessage)
    {
        return error(errorMessage, null);
    }

    public static RuntimeException error(Throwable throwable)
    {
        return error(null, throwable);
    }

    /**
     * A null message falls back to the throwable's message. The exception is returned rather than
     * thrown, so callers write throw error(...) and the compiler sees the branch end there.
     * Without a running plugin, the status goes to standard error instead of the log.
     */
    public static RuntimeException error(String errorMessage, Throwable throwable)
    {
        if (errorMessage == null && throwable != null)
            errorMessage = throwable.getMessage();
        Status status = new Status(IStatus.ERROR, ID_PLUGIN, errorMessage, throwable);
        QMLUIPlugin plugin = getDefault();
        if (plugin != null)
        {
            plugin.getLog().log(status);
        }
        else
        {
            System.err.println(status);
        }
        return new RuntimeException(errorMessage, throwable);
    }

    public static void warning(Throwable throwable)
    {
        getDefault().getLog().log(new Status(IStatus.WARNING, ID_PLUGIN, throwable.getMessage(), throwable));
    }

    public static void warning(String message)
    {
        Status status = new Status(IStatus.WARNING, ID_PLUGIN, message, null);
        QMLUIPlugin plugin = getDefault();
        if (plugin != null)
        {
            plugin.getLog().log(status);
        }
        else
        {
            System.err.println(status);
        }
    }

    public static void note(String message)
    {
        getDefault().getLog().log(new Status(IStatus.INFO, ID_PLUGIN, message));
    }
}
