/*
 * A wizard that writes a new .amd text file from the choices on one page and opens it. init stores
 * the workbench and the selection, and addPages builds the page from that selection. performFinish
 * looks up the chosen container, writes the text from createContents, creates the file and opens
 * it in the editor registered for it.
 */
package com.brarovia.tad.tools.qml.ui.internal.wizards;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.internal.imageviewer.AmdEditor;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.ide.IDE;

/**
 * Creates a new .amd file from the choices of AMDNewWizardPage and opens it in the .amd editor.
 */
public class AMDNewWizard extends Wizard implements INewWizard {

    /**
     * Lines end with the platform's separator, so the new file's line endings depend on the system
     * the wizard runs on.
     */
    private static final String LINESEPARATOR = System.getProperty("line.separator");

    private IWorkbench workbench;
    private IStructuredSelection selection;
    private AMDNewWizardPage page;

    public AMDNewWizard() {
        setWindowTitle("New AMD File");
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
        this.selection = selection;
    }

    @Override
    public void addPages() {
        page = new AMDNewWizardPage(selection);
        addPage(page);
    }

    @Override
    public boolean performFinish() {
        // The container name is a workspace path, looked up from the workspace root.
        IContainer container = (IContainer) ResourcesPlugin.getWorkspace().getRoot().findMember(
                new Path(page.getContainerName()));
        IFile file = container.getFile(new Path(page.getFileName()));
        try {
            // getBytes uses the platform's default charset; with force set to true, the create
            // goes ahead even when the local file system is out of sync.
            file.create(new ByteArrayInputStream(createContents(page).getBytes()), true, null);
            IDE.openEditor(workbench.getActiveWorkbenchWindow().getActivePage(), file);
        } catch (CoreException e) {
            // Any failure to create or open the file is logged, and returning false keeps the
            // wizard dialog open.
            QMLUIPlugin.error(e);
            return false;
        }
        return true;
    }

    /**
     * The header, the source image (beside the .amd file), then "repeatable: true" for the
     * Repeatable option or the margins, written left right top bottom, for 9-slicing.
     */
    static String createContents(AMDNewWizardPage page) {
        String text = AmdEditor.HEADER + LINESEPARATOR + AmdEditor.SOURCE + " \"" + page.getSourceName() + "\""
                + LINESEPARATOR;
        // Repeatable takes precedence when both options are set; with neither option, only the
        // header and source lines are written.
        if (page.isRepeatable()) {
            text += "repeatable: true" + LINESEPARATOR;
        } else if (page.is9Slice()) {
            // getBorder() holds left in x, right in y, top in width and bottom in height.
            Rectangle border = page.getBorder();
            // For example, a left margin of 4, right of 6, top of 8 and bottom of 10 writes the
            // keyword followed by "4 6 8 10" on one line.
            text += AmdEditor.KEYWORD + " " + border.x + " " + border.y + " " + border.width + " " + border.height
                    + LINESEPARATOR;
        }
        return text;
    }
}
