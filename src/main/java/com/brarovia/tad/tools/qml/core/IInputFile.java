package com.brarovia.tad.tools.qml.core;

import org.eclipse.core.resources.IFile;

/**
 * The document of a model context.
 */
public interface IInputFile {

    /** The document as a workspace file, or null when it is not in the workspace. */
    IFile getWorkspaceFile();
}
