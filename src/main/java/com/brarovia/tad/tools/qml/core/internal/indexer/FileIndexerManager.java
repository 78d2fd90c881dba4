/*
 * Keeps accessibility problem markers on the workspace's QML files up to date. start registers for
 * post-change resource events and schedules a job over all files. Each later event collects the
 * added or edited QML files and schedules a job for just those. Every check goes through the
 * synchronized index: it clears a file's markers, parses the text into a throwaway model context,
 * and adds one marker per image component whose accessibility.name has no value.
 * forceIndexerReload runs the same check over all files synchronously.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer;

import com.brarovia.tad.tools.qml.core.internal.QMLCorePlugin;
import com.brarovia.tad.tools.qml.core.internal.model.QMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IProperty;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;

/**
 * Checks the workspace's QML files and marks each image view and image button that has no
 * accessible name, with the severity that the core preference gives; "ignore" marks nothing.
 */
public enum FileIndexerManager implements IResourceChangeListener {
    INSTANCE;

    public static final String MARKER_TYPE = "com.brarovia.tad.tools.qml.ui.accessibilityProblem"; //$NON-NLS-1$
    public static final String PREFERENCE = "com.brarovia.tad.tools.qml.core.semantic.problem.no.accessibility"; //$NON-NLS-1$
    private static final String[] NEEDS_NAME = { "bb::cascades::ImageView", "bb::cascades::ImageButton" };

    /**
     * Makes start run once, so a second call adds no second listener or job.
     */
    private boolean started;

    /** Checks every QML file in a job, then follows their changes. Called when the bundle starts. */
    public synchronized void start() {
        if (started)
            return;
        started = true;
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
        schedule(null);
    }

    public synchronized void stop() {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        started = false;
    }

    /** Checks every QML file again now, on the calling thread. */
    public void forceIndexerReload() {
        // Runs on the caller's thread, not in a job; a CoreException ends the loop, leaving later
        // files unchecked.
        try {
            for (IFile file : qmlFiles())
                index(file);
        } catch (CoreException e) {
            QMLCorePlugin.error(e);
        }
    }

    public void resourceChanged(IResourceChangeEvent event) {
        final List<IFile> changed = new ArrayList<IFile>();
        try {
            // Returning true descends into every folder of the delta.
            event.getDelta().accept(delta -> {
                IResource resource = delta.getResource();
                // a change of markers alone is this indexer's own
                if (resource instanceof IFile && delta.getKind() != IResourceDelta.REMOVED && isQML((IFile) resource)
                        && !(delta.getKind() == IResourceDelta.CHANGED && delta.getFlags() == IResourceDelta.MARKERS))
                    changed.add((IFile) resource);
                return true;
            });
        } catch (CoreException e) {
            QMLCorePlugin.error(e);
        }
        // An event touching no QML file schedules nothing.
        if (!changed.isEmpty())
            schedule(changed);
    }

    /** The tree is locked during a change notification, so markers are written by a job. */
    private void schedule(final List<IFile> files) {
        WorkspaceJob job = new WorkspaceJob("Checking QML accessibility") { //$NON-NLS-1$
            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                // A null list means every QML file, gathered when the job runs rather than when it
                // was scheduled.
                for (IFile file : files != null ? files : qmlFiles())
                    index(file);
                return Status.OK_STATUS;
            }

            @Override
            public boolean belongsTo(Object family) {
                // The family is the enum constant, so the job manager can join or cancel all
                // checking jobs through INSTANCE.
                return family == FileIndexerManager.this;
            }
        };
        // Every job takes the workspace root as its rule, so they run one at a time and never
        // alongside other workspace edits.
        job.setRule(ResourcesPlugin.getWorkspace().getRoot());
        // System jobs are hidden from the progress UI.
        job.setSystem(true);
        job.schedule();
    }

    private static List<IFile> qmlFiles() throws CoreException {
        final List<IFile> files = new ArrayList<IFile>();
        ResourcesPlugin.getWorkspace().getRoot().accept(resource -> {
            if (resource instanceof IFile && isQML((IFile) resource))
                files.add((IFile) resource);
            return true;
        });
        return files;
    }

    private static boolean isQML(IFile file) {
        // Case-insensitive, so Main.QML counts; an inaccessible file, such as one in a closed
        // project, is skipped.
        return "qml".equalsIgnoreCase(file.getFileExtension()) && file.isAccessible(); //$NON-NLS-1$
    }

    /**
     * Replaces the file's markers with those of its components that need a name and lack one. One
     * file at a time, so that a reload and the job never mix their markers.
     */
    synchronized void index(IFile file) throws CoreException {
        if (!file.exists())
            return;
        // Markers are deleted before the severity check, so switching the preference to ignore
        // clears old markers on the next check.
        file.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
        String severity = QMLCorePlugin.getDefault().getPreferenceStore().getString(PREFERENCE);
        if ("ignore".equals(severity)) //$NON-NLS-1$
            return;
        String text;
        // Force true reads a file even when it is out of sync with the disk; any read or decoding
        // failure leaves the file with no markers.
        try (InputStream in = file.getContents(true)) {
            text = new String(in.readAllBytes(), file.getCharset());
        } catch (Exception e) {
            return;
        }
        Document document = new Document(text);
        // The context serves only this check and is disposed in finally.
        QMLModelContext context = new QMLModelContext(document, null);
        try {
            for (Map.Entry<IComponent, IRegion> entry : context.getComponentRegions().entrySet()) {
                IComponent component = entry.getKey();
                if (!needsName(component.getComponentInfo()))
                    continue;
                IProperty name = component.getPropertyFor("accessibility.name"); //$NON-NLS-1$
                // An unknown property and a slot whose value is null both lead to a marker.
                if (name != null && name.getValue() != null)
                    continue;
                IRegion region = entry.getValue();
                IMarker marker = file.createMarker(MARKER_TYPE);
                marker.setAttribute(IMarker.MESSAGE, component.getComponentInfo().getDisplayDesc().getDisplayName()
                        + " has no accessibility.name"); //$NON-NLS-1$
                // Any severity other than error, including an unset one, gives a warning.
                marker.setAttribute(IMarker.SEVERITY, "error".equals(severity) ? IMarker.SEVERITY_ERROR : IMarker.SEVERITY_WARNING); //$NON-NLS-1$
                marker.setAttribute(IMarker.CHAR_START, region.getOffset());
                // CHAR_END is exclusive: a region at offset 120 of length 30 marks 120 to 150.
                marker.setAttribute(IMarker.CHAR_END, region.getOffset() + region.getLength());
                // Document lines count from zero and marker lines from one, hence the added one.
                marker.setAttribute(IMarker.LINE_NUMBER, document.getLineOfOffset(region.getOffset()) + 1);
            }
        } catch (org.eclipse.jface.text.BadLocationException e) {
            // A bad offset stops the loop, and the markers made so far stay.
            QMLCorePlugin.error(e);
        } finally {
            context.dispose();
        }
    }

    private static boolean needsName(IComponentInfo info) {
        // Exact, case-sensitive match on the component id.
        for (String id : NEEDS_NAME)
            if (info.getComponentID().equals(id))
                return true;
        return false;
    }
}
