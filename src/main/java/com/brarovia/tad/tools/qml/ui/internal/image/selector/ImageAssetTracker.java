/*
 * Keeps, per workspace project, the image files under its assets folder, their 16 and 32 pixel
 * thumbnails, and the asset URIs an AssetResolver gives for them. getInstance creates one tracker
 * per project; its constructor scans once and then registers the tracker as a workspace resource
 * listener. A post-change event that adds or removes an image file under assets queues a full
 * rescan on the UI thread, after which every registered listener is told. The lock field guards
 * the sets, the thumbnail registry and the listener list.
 */
package com.brarovia.tad.tools.qml.ui.internal.image.selector;

import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexerUtil;
import com.brarovia.tad.tools.qml.core.uia.AssetResolver;
import com.brarovia.tad.tools.qml.core.uia.UIAdaptability;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.internal.paint.SystemColors;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ImageAssetTracker implements IResourceChangeListener {

	/**
	 * Orders files by their filesystem location string, so the TreeSet keeps one entry per path,
	 * in that order.
	 */
	private static class FileLocation implements Comparable<FileLocation> {
		IFile file;

		FileLocation(IFile file) {
			this.file = file;
		}

		@Override
		public int compareTo(FileLocation other) {
			return file.getLocation().toString().compareTo(other.file.getLocation().toString());
		}
	}

	public interface ImageAssetTrackerListener {
		void imageAssetsChanged(ImageAssetTracker tracker);
	}

	private final IWorkspaceRoot workspaceRoot;
	/**
	 * Workspace-relative path, e.g. demo/assets for project demo, used to find the assets delta in
	 * resource events; assetsFolder gives the disk location the scan starts from.
	 */
	private final IPath assetsPath;
	private final IFolder assetsFolder;
	/**
	 * Holds the scaled thumbnails under keys from getKey_16 and getKey_32; images handed out from
	 * it are disposed on the next rescan.
	 */
	private final ImageRegistry imageRegistry;
	private final TreeSet<FileLocation> imageFiles;
	/**
	 * A TreeSet, so URIs come out in URI sort order, which is the order the selector dialog lists
	 * them in.
	 */
	private final Set<URI> imageUris;
	private final Object lock = new Object();
	private IProject project;
	private final List<ImageAssetTrackerListener> listeners = new ArrayList<ImageAssetTrackerListener>();
	/**
	 * One tracker per project, guarded by its own monitor rather than by lock.
	 */
	private static final Map<IProject, ImageAssetTracker> trackers = new HashMap<IProject, ImageAssetTracker>();


	public static ImageAssetTracker getInstance(IProject project) {
		synchronized (trackers) {
			ImageAssetTracker tracker = trackers.get(project);
			if (tracker == null) {
				tracker = new ImageAssetTracker(project);
				trackers.put(project, tracker);
			}
			return tracker;
		}
	}

	private ImageAssetTracker(IProject project) {
		this.project = project;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspaceRoot = workspace.getRoot();
		assetsPath = new Path(project.getName() + "/assets"); //$NON-NLS-1$
		assetsFolder = project.getFolder("assets"); //$NON-NLS-1$
		imageRegistry = new ImageRegistry();
		imageFiles = new TreeSet<FileLocation>();
		imageUris = new TreeSet<URI>();
		// Scans before the listener is added, so resource events never reach a half-built tracker;
		// the constructor runs under the trackers monitor.
		updateImageAssets();

		workspace.addResourceChangeListener(this);
	}

	/**
	 * Rebuilds both sets from disk. Callers other than the constructor hold lock. The previous
	 * scan's thumbnails are removed and disposed first, as the registry does not dispose an image
	 * it was handed, so the registry never sees a duplicate key. The sets are cleared only after
	 * the search, so the search reads nothing from them.
	 */
	private void updateImageAssets() {
		ArrayList<IFile> imagesFiles = new ArrayList<IFile>();
		// When the search finds nothing, for any reason, the old sets and thumbnails are still
		// cleared below.
		recursiveImageSearch(imagesFiles, assetsFolder.getRawLocation());
		for (FileLocation fileLocation : imageFiles) {
			for (String key : new String[] { getKey_16(fileLocation.file), getKey_32(fileLocation.file) }) {
				Image thumbnail = imageRegistry.get(key);
				imageRegistry.remove(key);
				if (thumbnail != null) {
					thumbnail.dispose();
				}
			}
		}
		imageFiles.clear();
		imageUris.clear();

		for (IFile imageFile : imagesFiles) {
			imageFiles.add(new FileLocation(imageFile));
			String key_16 = getKey_16(imageFile);
			String key_32 = getKey_32(imageFile);

			// AMD files get no scaled thumbnails in the registry
			if (imageFile.getName().toLowerCase().endsWith(".amd")) {
				continue;
			}
			// Each non-AMD file is loaded once at full size from disk and scaled to both sizes on
			// a white background, and then the full-size image is disposed.
			Image originalImage = new Image(SWTUtil.getDisplay(), imageFile.getLocation().toString());
			imageRegistry.put(key_16, ImageUtil.scaleImage(originalImage, 16, 16, SystemColors.WHITE));
			imageRegistry.put(key_32, ImageUtil.scaleImage(originalImage, 32, 32, SystemColors.WHITE));
			originalImage.dispose();
		}

		// URIs are resolved after every file is collected. Files for which the resolver returns
		// null are left out of imageUris, and all are when there is no resolver.
		AssetResolver assetResolver = getAssetResolver();
		if (assetResolver == null) {
			return;
		}
		for (FileLocation fileLocation : imageFiles) {
			URI uri = assetResolver.getAssetURI(fileLocation.file);
			if (uri != null) {
				imageUris.add(uri);
			}
		}
	}

	private void recursiveImageSearch(ArrayList<IFile> imageFiles, IPath path) {
		// Maps a disk location back to a workspace container; null means no container maps there,
		// and nothing is added.
		IContainer container = workspaceRoot.getContainerForLocation(path);

		if (container == null) {
			return;
		}

		try {
			for (IResource resource : container.members()) {
				if (resource.getType() == IResource.FILE) {
					IFile file = (IFile) resource;
					if (FileIndexerUtil.isImageFile(file)) {
						imageFiles.add(file);
					}
				} else if (resource.getType() == IResource.FOLDER) {
					// Recurses through the folder's disk location, so nested folders at any depth
					// are scanned.
					recursiveImageSearch(imageFiles, resource.getLocation());
				}
			}
		} catch (CoreException e) {
			// Logged only; files found before the failure stay in the list.
			QMLUIPlugin.error(e);
		}
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		synchronized (lock) {
			// Only post-change events are handled; pre-close, pre-delete and build events return
			// here.
			if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
				return;
			}

			IResourceDelta rootDelta = event.getDelta();
			// Null when nothing under this project's assets folder changed in this event.
			IResourceDelta assetDelta = rootDelta.findMember(assetsPath);
			if (assetDelta == null) {
				return;
			}

			IResource assetResource = assetDelta.getResource();
			if (assetResource == null) {
				return;
			}

			if (!assetResource.getProject().isOpen()) {
				return;
			}

			final ArrayList<IResource> changed = new ArrayList<IResource>();

			IResourceDeltaVisitor visitor = new IResourceDeltaVisitor() {
				@Override
				public boolean visit(IResourceDelta delta) {
					// Only added or removed image files count; a changed file, such as an edited
					// image, triggers no rescan. Returning true keeps the visitor walking into
					// children.
					switch (delta.getKind()) {
					case IResourceDelta.ADDED:
					case IResourceDelta.REMOVED: {
						IResource resource = delta.getResource();
						if (resource.getType() != IResource.FILE) {
							return true;
						}
						if (FileIndexerUtil.isImageFile((IFile) resource)) {
							changed.add(resource);
						}

						return true;
					}
					}
					return true;
				}
			};

			try {
				assetDelta.accept(visitor);
			} catch (CoreException e) {
				QMLUIPlugin.error(e);
			}

			if (changed.size() == 0) {
				return;
			}

			Display display = SWTUtil.getDisplay();
			if (! display.isDisposed()) {
				// The rescan creates SWT images, so it is queued on the UI thread; the lock is
				// taken again there because the outer block has ended by the time it runs.
				display.asyncExec(new Runnable() {

					@Override
					public void run() {
						synchronized (lock) {
							updateImageAssets();
						}

						synchronized (lock) {
							// Listeners run on the UI thread after the rescan, while holding lock.
							for (ImageAssetTrackerListener listener : listeners) {
								listener.imageAssetsChanged(ImageAssetTracker.this);
							}
						}
					}
				});
			}
		}
	}

	public AssetResolver getAssetResolver() {
		try {
			// A CoreException is printed and turns into null, which leaves imageUris empty after a
			// scan.
			return UIAdaptability.get(project);
		} catch (CoreException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Warning: method is not thread safe. Returned collection is not thread
	 * safe. It isn't robust against changes in the asset images set that occur
	 * as you're iterating over it.
	 */
	public Set<URI> getImageUris() {
		return imageUris;
	}

	/**
	 * Null for a null file or for a file the last scan did not thumbnail; AMD files get a plugin
	 * icon instead of a registry entry.
	 */
	public Image getThumbnailImage_16x16(IFile imageFile) {
		synchronized (lock) {
			if (imageFile == null) {
				return null;
			}

			// AMD files use a generic icon
			if (imageFile.getName().toLowerCase().endsWith(".amd")) {
				return QMLUIPlugin.getImage("icons/imageviewer/image.png");
			}

			return imageRegistry.get(getKey_16(imageFile));
		}
	}

	public Image getThumbnailImage_32x32(IFile imageFile) {
		synchronized (lock) {
			if (imageFile == null) {
				return null;
			}
			// AMD files use a generic icon
			if (imageFile.getName().toLowerCase().endsWith(".amd")) {
				return QMLUIPlugin.getImage("icons/propertiesview/image32.png");
			}
			return imageRegistry.get(getKey_32(imageFile));
		}
	}

	public int getNumUris() {
		synchronized (lock) {
			return imageUris.size();
		}
	}

	public void addListener(ImageAssetTrackerListener listener) {
		synchronized (lock) {
			listeners.add(listener);
		}
	}

	public void removeListener(ImageAssetTrackerListener listener) {
		synchronized (lock) {
			listeners.remove(listener);
		}
	}

	private String getKey_16(IFile imageFile) {
		// The key is the file's disk location plus a size suffix, e.g. /ws/demo/assets/a.png_16.
		return imageFile.getLocation() + "_16"; //$NON-NLS-1$
	}

	private String getKey_32(IFile imageFile) {
		return imageFile.getLocation() + "_32"; //$NON-NLS-1$
	}

	/**
	 * Project of the file open in the active editor, or null with no active window or editor, or
	 * when the editor's input is no workspace file.
	 */
	public static IProject getCurrentProject() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}

		IEditorPart editorPart = window.getActivePage().getActiveEditor();

		if (editorPart == null || !(editorPart.getEditorInput() instanceof IFileEditorInput)) {
			return null;
		}

		IFileEditorInput input = (IFileEditorInput) editorPart.getEditorInput();
		return input.getFile().getProject();
	}

}
