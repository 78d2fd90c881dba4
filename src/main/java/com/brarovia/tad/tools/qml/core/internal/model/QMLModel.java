/*
 * Holds the parsed form of one QML document and turns it into components, property values and id
 * maps for its model context. On a good parse, update replaces the tree. It matches each new node
 * to the old Component at the same property name and position so those objects survive edits. It
 * then compares slot signatures taken before and after, adding to the caller's set only the flags
 * of changed properties, plus the id, error and selection flags. Readers go through read, which
 * records each flag with the context's loggers. The write helpers compute offsets in the current
 * text and send edits back through the context, whose document change calls update again.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.internal.modelinfo.ComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.modelinfo.ModelInfoCatalog;
import com.brarovia.tad.tools.qml.core.internal.modelinfo.PropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ColorHolder;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IIDResolver;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.PaintHolder;
import com.brarovia.tad.tools.qml.core.model.SemanticModelUtils;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.model.StringHolder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;

/**
 * The model of one QML document, rebuilt from its text on every change. Components found again at
 * the same place keep their objects, and only the flags of what changed are raised.
 */
final class QMLModel implements IModel, IIDResolver {

    private static final Pattern INT = Pattern.compile("-?\\d+");
    /**
     * Matches "1", "1.", "1.5", ".5" and exponents such as "2e-3"; every INT also matches, which
     * is why INT is tried first.
     */
    private static final Pattern REAL = Pattern.compile("-?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    /**
     * A double- or single-quoted literal; group 1 or group 2 holds the body with its escapes still
     * in place.
     */
    private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|'((?:[^'\\\\]|\\\\.)*)'");
    /**
     * Takes only a single double-quoted argument; a single-quoted qsTr call does not match.
     */
    private static final Pattern QSTR = Pattern.compile("qsTr\\s*\\(\\s*(\"(?:[^\"\\\\]|\\\\.)*\")\\s*\\)");
    private static final Pattern COLOR_NAME = Pattern.compile("Color\\.(\\w+)");
    private static final Pattern COLOR_HEX = Pattern.compile("Color\\.create\\s*\\(\\s*\"([^\"]*)\"\\s*\\)");
    /**
     * Arguments without quotes or a closing parenthesis; a quoted argument goes to COLOR_HEX
     * instead.
     */
    private static final Pattern COLOR_FLOATS = Pattern.compile("Color\\.create\\s*\\(([^)\"]*)\\)");
    private static final Pattern IMAGE_PAINT = Pattern.compile("(\\w+)\\.imagePaint");
    /**
     * Any Name.value form; it is tried after the color and paint forms, so those win when the
     * property allows them.
     */
    private static final Pattern ENUM = Pattern.compile("(\\w+)\\.(\\w+)");

    final QMLModelContext context;
    final ModelInfoCatalog catalog;
    final Flag selectionFlag = new Flag("selection");
    final Flag idFlag = new Flag("ids");
    final Flag errorFlag = new Flag("error");

    /**
     * Starts empty; update treats an empty old text as a reason to raise the id flag, as on the
     * first parse.
     */
    private String text = "";
    /**
     * Replaced only by a good parse; the context compares it by value to decide whether to rebuild
     * the model info.
     */
    Set<String> imports = Collections.emptySet();
    private Component root;
    /**
     * Keyed by node identity because the parser builds new nodes on every parse; cleared and
     * refilled by reconcile after each good parse.
     */
    private final Map<QMLParser.ObjectNode, Component> components = new IdentityHashMap<QMLParser.ObjectNode, Component>();
    /**
     * The parser's message for the latest text, or null when that text parsed.
     */
    private String error;
    private Component selected;
    /**
     * It is -1 until the first select; it is kept so the selection can be recomputed against the
     * new tree after each good update.
     */
    private int caret = -1;

    QMLModel(QMLModelContext context, ModelInfoCatalog catalog) {
        this.context = context;
        this.catalog = catalog;
    }

    public IQMLModelContext getContext() {
        return context;
    }

    public IIDResolver getIDResolver() {
        return this;
    }

    public IFlag getSelectionFlag() {
        return selectionFlag;
    }

    public IComponent getExactSingleSelectedComponent() {
        // Recording the selection flag lets a listener that read this be told when the component
        // under the caret changes.
        read(selectionFlag);
        return selected;
    }

    public List<? extends IComponent> getSelectedComponentList() {
        read(selectionFlag);
        return selected == null ? Collections.<IComponent> emptyList() : Collections.singletonList(selected);
    }

    /** The root component, or null before the first good parse. */
    Component getRoot() {
        return root;
    }

    /** Every component, in document order. */
    List<Component> getComponents() {
        // IdentityHashMap has no order, so the list is sorted by node start.
        List<Component> list = new ArrayList<Component>(components.values());
        list.sort((a, b) -> a.node.start - b.node.start);
        return list;
    }

    String getError() {
        // Recording the error flag lets readers learn when the text stops or starts parsing.
        read(errorFlag);
        return error;
    }

    void read(IFlag flag) {
        context.recordRead(flag);
    }

    String text(int start, int end) {
        return text.substring(start, end);
    }

    Component componentOf(QMLParser.ObjectNode node) {
        return components.get(node);
    }

    // ---- ids

    public Map<String, List<? extends IComponent>> getDeclaredInstanceIDMap() {
        // The copy keeps the TreeMap's sorted name order.
        return new LinkedHashMap<String, List<? extends IComponent>>(idMap());
    }

    Map<String, List<Component>> idMap() {
        read(idFlag);
        return declaredIDs();
    }

    /** Each id written as a name, with the components that declare it. */
    private Map<String, List<Component>> declaredIDs() {
        Map<String, List<Component>> map = new TreeMap<String, List<Component>>();
        for (Component component : components.values()) {
            QMLParser.MemberNode id = component.binding("id");
            // Only a plain text binding counts; an object or list value is not an id name. A name
            // declared by several components gathers them all in one list.
            if (id != null && id.value.object == null && id.value.elements == null) {
                String name = text(id.value.start, id.value.end).trim();
                if (!map.containsKey(name))
                    map.put(name, new ArrayList<Component>());
                map.get(name).add(component);
            }
        }
        return map;
    }

    public List<String> getReferenceIDListForExactlyOneComponentDerivedFrom(List<? extends IComponentInfo> bases) {
        List<String> ids = new ArrayList<String>();
        // Only ids with exactly one declaring component are returned, in sorted name order. Each
        // is kept when its component's type is, or derives from, any of the bases.
        for (Map.Entry<String, List<Component>> entry : idMap().entrySet()) {
            if (entry.getValue().size() != 1)
                continue;
            for (IComponentInfo base : bases)
                if (entry.getValue().get(0).getComponentInfo().isOrIsDerivedFrom(base)) {
                    ids.add(entry.getKey());
                    break;
                }
        }
        return ids;
    }

    // ---- reading values

    /** The value that the text of a binding stands for, given what the property accepts. */
    IValue classify(Property property, String raw) {
        // The checks run from most to least specific, and the first that matches and is allowed by
        // the property wins; anything else is code. Example: "42" on a property that allows only
        // REAL fails the INT check and matches REAL. It then becomes Integer 42 because it also
        // matches INT, while "1.5" becomes a Double.
        String value = raw.trim();
        PropertyInfo info = (PropertyInfo) property.getPropertyInfo();
        // Without property info, or for a text that opens a { block, the value is kept as code.
        if (info == null || value.startsWith("{"))
            return new Values.BlockValue(property);
        Matcher m;
        if ((value.equals("true") || value.equals("false")) && info.isSimpleValueAllowed(SimpleValueKind.BOOL))
            return new Values.SimpleValue(property, SimpleValueKind.BOOL, Boolean.valueOf(value));
        if (INT.matcher(value).matches() && info.isSimpleValueAllowed(SimpleValueKind.INT))
            return simple(property, SimpleValueKind.INT, () -> Integer.valueOf(value));
        if (REAL.matcher(value).matches() && info.isSimpleValueAllowed(SimpleValueKind.REAL))
            return simple(property, SimpleValueKind.REAL, () -> INT.matcher(value).matches() ? (Number) Integer.valueOf(value) : (Number) Double.valueOf(value));
        // A quoted literal becomes a string, then a URL, then a color, depending on what the
        // property allows; when none of these is allowed it falls through to the later checks.
        if ((m = STRING.matcher(value)).matches()) {
            String s = unescape(m.group(1) != null ? m.group(1) : m.group(2));
            if (info.isSimpleValueAllowed(SimpleValueKind.STRING))
                return new Values.SimpleValue(property, SimpleValueKind.STRING, new StringHolder(StringHolder.Kind.STRING, s));
            if (info.isSimpleValueAllowed(SimpleValueKind.URL))
                return new Values.SimpleValue(property, SimpleValueKind.URL, s);
            if (info.isSimpleValueAllowed(SimpleValueKind.COLOR))
                return new Values.SimpleValue(property, SimpleValueKind.COLOR, new ColorHolder(s));
        }
        // The quotes are cut from the captured literal before unescaping, and the result is marked
        // as a localized string.
        if ((m = QSTR.matcher(value)).matches() && info.isSimpleValueAllowed(SimpleValueKind.STRING)) {
            String quoted = m.group(1);
            return new Values.SimpleValue(property, SimpleValueKind.STRING,
                    new StringHolder(StringHolder.Kind.LOCALIZED_STRING, unescape(quoted.substring(1, quoted.length() - 1))));
        }
        if (info.isSimpleValueAllowed(SimpleValueKind.COLOR)) {
            if ((m = COLOR_HEX.matcher(value)).matches())
                return new Values.SimpleValue(property, SimpleValueKind.COLOR, new ColorHolder(m.group(1)));
            if ((m = COLOR_FLOATS.matcher(value)).matches()) {
                // Example: "Color.create(1, 0.5, 0)" gives three parts with alpha left at 1.0. Two
                // parts, or more than four, parse but fall through. Empty parentheses give one
                // empty part, which throws and is skipped.
                String[] parts = m.group(1).split(",");
                try {
                    double[] f = new double[4];
                    f[3] = 1.0;
                    // The i < 4 bound keeps a fifth or later argument from indexing past the
                    // array.
                    for (int i = 0; i < parts.length && i < 4; i++)
                        f[i] = Double.parseDouble(parts[i].trim());
                    if (parts.length == 3 || parts.length == 4)
                        return new Values.SimpleValue(property, SimpleValueKind.COLOR, new ColorHolder(f[0], f[1], f[2], f[3]));
                } catch (NumberFormatException e) {
                    // not literal floats: code
                }
            }
            // The name must equal a ColorKind constant's name exactly, case included.
            if ((m = COLOR_NAME.matcher(value)).matches())
                for (ColorHolder.ColorKind kind : ColorHolder.ColorKind.values())
                    if (kind.name().equals(m.group(1)))
                        return new Values.SimpleValue(property, SimpleValueKind.COLOR, new ColorHolder(kind));
        }
        if ((m = IMAGE_PAINT.matcher(value)).matches() && info.isSimpleValueAllowed(SimpleValueKind.PAINT))
            return new Values.SimpleValue(property, SimpleValueKind.PAINT, new PaintHolder(m.group(1)));
        // The text's first part must equal the QML name of one of the property's enums, and the
        // second part must equal one of that enum's value names.
        if ((m = ENUM.matcher(value)).matches())
            for (IEnumInfo enumInfo : info.getEnumInfoList())
                if (enumInfo.getQMLName().equals(m.group(1)))
                    for (IEnumValueInfo enumValue : enumInfo.getEnumValueInfoList())
                        if (enumValue.getEnumValue().equals(m.group(2)))
                            return new Values.EnumValue(property, enumValue);
        // A bare identifier that nothing above took becomes a reference when the property accepts
        // references.
        if (SemanticModelUtils.isValidInstanceID(value) && info.isReferenceAllowed())
            return new Values.ReferenceValue(property, value);
        return new Values.BlockValue(property);
    }

    /** A list element that is not an object: an id reference, or code. */
    IValue classifyElement(Property property, String raw) {
        String value = raw.trim();
        return SemanticModelUtils.isValidInstanceID(value) ? new Values.ReferenceValue(property, value)
                : new Values.BlockValue(property);
    }

    /**
     * The parse is deferred into the try, so an out-of-range number turns the binding into code
     * instead of throwing out of classify.
     */
    private static IValue simple(Property property, SimpleValueKind kind, java.util.function.Supplier<Object> value) {
        try {
            return new Values.SimpleValue(property, kind, value.get());
        } catch (NumberFormatException e) {
            return new Values.BlockValue(property);
        }
    }

    /**
     * Only \n and \t are translated; any other escaped character stands for itself, so \" gives "
     * and \\ gives \. A lone backslash at the end is kept.
     */
    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---- writing

    void replace(int offset, int length, String replacement) {
        context.replace(offset, length, replacement);
    }

    /** The indentation of the members of a component. */
    String indentOf(Component component) {
        // The first member's line gives the indent. A component with no members gets its own
        // line's indent plus four spaces.
        for (QMLParser.MemberNode member : component.node.members)
            return lineIndent(member.start);
        return lineIndent(component.node.start) + "    ";
    }

    /** The white space that starts the line of the offset. */
    String lineIndent(int offset) {
        // The search starts at offset - 1 and finds the newline before the offset; with none it
        // returns -1, so the line starts at 0. Example: for "A {\n  x: 1" and offset 8, lineStart
        // is 4 and the indent is two spaces.
        int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
        int i = lineStart;
        while (i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\t'))
            i++;
        return text.substring(lineStart, i);
    }

    /** A new empty object of that type, for a value of the property. */
    String newObjectText(IComponentInfo info, Property property) {
        String indent = indentOf(property.component);
        // The closing brace gets the component's member indent, matching the line on which the new
        // object begins.
        return ((ComponentInfo) info).getQMLName() + " {\n" + indent + "}";
    }

    /**
     * Inserts a member on a line of its own, before the member at that index of the body, or after
     * the last one for -1.
     */
    void insertMember(Component component, String memberText, int before) {
        QMLParser.ObjectNode node = component.node;
        String indent = indentOf(component);
        String body = text(node.open + 1, node.close);
        // An empty body is rewritten whole: the member goes on its own line, and the closing brace
        // goes at the component's line indent. Example: "Page {}" at column 0 becomes "Page {\n
        // m\n}".
        if (node.members.isEmpty() && body.trim().isEmpty()) {
            replace(node.open + 1, node.close - node.open - 1, "\n" + indent + memberText + "\n" + lineIndent(node.start));
        } else if (before >= 0) {
            // Inserting at that member's start lets the new member take over the indent already in
            // front of it, and the pushed-down member gets a fresh one.
            int at = node.members.get(before).start;
            replace(at, 0, memberText + "\n" + indent);
        } else {
            // With no members but a body that is not blank, the member goes right after the
            // opening brace.
            int at = node.members.isEmpty() ? node.open + 1 : node.members.get(node.members.size() - 1).end;
            replace(at, 0, "\n" + indent + memberText);
        }
    }

    /** Removes a member, with its line when nothing else stands on it. */
    void removeMember(QMLParser.MemberNode member) {
        int start = member.start, end = member.end;
        // A trailing semicolon belongs to the member and is removed with it.
        if (end < text.length() && text.charAt(end) == ';')
            end++;
        int lineStart = text.lastIndexOf('\n', start - 1) + 1;
        int lineEnd = text.indexOf('\n', end);
        if (lineEnd < 0)
            lineEnd = text.length();
        // When the member stands alone on its line, the whole line goes with one newline: the
        // newline before it, or the one after it on the first line. Example: in "A {\n  x: 1\n}"
        // the member spans 6 to 10, so the range 3 to 10 is deleted, leaving "A {\n}".
        if (text.substring(lineStart, start).trim().isEmpty() && text.substring(end, lineEnd).trim().isEmpty()) {
            start = lineStart > 0 ? lineStart - 1 : lineStart;
            end = lineStart > 0 ? lineEnd : Math.min(lineEnd + 1, text.length());
        }
        replace(start, end - start, "");
    }

    // ---- parsing

    /**
     * Reads the new text. On success the tree is rebuilt, keeping the objects of the components found
     * again, and the flags of what changed are handed to raised; a text that does not parse keeps
     * the last tree and only marks the error.
     */
    void update(String newText, IFile file, Set<IFlag> raised) {
        QMLParser.Result result = QMLParser.parse(newText);
        String oldText = text;
        // A failed parse keeps the tree, the components and the imports, but text now holds the
        // new text. The error flag is raised only when a good text turns bad; a changed message on
        // a text that was already bad raises nothing.
        if (result.error != null) {
            if (error == null)
                raised.add(errorFlag);
            error = result.error;
            text = newText;
            return;
        }
        // The error flag is also raised when an error clears.
        if (error != null)
            raised.add(errorFlag);
        error = null;
        // Signatures and ids are taken before the text is replaced, because they read text through
        // the old nodes' offsets.
        Map<Component, Map<String, String[]>> before = new IdentityHashMap<Component, Map<String, String[]>>();
        for (Component component : components.values())
            before.put(component, signatures(component));
        Map<String, List<Component>> idsBefore = declaredIDs();
        text = newText;
        imports = result.imports;
        // The map is rebuilt from the root down by reconcile; reuse keeps the old root object when
        // its type text is unchanged.
        components.clear();
        Component newRoot = reuse(root, result.root, file);
        root = newRoot;
        reconcile(newRoot, file);
        // A component no longer in the tree compares against an empty map, so every one of its
        // slots raises both flags.
        for (Map.Entry<Component, Map<String, String[]>> entry : before.entrySet()) {
            Map<String, String[]> after = components.containsValue(entry.getKey()) ? signatures(entry.getKey())
                    : Collections.<String, String[]> emptyMap();
            for (Map.Entry<String, String[]> slot : entry.getValue().entrySet()) {
                String[] now = after.get(slot.getKey());
                Property property = entry.getKey().slots.get(slot.getKey());
                // Index 0 is the shape, which drives the direct flag; index 1 is the whole text,
                // which drives the hierarchy flag. Example: changing width: 10 to 20 changes both,
                // while an edit inside a child object changes only the whole text.
                if (now == null || !now[0].equals(slot.getValue()[0]))
                    raised.add(property.getDirectFlag());
                if (now == null || !now[1].equals(slot.getValue()[1]))
                    raised.add(property.getHierarchyFlag());
            }
        }
        // Also raised when the old text was empty, as on the first parse.
        if (!declaredIDs().equals(idsBefore) || oldText.isEmpty())
            raised.add(idFlag);
        // The selection is recomputed for the last caret, because the objects under it may have
        // changed.
        if (caret >= 0)
            select(caret, raised);
    }

    /** The child components of a node by property name and position. */
    private void reconcile(Component component, IFile file) {
        // Registers the component, then keys its children: "#default n" for the n-th unnamed child
        // object, the property name for an object value, and "name i" for an object at index i of
        // a list. A child with the same key and type keeps its object. The map is replaced, so
        // keys that no longer occur are dropped, and the recursion covers the whole tree.
        components.put(component.node, component);
        Map<String, Component> children = new HashMap<String, Component>();
        int childIndex = 0;
        for (QMLParser.MemberNode member : component.node.members) {
            if (member.child != null) {
                // Only unnamed children are counted, so the second unnamed child is "#default 1"
                // whatever members lie between.
                String key = "#default " + childIndex++;
                children.put(key, reuse(component.children.get(key), member.child, file));
            } else if (member.value.object != null) {
                children.put(member.name, reuse(component.children.get(member.name), member.value.object, file));
            } else if (member.value.elements != null) {
                for (int i = 0; i < member.value.elements.size(); i++)
                    if (member.value.elements.get(i).object != null) {
                        String key = member.name + " " + i;
                        children.put(key, reuse(component.children.get(key), member.value.elements.get(i).object, file));
                    }
            }
        }
        component.children = children;
        for (Component child : children.values())
            reconcile(child, file);
    }

    private Component reuse(Component old, QMLParser.ObjectNode node, IFile file) {
        // The same type text, qualified as written, keeps the old object, which is pointed at the
        // new node.
        if (old != null && old.node.type.equals(node.type)) {
            old.node = node;
            return old;
        }
        // Any qualifier is dropped, so "Foo.Button" is looked up as "Button".
        String type = node.type.substring(node.type.lastIndexOf('.') + 1);
        ComponentInfo info = catalog.getByQMLName(type);
        String customName = null;
        if (info == null) {
            // An unknown type is looked for as Type.qml beside the document. The custom name is
            // kept only when that file resolves to a catalogue type; otherwise the UIObject info
            // is used.
            info = customBase(type, file, 0);
            customName = info != null ? type : null;
            if (info == null)
                info = catalog.get("bb::cascades::UIObject");
        }
        return new Component(this, node, info, customName);
    }

    /** The type that the file Type.qml beside the document is based on, or null. */
    private ComponentInfo customBase(String type, IFile file, int depth) {
        if (file == null)
            return null;
        // The file is looked up in the same folder as the given file, so MyButton beside main.qml
        // means MyButton.qml in main.qml's folder.
        IFile custom = file.getParent().getFile(new org.eclipse.core.runtime.Path(type + ".qml"));
        return custom.exists() ? baseTypeOf(custom, depth) : null;
    }

    /**
     * The catalogue type that a QML file's root object is, or is based on through the custom
     * components beside it; null when there is none.
     */
    ComponentInfo baseTypeOf(IFile qmlFile, int depth) {
        // Follows at most six files (depths 0 to 5), so files that name each other stop after a
        // few steps instead of recursing without end.
        if (depth > 5)
            return null;
        // Any failure to read, decode or parse the file counts as having no base type.
        try (InputStream in = qmlFile.getContents()) {
            QMLParser.Result result = QMLParser.parse(new String(in.readAllBytes(), qmlFile.getCharset()));
            if (result.root == null)
                return null;
            String base = result.root.type.substring(result.root.type.lastIndexOf('.') + 1);
            ComponentInfo info = catalog.getByQMLName(base);
            // A base that is not in the catalogue is looked for beside this file, one level
            // deeper.
            return info != null ? info : customBase(base, qmlFile, depth + 1);
        } catch (Exception e) {
            return null;
        }
    }

    /** For each slot in use: the value's shape (its type, or its text) and its whole text. */
    private Map<String, String[]> signatures(Component component) {
        // A bound slot's shape is "object T", a list shape or "text ..."; an unbound slot uses its
        // implicit child objects, giving "children T1 T2" and their joined text, or an empty shape
        // when it has none.
        Map<String, String[]> map = new HashMap<String, String[]>();
        for (Map.Entry<String, Property> entry : component.slots.entrySet()) {
            Property property = entry.getValue();
            QMLParser.MemberNode binding = property.binding();
            String shape, whole;
            if (binding != null) {
                QMLParser.ValueNode value = binding.value;
                shape = shape(value);
                whole = text(value.start, value.end);
            } else {
                List<QMLParser.MemberNode> children = property.implicitChildren();
                StringBuilder sb = new StringBuilder("children");
                StringBuilder all = new StringBuilder();
                for (QMLParser.MemberNode child : children) {
                    sb.append(' ').append(child.child.type);
                    all.append(text(child.start, child.end));
                }
                shape = children.isEmpty() ? "" : sb.toString();
                whole = all.toString();
            }
            map.put(entry.getKey(), new String[] { shape, whole });
        }
        return map;
    }

    private String shape(QMLParser.ValueNode value) {
        if (value.object != null)
            return "object " + value.object.type;
        if (value.elements != null) {
            StringBuilder sb = new StringBuilder("list");
            for (QMLParser.ValueNode element : value.elements)
                sb.append(' ').append(shape(element));
            return sb.toString();
        }
        // A plain value's shape includes its text, so any edit to it changes the direct flag.
        return "text " + text(value.start, value.end);
    }

    private Map<String, Integer> idCounts() {
        // Counts how many components bind each trimmed id text.
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (Component component : components.values()) {
            QMLParser.MemberNode id = component.binding("id");
            if (id != null)
                counts.merge(text(id.value.start, id.value.end).trim(), 1, Integer::sum);
        }
        return counts;
    }

    /** Makes the innermost component around the offset the selection. */
    void select(int offset, Set<IFlag> raised) {
        // The innermost component is the enclosing one with the largest start, where a range runs
        // from the node start to its close brace, both ends included. Example: with Page at 0..40
        // and Button at 10..20, offsets 15 and 20 select Button and offset 21 selects Page.
        caret = offset;
        Component found = null;
        for (Component component : components.values())
            if (component.node.start <= offset && offset <= component.node.close
                    && (found == null || component.node.start >= found.node.start))
                found = component;
        // Compared by identity, so the flag is raised only when a different object becomes
        // selected; reused objects keep the selection steady across edits.
        if (found != selected) {
            selected = found;
            raised.add(selectionFlag);
        }
    }
}
