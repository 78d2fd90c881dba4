/*
 * Entry point for asset resolution: each call checks the project and then hands out a new
 * resolver.
 */
package com.brarovia.tad.tools.qml.core.uia;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Gives the asset resolver of a project.
 */
public final class UIAdaptability {

    /** Throws when the project is not open. */
    public static AssetResolver get(IProject project) throws CoreException {
        // isAccessible is false for closed or missing projects, so callers get a CoreException
        // instead of a resolver over a folder that cannot be read.
        if (!project.isAccessible())
            throw new CoreException(new Status(IStatus.ERROR, "com.brarovia.tad.tools.qml.core",
                    "Project " + project.getName() + " is not open"));
        return new AssetResolver(project);
    }

    private UIAdaptability() {
    }
}
