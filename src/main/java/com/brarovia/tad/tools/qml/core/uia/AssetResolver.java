/*
 * Translates between workspace files inside a project's assets folder and asset-scheme URIs. A
 * value written in a QML file is resolved either as an asset URI or as a path relative to that QML
 * file's folder. Only files that exist are returned.
 */
package com.brarovia.tad.tools.qml.core.uia;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Maps the files under a project's assets folder to their asset URIs ({@code asset:///...}) and
 * back.
 */
public class AssetResolver {

    static final String SCHEME = "asset";

    private final IFolder assets;

    AssetResolver(IProject project) {
        this.assets = project.getFolder("assets");
    }

    /** The asset URI of a file under the assets folder, percent-encoded; null for other files. */
    public URI getAssetURI(IFile file) {
        // Compares full workspace paths, so a file in another project, or outside the assets
        // folder, gets null.
        if (!assets.getFullPath().isPrefixOf(file.getFullPath()))
            return null;
        IPath relative = file.getFullPath().makeRelativeTo(assets.getFullPath());
        try {
            return new URI(SCHEME, "", "/" + relative.toString(), null);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * The file that a value written in the QML file contextFile names: an asset URI, or a path
     * relative to the QML file's folder. Null when there is no such file.
     */
    public IFile getFile(IFile contextFile, URI uri) throws URISyntaxException {
        if (SCHEME.equals(uri.getScheme()))
            return getFile(uri, new Selector[0]);
        // Any other scheme, such as http, and a missing or empty path do not name a file here.
        if (uri.getScheme() != null || uri.getPath() == null || uri.getPath().isEmpty())
            return null;
        // Relative paths resolve against the folder that holds the QML file; for example,
        // images/a.png beside qml/main.qml becomes qml/images/a.png.
        IFile file = contextFile.getParent().getFile(new Path(uri.getPath()));
        return file.exists() ? file : null;
    }

    /** The file of an asset URI, or null when there is none. */
    public IFile getFile(URI uri, Selector[] selectors) throws URISyntaxException {
        if (!SCHEME.equals(uri.getScheme()) || uri.getPath() == null)
            throw new URISyntaxException(uri.toString(), "not an asset URI");
        // makeRelative drops the leading slash, so the path is looked up inside the assets folder
        // instead of at the workspace root; the selectors are not consulted.
        IFile file = assets.getFile(new Path(uri.getPath()).makeRelative());
        return file.exists() ? file : null;
    }
}
