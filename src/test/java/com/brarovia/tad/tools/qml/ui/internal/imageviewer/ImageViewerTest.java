/*
 * Checks the image viewer editor: its size label, zoom steps and fit-to-screen, the radio-style
 * tool commands, and how it follows the file on disk. It also checks help contexts and the .tmz
 * editor. The helpers open a PNG through the workbench page and find widgets by type under the
 * canvas's parent composite; label is also used by AmdEditorTest. Widget reads come after spin
 * calls so the UI has handled pending events, and @After closes every editor without saving.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import static com.brarovia.tad.tools.qml.ui.TestUtil.*;
import static org.junit.Assert.*;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

public class ImageViewerTest {

    @After
    public void closeEditors() {
        page().closeAllEditors(false);
        spin(100);
    }

    static ImageViewer open(IFile f) throws Exception {
        IEditorPart ed = IDE.openEditor(page(), f);
        spin(300);
        assertTrue(ed instanceof ImageViewer);
        return (ImageViewer) ed;
    }

    static String label(ImageViewer v, String prefix) {
        // Returns the first CLabel under the canvas parent whose text starts with the prefix, or
        // null when none does, so an assertEquals against it fails rather than throwing.
        for (CLabel l : find((Composite) v.getImageCanvas().getParent(), CLabel.class))
            if (l.getText() != null && l.getText().startsWith(prefix))
                return l.getText();
        return null;
    }

    static String zoomText(ImageViewer v) {
        spin(300);
        // Takes the first CCombo found, which these tests treat as the zoom box.
        return find((Composite) v.getImageCanvas().getParent(), CCombo.class).get(0).getText();
    }

    @Test
    public void opensImageWithSizeAndZoomsInSteps() throws Exception {
        ImageViewer v = open(png(project("viewer"), "a.png", 120, 80));
        assertEquals("Size:120x80", label(v, "Size:"));
        ImageCanvas c = v.getImageCanvas();
        // From 100% the steps go to 150, then back to 100 and 50, then 25; three steps in go 50,
        // 100, 150, and zoomOriginal returns to 100.
        c.zoomIn();
        assertEquals("150%", zoomText(v));
        c.zoomOut();
        c.zoomOut();
        assertEquals("50%", zoomText(v));
        c.zoomOut();
        assertEquals("25%", zoomText(v));
        c.zoomIn();
        c.zoomIn();
        c.zoomIn();
        assertEquals("150%", zoomText(v));
        c.zoomOriginal();
        assertEquals("100%", zoomText(v));
    }

    @Test
    public void fitToScreenShrinksALargeImageUntilAZoomClearsIt() throws Exception {
        ImageViewer v = open(png(project("viewer"), "big.png", 4000, 3000));
        // The fit action is wrapped in an ActionContributionItem and handed to the canvas so the
        // canvas can reach it; zoomOriginal then unchecks it.
        ZoomHandler fit = new ZoomHandler(null);
        v.getImageCanvas().setFitAction(new org.eclipse.jface.action.ActionContributionItem(fit));
        fit.setChecked(true);
        fit.run();
        // A 4000 by 3000 image fitted to the window cannot show at 100%, so the zoom text must
        // differ.
        assertNotEquals("100%", zoomText(v));
        assertTrue(fit.isChecked());
        v.getImageCanvas().zoomOriginal();
        assertFalse(fit.isChecked());
        assertEquals("100%", zoomText(v));
    }

    @Test
    public void toolCommandsActLikeRadioButtons() throws Exception {
        ImageViewer v = open(png(project("viewer"), "tools.png", 4000, 3000));
        IHandlerService hs = PlatformUI.getWorkbench().getService(IHandlerService.class);
        ICommandService cs = PlatformUI.getWorkbench().getService(ICommandService.class);
        // Each tool command sets the canvas tool and flips the shared state of the radio commands,
        // so running one clears the state of the one before it.
        hs.executeCommand(RadioCommands.measure, null);
        assertEquals(ImageCanvas.Tools.MEASURE, v.getImageCanvas().getTool());
        hs.executeCommand(RadioCommands.panning, null);
        assertEquals(ImageCanvas.Tools.PAN, v.getImageCanvas().getTool());
        assertEquals(Boolean.FALSE, state(cs, RadioCommands.measure));
        assertEquals(Boolean.TRUE, state(cs, RadioCommands.panning));
        hs.executeCommand(RadioCommands.zoom, null);
        assertEquals(ImageCanvas.Tools.ZOOM, v.getImageCanvas().getTool());
        assertEquals(Boolean.FALSE, state(cs, RadioCommands.panning));
        // pan asked for while another part is active leaves the tools as they are
        page().activate(page().showView("org.eclipse.ui.navigator.ProjectExplorer"));
        // The handler runs directly with the workbench's current evaluation context, in which the
        // Project Explorer is the active part, so the panning state stays false.
        new PanningHandler().execute(new ExecutionEvent(null, java.util.Map.of(), null, hs.getCurrentState()));
        assertEquals(Boolean.FALSE, state(cs, RadioCommands.panning));
    }

    static Object state(ICommandService cs, String id) {
        // Reads the value of the RadioCommands.state state held by the given tool command.
        Command c = cs.getCommand(id);
        return c.getState(RadioCommands.state).getValue();
    }

    @Test
    public void followsTheFileOnDisk() throws Exception {
        IProject p = project("viewer");
        IFile f = png(p, "live.png", 10, 10);
        ImageViewer v = open(f);
        // Writing a new 30 by 20 PNG over the same file refreshes the open viewer's size label.
        png(p, "live.png", 30, 20);
        spin(500);
        assertEquals("Size:30x20", label(v, "Size:"));
        // Deleting the file closes its editor, so the page no longer finds an editor for that
        // input.
        f.delete(true, null);
        spin(500);
        assertNull(page().findEditor(v.getEditorInput()));
    }

    @Test
    public void helpContextsAreAnswered() throws Exception {
        IEditorPart amd = IDE.openEditor(page(), file(project("viewer"), "help.amd", "#RimCascadesAssetMetaData version=1.0\n"));
        // The .amd editor answers the help context provider adapter with a context for itself, and
        // each listed help id resolves under the plugin's help prefix.
        assertNotNull(amd.getAdapter(org.eclipse.help.IContextProvider.class).getContext(amd));
        for (String id : new String[] { "properties_view", "components_view", "new_amd_file_name_wizard_page" })
            assertNotNull(id, org.eclipse.help.HelpSystem.getContext("com.brarovia.tad.tools.qml.help." + id));
    }

    @Test
    public void tmzFileOpensItsPage() throws Exception {
        // A file ending in .tmz opens in TMZEditor even when its whole content is "x".
        IEditorPart ed = IDE.openEditor(page(), file(project("viewer"), "design.tmz", "x"));
        assertTrue(ed instanceof com.brarovia.tad.tools.qml.ui.internal.tmz.TMZEditor);
    }
}
