/*
 * Decides whether an open editor can take a new input. Only workspace-file inputs match. A match
 * is the same input or a paired file, and on a match a MultiEditor switches to the matching page.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.ide.ResourceUtil;

public class MatchEditor implements IEditorMatchingStrategy {

	public MatchEditor() {
		
	}
	
	public boolean matches(IEditorReference editorRef, IEditorInput input) {
		IFile inputFile = ResourceUtil.getFile(input); 

		if (input instanceof IFileEditorInput && inputFile != null) {
			try {
				IFile editorFile = ResourceUtil.getFile(editorRef.getEditorInput());  
				
				if (editorFile == null) {
					return false;
				}
				// Lower-casing makes "AMD" count too. An input with no extension throws here, and
				// the catch returns false.
				if (inputFile.getFileExtension().toLowerCase().equals("amd")) {
					if (input.equals(editorRef.getEditorInput())) {
						IWorkbenchPart part = editorRef.getPart(false);
						if (part instanceof MultiEditor) {
							((MultiEditor)part).setActiveEditor(((MultiEditor)part).getAmdEditor());
						}
						return true;
					} else if (inputFile.getFullPath().removeFileExtension().equals(editorFile.getFullPath())) {
						IWorkbenchPart part = editorRef.getPart(false);
						if (part instanceof MultiEditor) {
							((MultiEditor)part).setActiveEditor(((MultiEditor)part).getAmdEditor());
						}
						return true;
					} else {
						return false;
					}
				} else {
					if (input.equals(editorRef.getEditorInput())) {
						IWorkbenchPart part = editorRef.getPart(false);
						if (part instanceof MultiEditor) {
							((MultiEditor)part).setActiveEditor(((MultiEditor)part).getImageViewer());
						}
						return true;
					} else if (inputFile.getFullPath().addFileExtension("amd").equals(editorFile.getFullPath())) {
						IWorkbenchPart part = editorRef.getPart(false);
						if (part instanceof MultiEditor) {
							((MultiEditor)part).setActiveEditor(((MultiEditor)part).getImageViewer());
						}
						return true;
					} else {
						return false;
					}
					
				}

			} catch (Exception e) {
				return false;
			}
		}

		return false;
	}

}
