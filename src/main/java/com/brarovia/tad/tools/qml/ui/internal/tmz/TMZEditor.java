/*
 * Displays a read-only help page for TMZ files in place of an editable view. createPartControl
 * builds a form whose body holds two titled sections of rich text, each added through addSection,
 * explaining that the file cannot be edited and how to import it by dropping it into a QML editor.
 * The toolkit and form are created there and released in dispose. The editor is never dirty, and
 * its save methods do nothing.
 */
package com.brarovia.tad.tools.qml.ui.internal.tmz;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.part.EditorPart;

public class TMZEditor extends EditorPart {
    private FormToolkit toolkit;
    private Form form;

    public TMZEditor() {
        super();
    }

    @Override
    public void createPartControl(Composite parent) {
        // The toolkit is kept in a field because addSection and dispose both use it, so it must
        // exist before any section is added.
        toolkit = new FormToolkit(parent.getDisplay());
        form = toolkit.createForm(parent);
        TableWrapLayout layout = new TableWrapLayout();
        layout.bottomMargin = 20;
        layout.topMargin = 20;
        layout.verticalSpacing = 20;
        form.getBody().setLayout(layout);
        addSection("TMZ File Usage",
                "<form><p>TMZ file is a binary file format representing a design that has been exported by " +
                        "Cascades Exporter.</p><p>TMZ file cannot be edited directly in the IDE. Instead it can be " +
                        "imported into an existing QML file.</p></form>");

        addSection("How to Import a TMZ File",
                "<form><li>Open a QML file where a design should be used.</li>" +
                        "<li>Drag a TMZ file from Project Explorer or an external application.</li>" +
                        "<li>Drop the TMZ file at a specific location in the opened QML text editor.</li>" +
                        "<li>A TMZ Importer dialog should appear to customize the import process.</li></form>");
    }

    /**
     * Adds one title-bar section that fills the body width; the text is parsed as form markup
     * (true) without turning plain URLs into links (false), so it must be wrapped in a form
     * element.
     */
    private void addSection(String title, String text) {
        Section section = toolkit.createSection(form.getBody(), Section.TITLE_BAR);
        section.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.TOP));
        section.setText(title);
        FormText formText = toolkit.createFormText(section, false);
        section.setClient(formText);
        formText.setText(text, true, false);
    }

    @Override
    public void dispose() {
        // The form is disposed before the toolkit that created it, and then the part itself.
        form.dispose();
        toolkit.dispose();
        super.dispose();
    }

    @Override
    public void setFocus() {}

    @Override
    public void doSave(IProgressMonitor monitor) {}

    @Override
    public void doSaveAs() {}

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // Any input is accepted as it is, since the page shows fixed text and never reads the
        // input.
        setSite(site);
        setInput(input);
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }
}
