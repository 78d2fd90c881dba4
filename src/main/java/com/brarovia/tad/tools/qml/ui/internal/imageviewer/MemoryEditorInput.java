/*
 * Editor input for a file that does not exist yet. Its storage reads as empty content, while its
 * name, path and tooltip come from the target file. The target file is handed out both through
 * getFile and through the IFile adapter.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Input of an AMD file that is not on disk yet. Its document starts empty; the first save of
 * AmdEditor creates the file.
 */
class MemoryEditorInput extends PlatformObject implements IStorageEditorInput {

	private final IFile file;

	MemoryEditorInput(IFile file) {
		this.file = file;
	}

	/**
	 * The workspace file that the first save creates.
	 */
	IFile getFile() {
		return file;
	}

	public IStorage getStorage() {
		return new IStorage() {
			public InputStream getContents() {
				// Returns a new empty stream on every call, so each read of the storage starts
				// from no bytes.
				return new ByteArrayInputStream(new byte[0]);
			}
			public IPath getFullPath() {
				return file.getFullPath();
			}
			public String getName() {
				return file.getName();
			}
			public boolean isReadOnly() {
				// Reported as writable, so the storage is not marked read-only while the file is
				// still absent.
				return false;
			}
			public <T> T getAdapter(Class<T> adapter) {
				return null;
			}
		};
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// AmdEditor resolves the source path against this file.
		return adapter == IFile.class ? adapter.cast(file) : super.getAdapter(adapter);
	}

	public boolean exists() {
		// Always false, matching the file's absence from disk until the first save.
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	public String getName() {
		return file.getName();
	}

	public IPersistableElement getPersistable() {
		// There is no persistable element, so this input is not restored when the workbench
		// restarts.
		return null;
	}

	public String getToolTipText() {
		return file.getFullPath().toString();
	}
}
