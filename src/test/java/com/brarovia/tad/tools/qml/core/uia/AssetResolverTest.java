/*
 * Checks that a project's asset resolver maps files under the assets folder to asset URIs and
 * back, and that image files are recognised by their extension. Both tests use the uia workspace
 * project built through TestUtil.
 */
package com.brarovia.tad.tools.qml.core.uia;

import static com.brarovia.tad.tools.qml.ui.TestUtil.*;
import static org.junit.Assert.*;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.Test;

import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexerUtil;

public class AssetResolverTest {

    @Test
    public void assetUrisMapBothWays() throws Exception {
        IProject p = project("uia");
        IFile image = png(p, "assets/img/a b.png", 4, 4);
        IFile outside = png(p, "b.png", 4, 4);
        IFile qml = file(p, "assets/main.qml", "");
        AssetResolver resolver = UIAdaptability.get(p);
        URI uri = resolver.getAssetURI(image);
        assertEquals("asset:///img/a%20b.png", uri.toASCIIString());
        assertEquals(image, resolver.getFile(uri, new Selector[0]));
        // A relative URI resolves against the folder of the referring QML file, here assets, while
        // an absolute asset URI resolves the same way whatever file refers to it.
        assertEquals(image, resolver.getFile(qml, URI.create("img/a%20b.png")));
        assertEquals(image, resolver.getFile(qml, uri));
        // A file outside assets has no asset URI, and targets that don't exist give null rather
        // than an exception.
        assertNull(resolver.getAssetURI(outside));
        assertNull(resolver.getFile(URI.create("asset:///img/none.png"), new Selector[0]));
        assertNull(resolver.getFile(qml, URI.create("none.png")));
        try {
            // Only the asset scheme is accepted; a file URI throws URISyntaxException.
            resolver.getFile(URI.create("file:///x.png"), new Selector[0]);
            fail();
        } catch (java.net.URISyntaxException expected) {
        }
    }

    @Test
    public void imageFilesAreKnownByExtension() throws Exception {
        IProject p = project("uia");
        // Extension matching ignores case, and a bare name such as png, which has no dot, is not
        // an image.
        for (String name : new String[] { "a.PNG", "a.jpg", "a.jpeg", "a.gif", "a.amd" })
            assertTrue(name, FileIndexerUtil.isImageFile(p.getFile(name)));
        for (String name : new String[] { "a.qml", "a.txt", "png" })
            assertFalse(name, FileIndexerUtil.isImageFile(p.getFile(name)));
    }
}
