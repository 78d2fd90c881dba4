/*
 * Builds one shared catalogue of QML component types, enums and palette categories from a bundled
 * XML resource, then lets each plug-in registered on the extension point attach adapters to every
 * type. The constructor reads the file in two passes. The first creates every enum and an empty
 * ComponentInfo per id. The second fills in supers, properties and signals, so a member can name a
 * type declared later in the file. getDefault builds the instance once; callers then look types up
 * through get or getByQMLName, and assetItems builds palette items from a project's QML files each
 * time it is called.
 */
package com.brarovia.tad.tools.qml.core.internal.modelinfo;

import com.brarovia.tad.tools.qml.core.internal.modelinfo.PaletteItemInfo.PaletteCategoryInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfoContributor;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import com.brarovia.tad.tools.qml.core.uia.AssetResolver;
import com.brarovia.tad.tools.qml.core.uia.UIAdaptability;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The component types of the bundled catalogue (resources/modelinfo/components.xml) and its
 * palette, with the adapters that the registered model info contributors make for each type.
 */
public class ModelInfoCatalog {

    /**
     * Each configuration element on this point names an IModelInfoContributor class in its class
     * attribute; load creates one contributor per element.
     */
    public static final String EXTENSION_POINT = "com.brarovia.tad.tools.qml.ui.modelInfoContributors";

    /**
     * Set only in getDefault, under the class lock, and only while still null, so every caller
     * shares one catalogue.
     */
    private static ModelInfoCatalog instance;

    /**
     * Keyed by component id in file order, which is the order adapt hands to contributors and
     * getComponentInfoList returns; a repeated id replaces the value but keeps its first position.
     */
    final Map<String, ComponentInfo> components = new LinkedHashMap<String, ComponentInfo>();
    /**
     * Each category element gets its own key in file order; PaletteCategoryInfo defines no equals,
     * so two categories with one name stay separate keys.
     */
    final Map<PaletteCategoryInfo, List<PaletteItemInfo>> palette = new LinkedHashMap<PaletteCategoryInfo, List<PaletteItemInfo>>();
    /**
     * Enum names form one namespace across all modules, so a later enum of the same name replaces
     * the earlier one; only the constructor and loadMembers read this map.
     */
    private final Map<String, EnumInfo> enums = new HashMap<String, EnumInfo>();

    /** The catalogue, loaded and adapted on first use. */
    public static synchronized ModelInfoCatalog getDefault() {
        if (instance == null)
            instance = load();
        return instance;
    }

    /** Reads the bundled catalogue and has every registered contributor adapt its types. */
    static ModelInfoCatalog load() {
        ModelInfoCatalog catalog = new ModelInfoCatalog(
                ModelInfoCatalog.class.getResourceAsStream("/resources/modelinfo/components.xml"));
        // Contributors run one after another, each adapting every type; one whose class cannot be
        // created is logged and skipped, and the rest still run.
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
            try {
                catalog.adapt((IModelInfoContributor) element.createExecutableExtension("class"));
            } catch (CoreException e) {
                QMLUIPlugin.error(e);
            }
        }
        return catalog;
    }

    ModelInfoCatalog(InputStream xml) {
        // Skips leading non-element children, such as comments or processing instructions, to
        // reach the root element.
        Node root = XMLUtil.parseAndClose(xml).getFirstChild();
        while (root.getNodeType() != Node.ELEMENT_NODE)
            root = root.getNextSibling();
        for (Node node : children(root, "module")) {
            String module = XMLUtil.getRequiredAttributeValue(node, "name");
            for (Node enumNode : children(node, "enum")) {
                String name = XMLUtil.getRequiredAttributeValue(enumNode, "name");
                // The values attribute is split on single spaces, so values="Left Center Right"
                // gives three constants, and two spaces in a row would give an empty one.
                enums.put(name, new EnumInfo(name, XMLUtil.getRequiredAttributeValue(enumNode, "values").split(" ")));
            }
            for (Node componentNode : children(node, "component")) {
                String id = XMLUtil.getRequiredAttributeValue(componentNode, "id");
                // Only the id, name, module, description and abstract flag are set here; supers
                // and members wait for the second pass.
                components.put(id, new ComponentInfo(id, XMLUtil.getRequiredAttributeValue(componentNode, "name"),
                        module, XMLUtil.getAttributeValue(componentNode, "desc"), flag(componentNode, "abstract")));
            }
        }
        // once every type exists, as properties may name types declared after them
        for (Node node : children(root, "module"))
            for (Node componentNode : children(node, "component"))
                loadMembers(componentNode);
        // Runs after both passes, so every item can resolve its component; an unknown id throws
        // from get and aborts the whole load.
        for (Node paletteNode : children(root, "palette"))
            for (Node categoryNode : children(paletteNode, "category")) {
                List<PaletteItemInfo> items = new ArrayList<PaletteItemInfo>();
                for (Node itemNode : children(categoryNode, "item"))
                    items.add(new PaletteItemInfo(get(XMLUtil.getRequiredAttributeValue(itemNode, "component"))));
                // A category is dynamic only when its dynamic attribute parses to true; its items
                // list is built from the XML either way.
                palette.put(new PaletteCategoryInfo(XMLUtil.getRequiredAttributeValue(categoryNode, "name"),
                        Boolean.TRUE.equals(XMLUtil.parseBoolean(XMLUtil.getAttributeValue(categoryNode, "dynamic")))), items);
            }
    }

    /** Super types come before their sub types in the file, which is the order contributors see. */
    private void loadMembers(Node node) {
        String id = XMLUtil.getRequiredAttributeValue(node, "id");
        ComponentInfo info = get(id);
        String superID = XMLUtil.getAttributeValue(node, "super");
        // Only one direct super is read, from the optional super attribute, and get throws if it
        // names an unknown id.
        if (superID != null)
            info.superList.add(get(superID));
        for (Node p : children(node, "property")) {
            String name = XMLUtil.getRequiredAttributeValue(p, "name");
            String type = XMLUtil.getRequiredAttributeValue(p, "type");
            String displayName = XMLUtil.getAttributeValue(p, "displayName");
            // Stays empty for enum and component properties, which accept only their enum or
            // component type, not literals.
            Set<SimpleValueKind> kinds = EnumSet.noneOf(SimpleValueKind.class);
            EnumInfo enumInfo = null;
            ComponentInfo base = null;
            // The prefix enum: is five characters, so enum:Alignment looks up Alignment; an
            // unknown enum name makes the whole load fail.
            if (type.startsWith("enum:")) {
                enumInfo = enums.get(type.substring(5));
                if (enumInfo == null)
                    throw new IllegalArgumentException("Unknown enum " + type + " of " + id + "." + name);
            } else if (type.startsWith("component:")) {
                // The prefix component: is ten characters, so component:bb::cascades::Control
                // looks up that id, and get throws when it is unknown.
                base = get(type.substring(10));
            } else if (type.equals("paint")) {
                // A paint property accepts both a colour literal and a paint value.
                kinds.add(SimpleValueKind.COLOR);
                kinds.add(SimpleValueKind.PAINT);
            } else {
                // Any other type is upper-cased into a SimpleValueKind constant, so color maps to
                // COLOR; a name with no matching constant makes valueOf throw
                // IllegalArgumentException.
                kinds.add(SimpleValueKind.valueOf(type.equals("real") ? "REAL" : type.toUpperCase()));
            }
            // Missing flags read as false, so by default a property is single-valued, writable and
            // not the default property; the display name falls back to the property name.
            info.ownProperties.add(new PropertyInfo(name,
                    new DisplayDesc(displayName != null ? displayName : name, XMLUtil.getAttributeValue(p, "desc")),
                    kinds, enumInfo, base, flag(p, "list"), !flag(p, "readonly"), flag(p, "default")));
        }
        for (Node s : children(node, "signal"))
            info.ownSignals.add(new PropertyInfo.SignalInfo(XMLUtil.getRequiredAttributeValue(s, "name"),
                    XMLUtil.getAttributeValue(s, "desc")));
    }

    /**
     * Asks the contributor's factory for an adapter of every type, super types first, then lets it
     * check them all.
     */
    void adapt(IModelInfoContributor contributor) {
        // A fresh factory per contributor; copying the values fixes the set and order passed to
        // both factory calls.
        IModelInfoContributor.IFactory factory = contributor.createModelInfoAdapterFactory();
        List<ComponentInfo> all = new ArrayList<ComponentInfo>(components.values());
        // Every type, abstract ones included, gets exactly one call per contributor, in file
        // order.
        for (ComponentInfo info : all)
            info.addAdapter(factory.createAdapterForComponentInfo(info));
        // Runs only after every type has this factory's adapter, so checks across types can rely
        // on all of them.
        factory.postValidate(all);
    }

    /** The type of that id; throws for an unknown one. */
    public ComponentInfo get(String componentID) {
        ComponentInfo info = components.get(componentID);
        if (info == null)
            throw new IllegalArgumentException("Unknown component " + componentID);
        return info;
    }

    public List<ComponentInfo> getComponentInfoList() {
        // A new list in file order, so callers can change it without touching the catalogue.
        return new ArrayList<ComponentInfo>(components.values());
    }

    /** The type written with that name in QML, or null. */
    public ComponentInfo getByQMLName(String qmlName) {
        // A linear scan in file order; if two types share a QML name, the one declared first wins.
        for (ComponentInfo info : components.values())
            if (info.getQMLName().equals(qmlName))
                return info;
        return null;
    }

    /**
     * The palette items of the QML files under the project's assets folder: each creates the type
     * that baseType finds for its file (UIObject when none), under the file's name.
     */
    public List<PaletteItemInfo> assetItems(IProject project, Function<IFile, ComponentInfo> baseType) {
        List<PaletteItemInfo> items = new ArrayList<PaletteItemInfo>();
        // Only a folder named assets directly under the project is searched; without one the
        // result is empty.
        IFolder assets = project.getFolder("assets");
        if (!assets.exists())
            return items;
        try {
            AssetResolver resolver = UIAdaptability.get(project);
            // Visits the folder and everything below it; returning true from the visitor makes
            // accept descend into subfolders.
            assets.accept(resource -> {
                // The extension test ignores case, so Main.QML counts too.
                if (resource instanceof IFile && "qml".equalsIgnoreCase(resource.getFileExtension())) {
                    IFile file = (IFile) resource;
                    // For a file at /app/assets/ui/Main.qml the item is named Main.
                    String name = file.getFullPath().removeFileExtension().lastSegment();
                    URI uri = resolver.getAssetURI(file);
                    ComponentInfo info = baseType.apply(file);
                    // Falls back to bb::cascades::UIObject when baseType gives null; the short
                    // description is the URI path without its leading slash, so a path of
                    // /ui/Main.qml gives ui/Main.qml.
                    items.add(new PaletteItemInfo(info != null ? info : get("bb::cascades::UIObject"),
                            new DisplayDesc(name, uri.getPath().substring(1)), uri, file));
                }
                return true;
            });
        } catch (CoreException e) {
            QMLUIPlugin.error(e);
        }
        return items;
    }

    private static boolean flag(Node node, String name) {
        // Any result other than Boolean.TRUE reads as false, so a null from parseBoolean counts as
        // false.
        return Boolean.TRUE.equals(XMLUtil.parseBoolean(XMLUtil.getAttributeValue(node, name)));
    }

    private static List<Node> children(Node parent, String name) {
        // Looks at direct children only, matched by exact node name and kept in document order;
        // the result is always a new list, empty when nothing matches.
        List<Node> list = new ArrayList<Node>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
            if (name.equals(nodes.item(i).getNodeName()))
                list.add(nodes.item(i));
        return list;
    }
}
