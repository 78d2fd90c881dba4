/*
 * Drives the colour and image pickers of the Properties view through real widgets. open builds a
 * project with two 8 by 8 images and a QML page, shows the Properties view, and puts the caret on
 * the Button's text so the view shows that Button. The editor and view fields keep those parts for
 * the tests. pick schedules a timer and then clicks a swatch; the timer finds the dialog the click
 * opened and runs the test's step in it. The assertions then read the editor's document to see
 * what the picker wrote.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint;

import static com.brarovia.tad.tools.qml.ui.TestUtil.*;
import static org.junit.Assert.*;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

import com.brarovia.tad.tools.qml.core.model.ColorHolder;
import com.brarovia.tad.tools.qml.ui.internal.image.ImageSwatch;
import com.brarovia.tad.tools.qml.ui.internal.image.selector.ImageAssetTracker;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.SelectorChangeNotifier;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider.BrightnessSlider;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider.ColorSlider;

/** The colour and image pickers, opened from the swatches of the Properties view's cells. */
public class PickerTest {

    static final String QML = "import bb.cascades 1.0\nPage {\n    Button {\n        text: \"OK\"\n    }\n}\n";

    ITextEditor editor;
    IWorkbenchPart view;

    @After
    public void close() {
        page().closeAllEditors(false);
        spin(100);
    }

    void open() throws Exception {
        IProject p = project("pickers");
        png(p, "assets/images/red.png", 8, 8);
        png(p, "assets/images/blue.png", 8, 8);
        editor = (ITextEditor) IDE.openEditor(page(), file(p, "main.qml", QML));
        view = page().showView("com.brarovia.tad.tools.qml.ui.view.properties");
        page().activate(editor);
        // Placing the caret inside "OK" selects the Button, not the Page, in the Properties view.
        editor.selectAndReveal(QML.indexOf("OK"), 0);
        spin(500);
    }

    String text() {
        return editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
    }

    /** Runs the step on the dialog once it is open, then clicks the swatch that opens it. */
    static void pick(Swatch swatch, java.util.function.Consumer<Shell> step) {
        Display display = Display.getCurrent();
        Shell workbench = swatch.getShell();
        // The timer is set before the click, so the step can still run if the click does not
        // return while the dialog is open.
        display.timerExec(300, new Runnable() {
            public void run() {
                // Polls every 200 ms until some child shell of the workbench shell is visible, and
                // hands only the first visible one to the step; with no dialog it keeps polling.
                for (Shell shell : workbench.getShells())
                    if (shell.isVisible()) {
                        step.accept(shell);
                        return;
                    }
                display.timerExec(200, this);
            }
        });
        // A mouse-up of button 1 with count 1 stands for a single left click on the swatch.
        Event up = new Event();
        up.count = 1;
        up.button = 1;
        swatch.notifyListeners(SWT.MouseUp, up);
        spin(300);
    }

    @Test
    public void predefinedColourReachesTheText() throws Exception {
        open();
        PaintSwatch swatch = find(view.getSite().getShell(), PaintSwatch.class).get(0);
        pick(swatch, dialog -> {
            for (PaintSwatch s : find(dialog, PaintSwatch.class))
                if ("Blue".equals(s.getToolTipText())) {
                    // Double-clicking a predefined swatch applies its colour, so the text gets
                    // color: Color.Blue.
                    s.notifyListeners(SWT.MouseDoubleClick, new Event());
                    return;
                }
        });
        assertTrue(text(), text().contains("color: Color.Blue"));

        // the window's close button cancels and drops the dialog's listeners; meanwhile the
        // brightness track of a dark red ends at full red
        RGB[] top = new RGB[1];
        pick(swatch, dialog -> {
            // Announcing #800000 moves the sliders; the top of the brightness track is the same
            // hue at full brightness, so a red of 128 becomes 255.
            SelectorChangeNotifier.notifySelectionChanged(this, new Paint(new ColorHolder("#800000")));
            top[0] = ((Color) field(find(dialog, BrightnessSlider.class).get(0), ColorSlider.class, "topColor")).getRGB();
            dialog.close();
        });
        assertEquals(new RGB(255, 0, 0), top[0]);
        // Closing the window leaves the text as it was.
        assertTrue(text(), text().contains("color: Color.Blue"));
        // A null owner reads the static listener list, which must be empty once the dialog is
        // gone.
        assertEquals(List.of(), field(null, SelectorChangeNotifier.class, "listeners"));
    }

    /**
     * Reads a declared field of the given class, with a null owner for a static field; reflection
     * errors become an AssertionError, so the test fails instead of erroring.
     */
    static Object field(Object owner, Class<?> type, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void chosenImageReachesTheTextAsAnAssetUrl() throws Exception {
        open();
        // The image swatch may not be on show; clicking the first label reading "Image Source"
        // brings it out.
        if (find(view.getSite().getShell(), ImageSwatch.class).isEmpty())
            for (Label l : find(view.getSite().getShell(), Label.class))
                if ("Image Source".equals(l.getText())) {
                    l.notifyListeners(SWT.MouseUp, new Event());
                    break;
                }
        spin(300);
        ImageSwatch swatch = find(view.getSite().getShell(), ImageSwatch.class).get(0);
        pick(swatch, dialog -> {
            Table table = find(dialog, Table.class).get(0);
            // Both PNGs under assets/images are listed, with column 1 holding the path relative to
            // assets.
            assertEquals(2, table.getItemCount());
            for (int i = 0; i < table.getItemCount(); i++)
                if (table.getItem(i).getText(1).equals("images/red.png"))
                    table.setSelection(i);
            // setSelection sends no event of its own, so the Selection event is sent by hand
            // before OK is pressed.
            table.notifyListeners(SWT.Selection, new Event());
            for (Button b : find(dialog, Button.class))
                if ("OK".equals(b.getText())) {
                    b.notifyListeners(SWT.Selection, new Event());
                    return;
                }
        });
        assertTrue(text(), text().contains("imageSource: \"asset:///images/red.png\""));

        // an editor on a file outside the workspace has no project
        java.io.File outside = java.io.File.createTempFile("outside", ".txt");
        // The default text editor on a temp file outside the workspace becomes active, and the
        // tracker then reports no project.
        IDE.openEditor(page(), outside.toURI(), "org.eclipse.ui.DefaultTextEditor", true);
        assertNull(ImageAssetTracker.getCurrentProject());
    }
}
