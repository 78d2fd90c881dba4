/*
 * Checks the wizard that writes an .amd metadata file for an image, and the checks on its first
 * page. open creates the wizard from its registry entry, gives it the file as the selection, and
 * opens its dialog without blocking so the test can set widgets and call performFinish itself.
 * choose picks a type radio button and fills the border fields. The dialog field lets @After close
 * whatever is still open.
 */
package com.brarovia.tad.tools.qml.ui.internal.wizards;

import static com.brarovia.tad.tools.qml.ui.TestUtil.*;
import static org.junit.Assert.*;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.After;
import org.junit.Test;

import com.brarovia.tad.tools.qml.ui.internal.imageviewer.MultiEditor;

public class AMDNewWizardTest {

    WizardDialog dialog;

    @After
    public void close() {
        // The dialog is null when a test fails before open runs.
        if (dialog != null)
            dialog.close();
        page().closeAllEditors(false);
        spin(100);
    }

    /** Opens the registered wizard on the image, as File > New > Other... does. */
    AMDNewWizard open(IFile image) throws Exception {
        IWizardDescriptor d = PlatformUI.getWorkbench().getNewWizardRegistry()
                .findWizard("com.brarovia.tad.tools.qml.ui.internal.wizards.AMDNewWizard");
        AMDNewWizard wizard = (AMDNewWizard) d.createWizard();
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(image));
        dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        // Without this, open would block until the dialog closed, and the test could never reach
        // the widgets.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return wizard;
    }

    static void choose(AMDNewWizard wizard, String option, String... borders) {
        AMDNewWizardPage page = (AMDNewWizardPage) wizard.getPages()[0];
        for (Button b : find((org.eclipse.swt.widgets.Composite) page.getControl(), Button.class))
            if ((b.getStyle() & SWT.RADIO) != 0) {
                b.setSelection(b.getText().equals(option));
                b.notifyListeners(SWT.Selection, null);
            }
        List<Text> texts = find((org.eclipse.swt.widgets.Composite) page.getControl(), Text.class);
        // The page's text fields come in order: index 1 is the file name, and from index 2 come
        // the four borders, left, right, top, bottom.
        for (int i = 0; i < borders.length; i++)
            texts.get(2 + i).setText(borders[i]);
    }

    @Test
    public void writesEachOptionAndOpensTheFile() throws Exception {
        IProject p = project("wizard");
        AMDNewWizard wizard = open(png(p, "logo.png", 40, 40));
        choose(wizard, "9-slicing", "1", "2", "3", "4");
        assertTrue(wizard.performFinish());
        spin(400);
        // The file is written with the platform line separator, so the expected text uses it too.
        String nl = System.getProperty("line.separator");
        // The source line names the image the wizard was opened on.
        String header = "#RimCascadesAssetMetaData version=1.0" + nl + "source: \"logo.png\"" + nl;
        assertEquals(header + "sliceMargins: 1 2 3 4" + nl, text(p.getFile("logo.amd")));
        IEditorPart ed = page().getActiveEditor();
        assertTrue(ed instanceof MultiEditor);
        // the guides stand at the borders given: left 1, right 2, top 3, bottom 4
        java.lang.reflect.Method m = ed.getClass().getDeclaredMethod("getAmdEditor");
        m.setAccessible(true);
        Object amd = m.invoke(ed);
        java.lang.reflect.Method get = amd.getClass().getDeclaredMethod("get9Slice");
        get.setAccessible(true);
        // Borders 1 2 3 4 give left 1 in x, top 3 in y, right 2 in width and bottom 4 in height.
        assertEquals(new Rectangle(1, 3, 2, 4), get.invoke(amd));
        dialog.close();
        page().closeAllEditors(false);
        spin(100);

        // The file is deleted before each new run, so every option writes logo.amd afresh.
        p.getFile("logo.amd").delete(true, null);
        wizard = open(p.getFile("logo.png"));
        choose(wizard, "Repeatable");
        assertTrue(wizard.performFinish());
        assertEquals(header + "repeatable: true" + nl, text(p.getFile("logo.amd")));
        dialog.close();
        page().closeAllEditors(false);
        spin(100);

        p.getFile("logo.amd").delete(true, null);
        wizard = open(p.getFile("logo.png"));
        choose(wizard, "None");
        assertTrue(wizard.performFinish());
        // The None option adds no line after the source line.
        assertEquals(header, text(p.getFile("logo.amd")));
    }

    @Test
    public void pageRefusesEmptyNameAndBadBorders() throws Exception {
        AMDNewWizard wizard = open(png(project("wizard"), "other.png", 40, 40));
        AMDNewWizardPage page = (AMDNewWizardPage) wizard.getPages()[0];
        // The name the page starts with is valid, so the page is complete at once.
        assertTrue(page.isPageComplete());
        List<Text> texts = find((org.eclipse.swt.widgets.Composite) page.getControl(), Text.class);
        texts.get(1).setText("");
        assertFalse(page.isPageComplete());
        assertEquals("File name must be specified", page.getErrorMessage());
        texts.get(1).setText("other.txt");
        assertEquals("File extension must be \"amd\"", page.getErrorMessage());
        texts.get(1).setText("other.amd");
        // Index 3 is the right border: 0 is refused as not greater than 0, and x as not an
        // integer.
        texts.get(3).setText("0");
        assertEquals("Border must be greater than 0", page.getErrorMessage());
        texts.get(3).setText("x");
        assertEquals("Right border is not an integer", page.getErrorMessage());
        dialog.close();

        // a file that is no image leaves the type to the user, who must choose one
        wizard = open(file(project("wizard"), "notes.txt", "hello"));
        page = (AMDNewWizardPage) wizard.getPages()[0];
        find((org.eclipse.swt.widgets.Composite) page.getControl(), Text.class).get(1).setText("notes.amd");
        assertEquals("Image type must be selected", page.getErrorMessage());
        org.eclipse.swt.widgets.Combo type = find((org.eclipse.swt.widgets.Composite) page.getControl(), org.eclipse.swt.widgets.Combo.class).get(0);
        // select sends no Modify event, so one is sent by hand; choosing item 1 makes the source
        // name notes.jpg.
        type.select(1);
        type.notifyListeners(SWT.Modify, null);
        assertTrue(page.isPageComplete());
        assertEquals("notes.jpg", page.getSourceName());
    }
}
