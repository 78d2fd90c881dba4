/*
 * Checks the Components and Assets views, which list what can be dropped into a QML file, and the
 * clipboard transfer that carries those items. open makes a project holding assets/Card.qml and
 * opens a QML file in QMLEditor. names flattens a PaletteContent into display names, either all
 * items or only the visible ones. Content comes from PaletteContent.create with a view and the
 * editor's model info, so results depend on the file's imports and on the view's search text.
 */
package com.brarovia.tad.tools.qml.ui.internal.palette;

import static com.brarovia.tad.tools.qml.ui.TestUtil.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.codetemplates.QMLCodeTemplateRegistry;
import com.brarovia.tad.tools.qml.core.internal.model.QMLEditor;
import com.brarovia.tad.tools.qml.core.util.PaletteItemInfoTransfer;

public class PaletteTest {

    @After
    public void close() {
        page().closeAllEditors(false);
        spin(100);
    }

    QMLEditor open(String name, String text) throws Exception {
        IProject p = project("palette");
        file(p, "assets/Card.qml", "import bb.cascades 1.0\nLabel {\n}\n");
        QMLEditor editor = (QMLEditor) IDE.openEditor(page(), file(p, name, text));
        spin(200);
        return editor;
    }

    static List<String> names(PaletteContent content, boolean visibleOnly) {
        List<String> names = new ArrayList<String>();
        // Names keep the category order, then the item order within each category.
        for (PaletteContent.PaletteCategoryContent category : content.getCategories())
            for (PaletteContent.PaletteItemContent item : category.getItems())
                if (!visibleOnly || item.isVisibleItem())
                    names.add(item.getItemInfo().getDisplayDesc().getDisplayName());
        return names;
    }

    @Test
    public void componentsViewListsTheCatalogueFiltersItAndMarksMissingImports() throws Exception {
        QMLEditor editor = open("a.qml", "import bb.cascades 1.0\nPage {\n}\n");
        ComponentsViewPart view = (ComponentsViewPart) page().showView("com.brarovia.tad.tools.builder.view.palette");
        page().activate(editor);
        IQMLModelContext ctx = editor.getAdapter(IQMLModelContext.class);
        // Content is built from the model info of the active editor's QML model context.
        PaletteContent content = PaletteContent.create(view, ctx.getModelInfo(), false, false);
        assertEquals("Core Controls", content.getCategories().get(0).getCategoryInfo().getDisplayName());
        assertTrue(names(content, true).containsAll(List.of("Button", "Container", "Page")));
        // The search text narrows the visible items; "range" leaves only Slider.
        view.notifySearchForModified("range");
        assertEquals(List.of("Slider"), names(PaletteContent.create(view, ctx.getModelInfo(), false, false), true));
        // The search is cleared because the same view is reused for the content built below.
        view.notifySearchForModified("");

        // A file with no bb.cascades import still lists Button but marks it not visible.
        QMLEditor noImport = open("b.qml", "Page {\n}\n");
        ctx = noImport.getAdapter(IQMLModelContext.class);
        content = PaletteContent.create(view, ctx.getModelInfo(), false, false);
        assertTrue(names(content, false).contains("Button"));
        assertFalse(names(content, true).contains("Button"));
    }

    @Test
    public void assetsViewListsAssetFilesAndTemplates() throws Exception {
        QMLEditor editor = open("c.qml", "import bb.cascades 1.0\nPage {\n}\n");
        AssetsViewPart view = (AssetsViewPart) page().showView("com.brarovia.tad.tools.builder.view.assets");
        PaletteContent content = PaletteContent.create(view, editor.getAdapter(IQMLModelContext.class).getModelInfo(), false, false);
        // Card.qml is the only asset made, and it comes first in the first category of the Assets
        // view.
        PaletteContent.PaletteItemContent card = content.getCategories().get(0).getItems().get(0);
        assertEquals("Card", card.getItemInfo().getDisplayDesc().getDisplayName());
        // The item knows both its workspace path under the project and its asset URI relative to
        // the assets folder.
        assertEquals("/palette/assets/Card.qml", card.getItemInfo().getAssetLocation().getFile().getFullPath().toString());
        assertEquals("asset:///Card.qml", card.getItemInfo().getAssetLocation().getAssetURI().toString());
        // Three code templates are registered for the QML context type.
        assertEquals(3, QMLCodeTemplateRegistry.getTemplateStore().getTemplates(QMLCodeTemplateRegistry.CONTEXT_TYPE_ID).length);
    }

    @Test
    public void transferCarriesItemIdsAndTemplates() {
        // The clipboard belongs to the current display and is disposed in finally, even when an
        // assertion fails.
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        try {
            Transfer[] transfers = { PaletteItemInfoTransfer.getInstance() };
            // A plain item id travels as a string and reads back unchanged.
            clipboard.setContents(new Object[] { "bb::cascades::Button" }, transfers);
            assertEquals("bb::cascades::Button", clipboard.getContents(PaletteItemInfoTransfer.getInstance()));
            Template template = new Template("name", "desc", "ctx", "Button {\n}", true);
            clipboard.setContents(new Object[] { template }, transfers);
            Template back = (Template) clipboard.getContents(PaletteItemInfoTransfer.getInstance());
            // A template reads back with its name, description, context type and pattern; the
            // auto-insert flag is not compared.
            assertEquals(List.of("name", "desc", "ctx", "Button {\n}"),
                    List.of(back.getName(), back.getDescription(), back.getContextTypeId(), back.getPattern()));
        } finally {
            clipboard.dispose();
        }
    }
}
