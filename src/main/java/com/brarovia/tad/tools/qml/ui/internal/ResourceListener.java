/*
 * Receives workspace change events and passes each change to a registered file on to that file's
 * editor or image provider. The delta kind decides whether it refreshes, adds or removes.
 */
package com.brarovia.tad.tools.qml.ui.internal;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;

final class ResourceListener implements IResourceChangeListener
{
    public void resourceChanged(IResourceChangeEvent event)
    {
        IResourceDelta rootDelta = event.getDelta();
        // Some event types carry no delta, so there is nothing to match.
        if (rootDelta == null)
            return;
        // Editors register and unregister while this runs on another thread, so each map is read
        // under the lock its writers take.
        synchronized (QMLUIPlugin.listenMapAMDs)
        {
            for (IFile file : QMLUIPlugin.listenMapAMDs.keySet())
            {
                IResourceDelta docDelta = rootDelta.findMember(file.getFullPath());
                if (docDelta != null)
                {
                    // Only CHANGED, ADDED and REMOVED are handled; any other kind falls through
                    // with no call. The callbacks run while the map lock is held, so a callback
                    // that adds or removes entries in this same map from this thread would change
                    // the key set while it is being iterated.
                    if(docDelta.getKind() == IResourceDelta.CHANGED)
                    {
                        QMLUIPlugin.listenMapAMDs.get(file).refreshAMD();
                    }
                    else if(docDelta.getKind() == IResourceDelta.ADDED)
                    {
                        QMLUIPlugin.listenMapAMDs.get(file).add9SlicePart(file);
                    }
                    else if(docDelta.getKind() == IResourceDelta.REMOVED)
                    {
                        QMLUIPlugin.listenMapAMDs.get(file).remove9SlicePart();
                    }
                }
            }
        }
        synchronized (QMLUIPlugin.listenMapImages)
        {
            for (IFile file : QMLUIPlugin.listenMapImages.keySet())
            {
                // The image map is handled the same way, after the editor map and under its own
                // lock, so the two locks are never held at the same time.
                IResourceDelta docDelta = rootDelta.findMember(file.getFullPath());
                if (docDelta != null)
                {
                    if(docDelta.getKind() == IResourceDelta.CHANGED)
                    {
                        QMLUIPlugin.listenMapImages.get(file).refreshImage();
                    }
                    else if(docDelta.getKind() == IResourceDelta.ADDED)
                    {
                        QMLUIPlugin.listenMapImages.get(file).addImagePart(file);
                    }
                    else if(docDelta.getKind() == IResourceDelta.REMOVED)
                    {
                        QMLUIPlugin.listenMapImages.get(file).removeImagePart();
                    }
                }            
            }
        }
    }
}
