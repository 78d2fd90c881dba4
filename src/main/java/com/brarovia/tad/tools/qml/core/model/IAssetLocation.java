/*
 * Tells whether a palette item stands for a file under assets and, if so, gives its asset URI and
 * workspace file.
 */
package com.brarovia.tad.tools.qml.core.model;

import java.net.URI;
import org.eclipse.core.resources.IFile;

/**
 * The asset behind a palette item.
 */
public interface IAssetLocation {

    enum Type {
        NO_ASSET, FILE
    }

    Type getAssetType();

    /** The asset URI, {@code asset:///...}. */
    URI getAssetURI();

    /** The workspace file to open, or null. */
    IFile getFile();
}
