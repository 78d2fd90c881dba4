/*
 * Wraps a component type as something the palette can show and drop. A catalogue item reuses the
 * type's own name and description. An asset item found under the assets folder carries its file's
 * URI and workspace file. The item answers asset-location queries itself, so getAssetLocation
 * never returns null.
 */
package com.brarovia.tad.tools.qml.core.internal.modelinfo;

import com.brarovia.tad.tools.qml.core.model.IAssetLocation;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IDisplayIconDesc;
import com.brarovia.tad.tools.qml.core.model.IPaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;

import java.net.URI;

import org.eclipse.core.resources.IFile;

/**
 * An item of the palette: a component type to create, and for items found under the assets folder,
 * the file behind it. The item is its own asset location.
 */
public class PaletteItemInfo implements IPaletteItemInfo, IAssetLocation {

    private final ComponentInfo rootComponentInfo;
    private final DisplayDesc desc;
    private final URI assetURI;
    private final IFile file;

    /**
     * Catalogue items reuse the type's description, which must be a DisplayDesc for the cast to
     * succeed, and carry no URI or file.
     */
    PaletteItemInfo(ComponentInfo rootComponentInfo) {
        this(rootComponentInfo, (DisplayDesc) rootComponentInfo.getDisplayDesc(), null, null);
    }

    PaletteItemInfo(ComponentInfo rootComponentInfo, DisplayDesc desc, URI assetURI, IFile file) {
        this.rootComponentInfo = rootComponentInfo;
        this.desc = desc;
        this.assetURI = assetURI;
        this.file = file;
    }

    public IDisplayDesc getDisplayDesc() {
        return desc;
    }

    public IDisplayIconDesc getDisplayIconDesc() {
        // The same DisplayDesc object also supplies the icons.
        return desc;
    }

    /** The component id, or for an asset the asset URI. */
    public Object getPaletteItemID() {
        // Asset items are told apart by URI, since many files can share one base type; two files
        // both based on UIObject still get distinct ids.
        return assetURI != null ? assetURI.toString() : rootComponentInfo.getComponentID();
    }

    public IComponentInfo getRootComponentInfo() {
        return rootComponentInfo;
    }

    public IAssetLocation getAssetLocation() {
        return this;
    }

    public Type getAssetType() {
        // Decided by the file alone: FILE exactly when a workspace file was given, as assetItems
        // always does.
        return file == null ? Type.NO_ASSET : Type.FILE;
    }

    public URI getAssetURI() {
        return assetURI;
    }

    public IFile getFile() {
        return file;
    }

    /** A category of the palette; a dynamic one holds the QML files found under assets. */
    static class PaletteCategoryInfo implements IPaletteCategoryInfo {
        final String displayName;
        final boolean dynamic;

        PaletteCategoryInfo(String displayName, boolean dynamic) {
            this.displayName = displayName;
            this.dynamic = dynamic;
        }

        public boolean isDynamic() {
            return dynamic;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
