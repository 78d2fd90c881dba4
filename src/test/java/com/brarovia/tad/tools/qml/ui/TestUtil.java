/*
 * Builds fixtures in the running workspace and drives the SWT event loop for tests that run on the
 * UI thread. The file helpers write through the resource API and create any missing parent folders
 * first. spin pumps events until a deadline, and find walks a widget tree.
 */
package com.brarovia.tad.tools.qml.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** Workspace files, the event loop and widget lookup for the workbench tests. */
public class TestUtil {

    /**
     * Creates the project only when it is absent and always opens it, so repeated calls with the
     * same name return the existing project.
     */
    public static IProject project(String name) throws CoreException {
        IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (!p.exists())
            p.create(null);
        p.open(null);
        return p;
    }

    /**
     * Encodes the text with the platform default charset and replaces any existing content.
     */
    public static IFile file(IProject p, String path, String text) throws CoreException {
        return write(p.getFile(path), text.getBytes());
    }

    /**
     * Encodes a w by h, 24-bit direct-colour image as PNG; the masks give 8 bits each to red,
     * green and blue, and the pixels keep their initial values.
     */
    public static IFile png(IProject p, String path, int w, int h) throws CoreException {
        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { new ImageData(w, h, 24, new PaletteData(0xff0000, 0xff00, 0xff)) };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        loader.save(out, SWT.IMAGE_PNG);
        return write(p.getFile(path), out.toByteArray());
    }

    /**
     * An existing file is overwritten with force set and no local history kept, so a test can
     * rewrite a file it created earlier.
     */
    static IFile write(IFile f, byte[] bytes) throws CoreException {
        mkdirs(f.getParent());
        if (f.exists())
            f.setContents(new ByteArrayInputStream(bytes), true, false, null);
        else
            f.create(new ByteArrayInputStream(bytes), true, null);
        return f;
    }

    /**
     * Recursion creates the parents first and stops at the project or workspace root, neither of
     * which is an IFolder.
     */
    static void mkdirs(org.eclipse.core.resources.IContainer c) throws CoreException {
        if (c instanceof IFolder && !c.exists()) {
            mkdirs(c.getParent());
            ((IFolder) c).create(true, true, null);
        }
    }

    public static String text(IFile f) throws Exception {
        // Decodes with the platform charset, the same one file() uses to encode.
        return new String(f.getContents().readAllBytes());
    }

    /** Runs the event loop for the given time. */
    public static void spin(long millis) {
        // Display.getCurrent is non-null only on a UI thread, so spin must be called there.
        Display d = Display.getCurrent();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
            if (!d.readAndDispatch())
                try { Thread.sleep(5); } catch (InterruptedException e) { }
    }

    public static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * Searches the whole widget subtree depth-first; a matching Composite is added before its
     * matching children.
     */
    public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Composite)
                found.addAll(find((Composite) c, type));
        }
        return found;
    }
}
