/*
 * Tests the QML model end to end. Some tests parse each value form from a fixed sample, and others
 * write values back through the model while the surrounding text is kept. Others check that change
 * flags are raised only for what changed and that model objects survive edits. UI tests drive the
 * Properties view, drops and number fields against a real editor, while model tests build a
 * context directly on a Document.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import static com.brarovia.tad.tools.qml.ui.TestUtil.*;
import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.ColorHolder;
import com.brarovia.tad.tools.qml.core.model.IArrayValue;
import com.brarovia.tad.tools.qml.core.model.IBlockValue;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValue;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IReferenceValue;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.core.model.PaintHolder;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.model.StringHolder;
import com.brarovia.tad.tools.qml.core.util.PaletteItemInfoTransfer;
import com.brarovia.tad.tools.qml.ui.internal.pv.view.PropertiesViewPart;

public class QMLModelTest {

    /**
     * The sample holds every value form: an id, a component value with an enum, an indirect paint,
     * a localized string, a created colour, a plain string with a trailing comment, a signal
     * handler, numbers on one line, a binding and a mixed array. The tests find components by
     * searching this text for markers, so editing the sample can break those lookups.
     */
    static final String QML = "import bb.cascades 1.0\n\nPage {\n    Container {\n        id: root\n"
            + "        layout: StackLayout {\n            orientation: LayoutOrientation.LeftToRight\n        }\n"
            + "        background: paintDef.imagePaint\n"
            + "        Label {\n            text: qsTr(\"Hello\")\n            textStyle.color: Color.create(\"#80ff0000\")\n        }\n"
            + "        Button {\n            id: ok\n            text: \"OK\" // a comment\n            color: Color.Red\n"
            + "            onClicked: {\n                console.log(\"ok\")\n            }\n        }\n"
            + "        Slider { value: 0.5; toValue: 10 }\n"
            + "        CheckBox { checked: true; enabled: ok.enabled }\n    }\n"
            + "    attachedObjects: [ ImagePaintDefinition { id: paintDef }, root ]\n}\n";

    Document doc;
    QMLModelContext ctx;
    Shell shell;

    /**
     * Builds a context directly over a new Document and keeps both in fields, so at() and the
     * assertions can reach them.
     */
    QMLModelContext context(String text) {
        doc = new Document(text);
        ctx = new QMLModelContext(doc, null);
        return ctx;
    }

    @After
    public void close() {
        if (shell != null)
            shell.dispose();
        // Closing without saving discards anything a test typed into the open editors.
        page().closeAllEditors(false);
        spin(100);
    }

    /**
     * Puts the caret at the marker's first occurrence and returns the single component the model
     * then reports as selected, so each marker must occur in the current text.
     */
    IComponent at(String marker) {
        ctx.select(doc.get().indexOf(marker));
        return ctx.getModel().getExactSingleSelectedComponent();
    }

    /**
     * The cast is unchecked, so a property whose value is not a literal fails the test with a
     * ClassCastException.
     */
    static Object simple(IProperty p) {
        return ((ISimpleValue) p.getValue()).getValue();
    }

    @Test
    public void propertiesViewShowsTheComponentAtTheCaretAndWritesItsCells() throws Exception {
        IProject p = project("qml");
        IFile file = file(p, "main.qml", QML);
        QMLEditor editor = (QMLEditor) IDE.openEditor(page(), file);
        PropertiesViewPart view = (PropertiesViewPart) page().showView("com.brarovia.tad.tools.qml.ui.view.properties");
        page().activate(editor);
        // Placing the caret on the Button's text selects that Button, so the Properties view shows
        // its cells.
        editor.selectAndReveal(QML.indexOf("OK"), 0);
        spin(500);
        Text textCell = null;
        // Finds the cell by its content "OK" among all Text widgets in the shell; if several
        // match, the last one wins.
        for (Text t : find(view.getSite().getShell(), Text.class))
            if ("OK".equals(t.getText()))
                textCell = t;
        assertNotNull("the Text cell of the Button", textCell);
        textCell.setText("Go");
        // A DefaultSelection event stands for Enter, which commits the cell to the document.
        textCell.notifyListeners(SWT.DefaultSelection, null);
        spin(300);
        String text = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
        // Only the literal changes; the comment after it on the same line is kept.
        assertTrue(text, text.contains("text: \"Go\" // a comment"));
    }

    @Test
    public void droppedItemsAndTemplatesAreInsertedAndSelected() throws Exception {
        String text = "import bb.cascades 1.0\nPage {\n    Container {\n    }\n}\n";
        QMLEditor editor = (QMLEditor) IDE.openEditor(page(), file(project("qml"), "d.qml", text));
        spin(200);
        IQMLModelContext ctx = editor.getAdapter(IQMLModelContext.class);
        int inside = text.indexOf("    }");
        // A palette item id inserts an empty component at the offset of the Container's closing
        // line, indented to match that line.
        editor.insert(inside, "bb::cascades::Button");
        String now = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
        assertTrue(now, now.contains("    Container {\n    Button {\n    }\n    }"));
        spin(100);
        assertEquals("Button", ctx.getModel().getExactSingleSelectedComponent().getComponentInfo().getDisplayDesc().getDisplayName());
        // Inserted at the same offset, the template lands before the Button; its ${x} variable
        // becomes its own name, and its body is indented one level inside the Container.
        editor.insert(inside, new Template("t", "", "ctx", "Label {\n    text: \"${x}\"\n}", true));
        now = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
        assertTrue(now, now.contains("    Label {\n        text: \"x\"\n    }\n    Button {"));
    }

    @Test
    public void aDropOffTheCharactersGoesBeforeTheLineUnderThePointer() throws Exception {
        String text = "import bb.cascades 1.0\nPage {\n    Container {\n    }\n}\n";
        QMLEditor editor = (QMLEditor) IDE.openEditor(page(), file(project("qml"), "off.qml", text));
        spin(200);
        StyledText widget = (StyledText) editor.getAdapter(Control.class);
        // SWT stores the widget's drop target under DROP_TARGET_KEY, and that target receives the
        // simulated drops.
        DropTarget target = (DropTarget) widget.getData(DND.DROP_TARGET_KEY);
        // SWT's DropTargetEvent is built from its package's DNDEvent, as a real drop builds it
        Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent", true, DND.class.getClassLoader())
                .getDeclaredConstructor();
        // DNDEvent is not public outside SWT's dnd package, so its constructor has to be opened by
        // reflection.
        dndEvent.setAccessible(true);
        // right of "    Container {", then below the text
        for (Point at : new Point[] { new Point(widget.getClientArea().width - 2, widget.getLinePixel(2) + 1),
                new Point(2, widget.getLinePixel(widget.getLineCount() - 1) + 4 * widget.getLineHeight()) }) {
            // Each drop gets a new event carrying display coordinates, the palette item id and the
            // palette transfer's type as dataType.
            Event e = (Event) dndEvent.newInstance();
            Point p = widget.toDisplay(at);
            e.x = p.x;
            e.y = p.y;
            e.widget = target;
            e.data = "bb::cascades::Button";
            e.detail = DND.DROP_COPY;
            Field type = e.getClass().getDeclaredField("dataType");
            type.setAccessible(true);
            type.set(e, PaletteItemInfoTransfer.getInstance().getSupportedTypes()[0]);
            target.notifyListeners(DND.Drop, e);
        }
        // The first drop, to the right of the Container line, inserts before that line at its
        // indent. The second, below the text, inserts before Page's closing line with no indent.
        assertEquals("import bb.cascades 1.0\nPage {\n    Button {\n    }\n    Container {\n    }\nButton {\n}\n}\n",
                editor.getDocumentProvider().getDocument(editor.getEditorInput()).get());
    }

    @Test
    public void numberSpinnerClampsLargeValuesToItsMaximum() throws Exception {
        // 30000000 cannot be shown exactly, because the spinner's int selection holds the value
        // times 100, and 3000000000 does not fit in an int.
        String text = "import bb.cascades 1.0\nSlider {\n    value: 30000000\n}\n";
        QMLEditor editor = (QMLEditor) IDE.openEditor(page(), file(project("qml"), "slider.qml", text));
        page().showView("com.brarovia.tad.tools.qml.ui.view.properties");
        page().activate(editor);
        editor.selectAndReveal(text.indexOf("value"), 0);
        spin(500);
        org.eclipse.swt.widgets.Spinner value = null;
        // The number field is found as the spinner with two digits and a negative minimum.
        for (org.eclipse.swt.widgets.Spinner s : find(editor.getSite().getShell(), org.eclipse.swt.widgets.Spinner.class))
            if (s.getDigits() == 2 && s.getMinimum() < 0)
                value = s;
        assertNotNull(value);
        // Integer.MAX_VALUE / 100 * 100 is 2147483600, shown as 21474836.00, which is the largest
        // whole-hundreds selection and equals the spinner's maximum.
        assertEquals(Integer.MAX_VALUE / 100 * 100, value.getSelection());
        assertEquals(value.getMaximum(), value.getSelection());
    }

    @Test
    public void aBlockValueInANumberFieldStaysUntilANumberIsTyped() throws Exception {
        // parent.width is an expression, so translationX holds a block value instead of a number.
        String text = "import bb.cascades 1.0\nButton {\n    translationX: parent.width\n}\n";
        QMLEditor editor = (QMLEditor) IDE.openEditor(page(), file(project("qml"), "code.qml", text));
        PropertiesViewPart view = (PropertiesViewPart) page().showView("com.brarovia.tad.tools.qml.ui.view.properties");
        page().activate(editor);
        editor.selectAndReveal(text.indexOf("translationX"), 0);
        // Filtering on "translation" limits the view to matching properties; the finally block
        // clears the filter, because the view stays open after this test.
        view.notifySearchForModified("translation");
        try {
            spin(500);
            Text code = null;
            // In a number field, a block value is shown as the text "Code".
            for (Text t : find(view.getSite().getShell(), Text.class))
                if ("Code".equals(t.getText()))
                    code = t;
            assertNotNull(code);
            // leaving "Code" as it is sends the focus nowhere
            boolean[] traversed = { false };
            // The lambda records any traverse the field sends, using the one-element array because
            // a lambda cannot assign a local variable.
            code.addListener(SWT.Traverse, e -> traversed[0] = true);
            code.notifyListeners(SWT.FocusOut, new Event());
            assertFalse(traversed[0]);
            // a number typed over it is written, even the one last read
            code.setText("0");
            code.notifyListeners(SWT.FocusOut, new Event());
            spin(300);
            String now = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
            // The binding parent.width is gone, and the literal 0 takes its place.
            assertTrue(now, now.contains("translationX: 0"));
        } finally {
            view.notifySearchForModified("");
        }
    }

    @Test
    public void readsEachValueForm() {
        context(QML);
        // Putting the caret on "id: root" selects the Container that declares that id.
        IComponent container = at("id: root");
        assertEquals("Container", container.getComponentInfo().getDisplayDesc().getDisplayName());
        assertEquals("root", container.getInstanceID());
        IComponent layout = ((IComponentValue) container.getPropertyFor("layout").getValue()).getComponent();
        assertEquals("LeftToRight", ((IEnumValue) layout.getPropertyFor("orientation").getValue()).getEnumValue().getEnumValue());
        // background is read as a PaintHolder for the id paintDef, not as a reference value.
        assertEquals(new PaintHolder("paintDef"), simple(container.getPropertyFor("background")));
        IArrayValue controls = (IArrayValue) container.getPropertyFor("controls").getValue();
        // controls is never written in the text, yet it holds the four child components: Label,
        // Button, Slider and CheckBox.
        assertEquals(4, controls.getValueCount());

        IComponent label = at("Hello");
        assertEquals(new StringHolder(StringHolder.Kind.LOCALIZED_STRING, "Hello"), simple(label.getPropertyFor("text")));
        assertEquals(new ColorHolder("#80ff0000"), simple(label.getPropertyFor("textStyle.color")));
        assertNull(label.getPropertyFor("multiline").getValue());

        IComponent button = at("OK");
        assertEquals(new StringHolder(StringHolder.Kind.STRING, "OK"), simple(button.getPropertyFor("text")));
        assertEquals(new ColorHolder(ColorHolder.ColorKind.Red), simple(button.getPropertyFor("color")));
        assertNotNull(button.getSignalFor("clicked").getBlockValue());
        // A signal with no handler can still be looked up, but its block value is null.
        assertNull(button.getSignalFor("touch").getBlockValue());

        IComponent slider = at("toValue");
        assertEquals(0.5, ((Number) simple(slider.getPropertyFor("value"))).doubleValue(), 0);
        assertEquals(10, ((Number) simple(slider.getPropertyFor("toValue"))).intValue());
        IComponent check = at("checked");
        assertEquals(Boolean.TRUE, simple(check.getPropertyFor("checked")));
        assertTrue(check.getPropertyFor("enabled").getValue() instanceof IBlockValue);

        IComponent page = at("attachedObjects");
        List<? extends IValue> attached = ((IArrayValue) page.getPropertyFor("attachedObjects").getValue()).getValueList();
        assertTrue(attached.get(0) instanceof IComponentValue);
        // root in the array is an id reference, and it resolves to the very Container object found
        // through the caret.
        IReferenceValue ref = (IReferenceValue) attached.get(1);
        assertSame(container, ref.getReference().getSingleComponentOnly());
        // The declared ids come back in alphabetical order, although the text declares them as
        // root, ok, paintDef.
        assertEquals(List.of("ok", "paintDef", "root"), new ArrayList<>(ctx.getModel().getIDResolver().getDeclaredInstanceIDMap().keySet()));
        assertTrue(ctx.getModelInfo().isVisibleComponentInfo(button.getComponentInfo()));
    }

    @Test
    public void writesLeaveTheRestOfTheText() {
        context(QML);
        IComponent button = at("OK");
        IProperty text = button.getPropertyFor("text");
        // Setting a localized string that contains quotes writes qsTr with the quotes escaped and
        // keeps the comment on the line.
        ctx.writeAccess("Set", () -> text.setSimpleValue(SimpleValueKind.STRING, new StringHolder(StringHolder.Kind.LOCALIZED_STRING, "Say \"hi\"")));
        assertTrue(doc.get(), doc.get().contains("text: qsTr(\"Say \\\"hi\\\"\") // a comment\n"));
        // A property that is not yet in the text is added as the component's last line, after the
        // onClicked block.
        ctx.writeAccess("Set", () -> button.getPropertyFor("opacity").setSimpleValue(SimpleValueKind.REAL, 0.5));
        assertTrue(doc.get(), doc.get().contains("            }\n            opacity: 0.5\n        }"));
        ctx.writeAccess("Reset", () -> button.getPropertyFor("color").resetValue());
        assertFalse(doc.get().contains("Color.Red"));
        // A colour built from three numbers is written with an alpha of 1.0 added.
        ctx.writeAccess("Set", () -> button.getPropertyFor("color").setSimpleValue(SimpleValueKind.COLOR, new ColorHolder(0.5, 0, 1)));
        assertTrue(doc.get(), doc.get().contains("color: Color.create(0.5, 0.0, 1.0, 1.0)"));
        ctx.writeAccess("Set Component ID", () -> button.setInstanceID("okay"));
        assertTrue(doc.get().contains("id: okay\n"));
        // Generating a handler for a signal that has none adds an onTouch block, and the handler's
        // range then starts at its opening brace.
        ctx.writeAccess("Generate", () -> button.getSignalFor("touch").setEmptyBlockValue());
        assertTrue(doc.get(), doc.get().contains("onTouch: {\n"));
        assertEquals("{", doc.get().substring(button.getSignalFor("touch").getValueTextRange().getOffset()).substring(0, 1));

        IComponent container = at("id: root");
        IComponent layout = ((IComponentValue) container.getPropertyFor("layout").getValue()).getComponent();
        // Takes the first listed value of the first enum type; the assertion below shows it is
        // TopToBottom.
        IEnumInfo orientation = layout.getPropertyFor("orientation").getPropertyInfo().getValueType().getEnumInfoList().get(0);
        ctx.writeAccess("Set", () -> layout.getPropertyFor("orientation").setEnumValue(orientation, orientation.getEnumValueInfoList().get(0)));
        assertTrue(doc.get().contains("orientation: LayoutOrientation.TopToBottom"));
        // Replacing the layout writes an empty DockLayout in place of the StackLayout and its
        // body.
        ctx.writeAccess("Set", () -> container.getPropertyFor("layout").setComponentValue(
                ctx.getModelInfo().getComponentInfoForComponentID("bb::cascades::DockLayout")));
        assertTrue(doc.get(), doc.get().contains("layout: DockLayout {\n        }"));
        IArrayValue controls = (IArrayValue) container.getPropertyFor("controls").getValue();
        // Removing index 0 of controls deletes the Label together with all its lines.
        ctx.writeAccess("Set", () -> controls.removeValue(0));
        assertFalse(doc.get().contains("Label"));
        // Inserting at index 0 puts a new empty TextField before the Button, which is now the
        // first control.
        ctx.writeAccess("Set", () -> ((IArrayValue) container.getPropertyFor("controls").getValue())
                .insertComponentValue(0, ctx.getModelInfo().getComponentInfoForComponentID("bb::cascades::TextField")));
        assertTrue(doc.get(), doc.get().contains("        TextField {\n        }\n        Button {"));
        IComponent page = at("attachedObjects");
        // Index 2 appends after root, writing the id inline inside the brackets.
        ctx.writeAccess("Set", () -> ((IArrayValue) page.getPropertyFor("attachedObjects").getValue()).insertReferenceValue(2, "okay"));
        assertTrue(doc.get(), doc.get().contains("paintDef }, root, okay ]"));
        ctx.writeAccess("Set", () -> ((IArrayValue) page.getPropertyFor("attachedObjects").getValue()).removeValue(1));
        assertTrue(doc.get(), doc.get().contains("paintDef }, okay ]"));
        assertFalse(ctx.hasAnyUnrecoverableError());
    }

    /** Records the events it is told of. */
    class Listener implements IModelListener {
        /**
         * Every Listener delivers through the test's shell, so the shell has to be created before
         * any Listener is constructed.
         */
        final ModelNotifier notifier = ModelNotifier.createFor(shell);
        int events;

        public ModelNotifier getModelNotifier() {
            return notifier;
        }

        public void modelChanged(IModelChangeEvent event) {
            events++;
        }
    }

    @Test
    public void onlyWhatChangedIsRaisedAndObjectsSurviveEdits() throws Exception {
        shell = new Shell();
        context(QML);
        IComponent button = at("OK");
        IComponent label = at("Hello");
        IProperty buttonText = button.getPropertyFor("text");
        Listener onButton = new Listener(), onLabel = new Listener(), onSelection = new Listener();
        // Flags read between startFlagLogger and stopFlagLogger are collected. The button listener
        // is then registered on exactly the flags touched by reading the Button's text.
        Object token = ctx.startFlagLogger();
        buttonText.getValue();
        ctx.setListener(onButton, ctx.stopFlagLogger(token));
        token = ctx.startFlagLogger();
        label.getPropertyFor("text").getValue();
        ctx.setListener(onLabel, ctx.stopFlagLogger(token));
        // The third listener watches only the model's selection flag.
        ctx.setListener(onSelection, List.<IFlag> of(ctx.getModel().getSelectionFlag()));

        doc.replace(doc.get().indexOf("\"OK\""), 4, "\"Okay\"");
        spin(100);
        // Only the listener on the Button's text hears of the change; the label and selection
        // listeners get nothing.
        assertEquals(1, onButton.events);
        assertEquals(0, onLabel.events);
        assertEquals(0, onSelection.events);
        // the same objects read the new text
        assertSame(button, at("Okay"));
        assertEquals("Okay", ((StringHolder) simple(buttonText)).getValueString());

        // an edit in front of the button moves its text but changes nothing of it
        doc.replace(doc.get().indexOf("Label {"), 0, "// note\n        ");
        spin(100);
        assertEquals(1, onButton.events);
        assertSame(button, at("Okay"));
        // Inserting a line before the Label raises the selection flag once, while the Button's
        // text flag stays quiet.
        assertEquals(1, onSelection.events);

        // text that does not parse disables editing until it parses again
        int brace = doc.get().indexOf("Slider {") + 7;
        // brace is the position of Slider plus 7, which is the '{' of "Slider {"; deleting that
        // brace leaves the text unparsable.
        doc.replace(brace, 1, "");
        assertTrue(ctx.hasAnyUnrecoverableError());
        doc.replace(brace, 0, "{");
        assertFalse(ctx.hasAnyUnrecoverableError());
        assertSame(button, at("Okay"));
    }
}
