/*
 * Checks that the file indexer marks an image without an accessibility name, removes the marker
 * once the file gives it one, and follows the severity preference. The tests write QML into the
 * a11y project, then either wait for the background indexer jobs or force a reload, before they
 * read the markers. reset puts the preference back to warning, so a test that sets ignore or error
 * does not affect the next one.
 */
package com.brarovia.tad.tools.qml.ui.accessibility;

import static com.brarovia.tad.tools.qml.ui.TestUtil.*;
import static org.junit.Assert.*;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.After;
import org.junit.Test;

import com.brarovia.tad.tools.qml.core.internal.QMLCorePlugin;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexerManager;

public class AccessibilityTest {

    /**
     * The fixture has an ImageView without a name on its fourth line, an ImageButton that has one,
     * and a Button, which is expected to get no marker.
     */
    static final String QML = "import bb.cascades 1.0\nPage {\n    Container {\n        ImageView {\n"
            + "            imageSource: \"asset:///a.png\"\n        }\n        ImageButton {\n"
            + "            accessibility.name: \"Play\"\n        }\n        Button {\n        }\n    }\n}\n";

    @After
    public void reset() {
        QMLCorePlugin.getDefault().getPreferenceStore().setValue(FileIndexerManager.PREFERENCE, "warning");
    }

    static IMarker[] markers(IFile file) throws Exception {
        // Reads only markers of exactly the indexer's type on the file itself, without subtypes or
        // children.
        return file.findMarkers(FileIndexerManager.MARKER_TYPE, false, IResource.DEPTH_ZERO);
    }

    static void waitForIndexer() throws Exception {
        // the UI thread keeps running, as the markers view updates on it
        spin(100);
        // Indexer jobs are found by their family, the manager instance, so the loop ends once none
        // is scheduled or running.
        while (Job.getJobManager().find(FileIndexerManager.INSTANCE).length > 0)
            spin(50);
    }

    @Test
    public void imageWithoutNameIsMarkedUntilItGetsOne() throws Exception {
        page().showView(QMLAccessibilityProblemsView.VIEW_ID);
        IFile file = file(project("a11y"), "main.qml", QML);
        waitForIndexer();
        IMarker[] markers = markers(file);
        assertEquals(1, markers.length);
        assertEquals("ImageView has no accessibility.name", markers[0].getAttribute(IMarker.MESSAGE));
        // The one-based line number points at the ImageView line of the fixture.
        assertEquals(4, markers[0].getAttribute(IMarker.LINE_NUMBER, -1));
        assertEquals(IMarker.SEVERITY_WARNING, markers[0].getAttribute(IMarker.SEVERITY, -1));
        // Inserting an accessibility.name before imageSource names the ImageView, so after
        // reindexing no marker may remain.
        file(project("a11y"), "main.qml", QML.replace("imageSource", "accessibility.name: \"Logo\"\n            imageSource"));
        waitForIndexer();
        assertEquals(0, markers(file).length);
    }

    @Test
    public void ignoreClearsTheMarkersAndReloadRestoresThem() throws Exception {
        IFile file = file(project("a11y"), "other.qml", QML);
        // The markers are read right after forceIndexerReload without waiting, so the reload must
        // finish indexing before it returns.
        FileIndexerManager.INSTANCE.forceIndexerReload();
        assertEquals(1, markers(file).length);
        // ignore removes the markers altogether, while error recreates them with error severity
        // instead of warning.
        QMLCorePlugin.getDefault().getPreferenceStore().setValue(FileIndexerManager.PREFERENCE, "ignore");
        FileIndexerManager.INSTANCE.forceIndexerReload();
        assertEquals(0, markers(file).length);
        QMLCorePlugin.getDefault().getPreferenceStore().setValue(FileIndexerManager.PREFERENCE, "error");
        FileIndexerManager.INSTANCE.forceIndexerReload();
        assertEquals(IMarker.SEVERITY_ERROR, markers(file)[0].getAttribute(IMarker.SEVERITY, -1));
    }
}
