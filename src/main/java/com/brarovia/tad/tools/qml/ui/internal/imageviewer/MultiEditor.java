/*
 * Opens an AMD file in an AmdEditor page and, when that editor reports an image source, adds an
 * ImageViewer page that shows the image with the nine-slice margins drawn over it. createPages
 * builds the AmdEditor page, registers this editor for changes to the AMD file and passes the
 * AmdEditor's source path to setSource, which replaces the image page and moves the image file
 * listener. Margins flow both ways: setNineSliceMargins pushes them to the canvas, while
 * updateNineSliceMargins, createNineSlice and removeNineSlice write them through the AmdEditor
 * using the image's original size. Most page changes requested from outside run later through
 * asyncExec.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

public class MultiEditor extends MultiPageEditorPart implements ImageProvider {

	private ImageViewer iv = null;

	private AmdEditor amdEditor = null;

	/**
	 * These are the files whose change listeners this editor holds: imageFile follows setSource,
	 * and amdFile is set from the editor input in createPages.
	 */
	private IFile imageFile;
	private IFile amdFile;

	private Object helpContextProvider;

	/**
	 * * Adds AMD editor as the second page
	 * 
	 * @param f
	 *            - the file
	 */
	public void add9SlicePart(final IFile f) {
		// Only one AmdEditor is made, and while one exists further calls do nothing.
		if (amdEditor == null) {
			final FileEditorInput amd = new FileEditorInput(f);
			if (amd.exists()) {
				// This is assigned before the deferred addPage runs, so a second call in between
				// does not queue another page.
				amdEditor = new AmdEditor(this);
				getContainer().getDisplay().asyncExec(new Runnable() {

					public void run() {
						try {
							addPage(1, amdEditor, amd);
							setPageText(1, ID_9SLICE);
						} catch (PartInitException e) {
							QMLUIPlugin.error(e);
						}
					}
				});
			}
		}
	}

	/**
	 * Set nine slice margin
	 * 
	 * @param rect
	 *            {@link Rectangle}
	 */
	public void setNineSliceMargins(Rectangle rect) {
		if (iv != null) {
			iv.getImageCanvas().setNineSliceMargins(rect);
		}
	}

	/**
	 * Update nine slice margins
	 * 
	 * @param rect
	 *            {@link Rectangle}
	 */
	public void updateNineSliceMargins(Rectangle rect) {
		// Both amdEditor and iv must be set, since the canvas's original image size is sent along
		// with the margins.
		amdEditor.update9Slice(rect, iv.getImageCanvas().getOrigSize());
	}

	/**
	 * Create nine slice in the file
	 */
	public void createNineSlice() {
		if (iv != null) {
			amdEditor.createMargins(iv.getImageCanvas().getOrigSize());
		}
	}

	/**
	 * Remove nine slice from AMD file
	 */
	public void removeNineSlice() {
		amdEditor.remove9Slice();
	}

	/**
	 * Add image preview handler
	 * 
	 * @param f
	 *            {@link IFile}
	 */
	public void addImagePart(final IFile f) {
		final FileEditorInput image = new FileEditorInput(f);
		if (image.exists()) {
			iv = new ImageViewer();
			getContainer().getDisplay().asyncExec(new Runnable() {

				public void run() {
					try {
						addPage(1, iv, image);
						setPageText(1, ID_IMAGE);
						if (amdEditor != null) {
							// Copies the AmdEditor's current margins so the new overlay matches
							// the AmdEditor.
							iv.getImageCanvas().setNineSliceMargins(amdEditor.get9Slice());
						}
					} catch (PartInitException e) {
						QMLUIPlugin.error(e);
					}
				}
			});
		}
	}

	/**
	 * Remove 9 slice
	 */
	public void remove9SlicePart() {
		getContainer().getDisplay().asyncExec(new Runnable() {

			public void run() {
				// Index 1 goes first, because removing index 0 first would shift the other page
				// down to index 0.
				if (getPageCount() > 1) {
					removePage(1);
				}
				removePage(0);
				if (getPageCount() == 0) {
					getContainer().getDisplay().asyncExec(new Runnable() {

						public void run() {
							getEditorSite().getPage().closeEditor(MultiEditor.this, true);
							amdEditor = null;
							amdFile = null;
							iv = null;
							imageFile = null;
						}
					});
				}
			}
		});

	}

	/**
	 * Remove image preview
	 */
	public void removeImagePart() {
		getContainer().getDisplay().asyncExec(new Runnable() {

			public void run() {
				// Removes index 1 only when its tab reads ID_IMAGE, so an AMD page at that index
				// stays.
				if (getPageCount() > 1 && getPageText(1).equals(ID_IMAGE)) {
					removePage(1);
				}
				iv = null;
				imageFile = null;
				if (getPageCount() == 0) {
					getContainer().getDisplay().asyncExec(new Runnable() {

						public void run() {
							getEditorSite().getPage().closeEditor(MultiEditor.this, true);
						}
					});
				}
			}
		});
	}

	/**
	 * Creates editors
	 */
	@Override
	protected void createPages() {
		try {
			IEditorInput edInput = getEditorInput();
			IEditorInput amdInput = null;
			// Only workspace file inputs are opened, because the IFile is needed for the part name
			// and the change listener.
			if (edInput instanceof FileEditorInput) {
				amdFile = ((FileEditorInput) edInput).getFile();
				amdInput = edInput;
				if (amdInput != null) {
					int page = addPage(amdEditor = new AmdEditor(this), amdInput);
					setPageText(page, ID_9SLICE);
					setActiveEditor(amdEditor);
					// This runs after amdEditor is assigned, because setSource reads
					// amdEditor.get9Slice when it adds an image page.
					setSource(amdEditor.getSource());
					setPartName(amdFile.getName());

					QMLUIPlugin.addAMDFileChangeListener(amdFile, this);
				}
			} else {
				Status status = new Status(IStatus.ERROR, QMLUIPlugin.ID_PLUGIN,
						"Only workspace located AMD files can be opened");
				ErrorDialog.openError(Display.getCurrent().getActiveShell(), "Error", "AMD file can not be opened",
						status);
				addPage(null);
				getContainer().getDisplay().asyncExec(new Runnable() {

					public void run() {
						getEditorSite().getPage().closeEditor(MultiEditor.this, true);
					}
				});
				return;
			}
		} catch (Exception e) {
			QMLUIPlugin.error(e);
		}
	}

	/**
	 * Returns {@link ImageCanvas} associated with the page
	 */
	public ImageCanvas getImageCanvas() {
		return iv == null ? null : iv.getImageCanvas();
	}

	/**
	 * @return the iv
	 */
	ImageViewer getImageViewer() {
		return iv;
	}

	/**
	 * @return the amdEditor
	 */
	IEditorPart getAmdEditor() {
		return amdEditor;
	}

	/**
	 * Holds the last path passed to setSource; null means no image page is wanted.
	 */
	private IPath source = null;

	/**
	 * Sets the image source path and replaces the image page accordingly
	 * 
	 * @param path
	 *            the source to set
	 */
	void setSource(IPath path) {
		// The identity test catches two nulls and the same object, and equals catches an equal new
		// path object. For example, old null with a new path set leads to an update, while an old
		// path with a new null reaches removeImagePart.
		if (source != path) {
			if (source == null || !source.equals(path)) {
				source = path;

				// The old listener is removed before imageFile changes; on the first call
				// imageFile is still null.
				QMLUIPlugin.removeImageFileChangeListener(imageFile);

				if (source == null) {
					removeImagePart();
				} else {
					// getFile returns a handle even for a missing file, so existence is checked
					// below.
					imageFile = ResourcesPlugin.getWorkspace().getRoot().getFile(source);

					if (getPageCount() > 1 && getPageText(1).equals(ID_IMAGE)) {
						removePage(1);
					}

					// Check for the existence of the target and set its
					// contents.
					iv = null;
					if (imageFile != null && imageFile.exists()) {
						iv = new ImageViewer();
						FileEditorInput imageInput = new FileEditorInput(imageFile);

						try {
							int page = addPage(iv, imageInput);
							setPageText(page, ID_IMAGE);
							setNineSliceMargins(amdEditor.get9Slice());
						} catch (PartInitException e) {
							QMLUIPlugin.error(e);
						}
					}
					QMLUIPlugin.addImageFileChangeListener(imageFile, this);
				}
			}
		}
	}

	/**
	 * Refreshes nine slice overlay
	 */
	public void refreshAMD() {
		getContainer().getDisplay().asyncExec(new Runnable() {

			public void run() {
				// The checks run inside the deferred code, since the page or its canvas may be
				// gone by the time it runs.
				if (iv != null) {
					if (iv.getImageCanvas() != null && !iv.getImageCanvas().isDisposed()) {
						iv.getImageCanvas().setNineSliceMargins(amdEditor.get9Slice());
					}
				}
			}
		});
	}

	/**
	 * Refreshes image overlay
	 */
	public void refreshImage() {
		getContainer().getDisplay().asyncExec(new Runnable() {

			public void run() {
				if (iv != null) {
					if (iv.getImageCanvas() != null && !iv.getImageCanvas().isDisposed()) {
						iv.getImageCanvas().updateFullsizeData();
					}
				}
			}
		});
	}

	/**
	 * Perform dispose
	 */
	public void dispose() {
		QMLUIPlugin.removeImageFileChangeListener(imageFile);
		QMLUIPlugin.removeAMDFileChangeListener(amdFile);
		if (amdEditor != null) {
			amdEditor.dispose();
		}
		if (iv != null) {
			iv.dispose();
		}
		iv = null;
		amdEditor = null;
		// Releases the nested editors' sites and the page container.
		super.dispose();
	}

	public void doSave(IProgressMonitor pm) {
		if (amdEditor != null) {
			amdEditor.doSave(pm);
		}
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// Tests whether the requested type is IContextProvider or one of its supertypes, so
		// getAdapter(Object.class) also gets the help provider, which is made once and reused.
		if (adapter.isAssignableFrom(IContextProvider.class)) {
			if (helpContextProvider == null) {
				helpContextProvider = new ImageViewerHelpContextProvider();
			}
			return helpContextProvider;
		} else {
			return super.getAdapter(adapter);
		}
	}

	private final static String ID_9SLICE = "AMD";
	private final static String ID_IMAGE = "Image";
}
