/*
 * Classifies a workspace file by its extension: isImageFile compares it lower-cased with a fixed
 * list, so PNG counts and a file with no extension never does.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * What the indexer takes a file to be, by its extension.
 */
public final class FileIndexerUtil {

    /** The image types that SWT loads, and the asset metadata files beside them. */
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("png", "jpg", "jpeg", "gif", "bmp", "amd");

    public static boolean isImageFile(IFile file) {
        String ext = file.getFileExtension();
        return ext != null && IMAGE_EXTENSIONS.contains(ext.toLowerCase());
    }

    private FileIndexerUtil() {
    }
}
