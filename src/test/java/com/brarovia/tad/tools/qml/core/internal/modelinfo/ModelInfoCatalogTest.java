/*
 * Checks that the QML component catalog loads together with its property-view listing, that types
 * inherit members and listing rows from their supertypes, and that the listing factory rejects
 * malformed rows. The first test builds a fresh catalog while a log listener collects warnings.
 * The second test only reads the shared default catalog. The third parses small XML snippets
 * through the node helper and passes them straight to the factory.
 */
package com.brarovia.tad.tools.qml.core.internal.modelinfo;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.w3c.dom.Node;

import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.internal.pv.registry.PVModelInfoContributorFactory;
import com.brarovia.tad.tools.qml.ui.pv.IPVInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfo;
import com.brarovia.tad.tools.qml.ui.pv.PVCategory;

public class ModelInfoCatalogTest {

    /**
     * Collects the row labels of one property-view category in row order, by adapting the
     * component to IPVInfo. A category with no rows gives an empty list rather than null, so
     * callers can compare the result with List.of(...).
     */
    static List<String> labels(IComponentInfo info, PVCategory category) {
        List<String> labels = new ArrayList<String>();
        List<? extends IPVRowInfo> rows = ((IPVInfo) info.adapt(IPVInfo.class)).getRowInfoList(category);
        if (rows != null)
            for (IPVRowInfo row : rows)
                labels.add(row.getLabel());
        return labels;
    }

    @Test
    public void catalogAndListingLoadThroughTheRegisteredContributorWithoutWarnings() {
        final List<IStatus> warnings = new ArrayList<IStatus>();
        // Keeps only warnings and errors logged by the UI plug-in, since a severity at or above
        // WARNING covers both; messages from other plug-ins are ignored.
        ILogListener listener = (status, plugin) -> {
            if (status.getSeverity() >= IStatus.WARNING && QMLUIPlugin.ID_PLUGIN.equals(status.getPlugin()))
                warnings.add(status);
        };
        // The listener is added before the load and removed in finally, so a failing load does not
        // leave it attached to the platform log for later tests.
        Platform.addLogListener(listener);
        ModelInfoCatalog catalog;
        try {
            // load() builds the catalog here, inside the listener window, so any warning its
            // contributors log is captured.
            catalog = ModelInfoCatalog.load();
        } finally {
            Platform.removeLogListener(listener);
        }
        // Comparing with an empty list makes a failure print the collected statuses.
        assertEquals(Collections.emptyList(), warnings);
        // Every component must adapt to IPVInfo, which means the registered contributor supplied
        // listing info for each of them; toString names the component that lacks it.
        for (ComponentInfo info : catalog.getComponentInfoList())
            assertNotNull(info.toString(), info.adapt(IPVInfo.class));

        ComponentInfo button = catalog.get("bb::cascades::Button");
        // The labels come back in row order, so these lists check order as well as content.
        assertEquals(List.of("Text", "Accessible Name", "Object Name"), labels(button, PVCategory.GENERAL));
        assertEquals(List.of("Image"), labels(button, PVCategory.IMAGESOURCE));
        assertEquals(List.of("Color", "Opacity", "Visible"), labels(button, PVCategory.APPEARANCE));
        // the container's box model row replaces the one of Control, which has the same rowID
        assertEquals(List.of("Size and Margins"), labels(button, PVCategory.MARGINS));
        assertEquals(List.of("Size, Margins and Padding"), labels(catalog.get("bb::cascades::Container"), PVCategory.MARGINS));
        // ignored properties are inherited
        assertTrue(((IPVInfo) button.adapt(IPVInfo.class)).getIgnorePropertyIDSet().contains("contextActions"));
    }

    @Test
    public void typesInheritTheirSuperTypesAndAcceptTheirValues() {
        ModelInfoCatalog catalog = ModelInfoCatalog.getDefault();
        ComponentInfo button = catalog.get("bb::cascades::Button");
        // isOrIsDerivedFrom is directional: Button reaches UIObject through its supertypes, but
        // UIObject does not reach Button.
        assertTrue(button.isOrIsDerivedFrom(catalog.get("bb::cascades::UIObject")));
        assertFalse(catalog.get("bb::cascades::UIObject").isOrIsDerivedFrom(button));
        // Lookup returns null rather than throwing for a property the type lacks, such as
        // controls, which is Container's default property.
        assertNotNull(button.getPropertyInfoOrNullFor("opacity"));
        assertNull(button.getPropertyInfoOrNullFor("controls"));
        assertTrue(button.getPropertyInfoOrNullFor("text").getValueType().isSimpleValueAllowed(SimpleValueKind.STRING));
        // The signal ID is the bare name, while the QML name is the handler form, so clicked
        // becomes onClicked.
        assertEquals("onClicked", button.getSignalInfoList().stream().filter(s -> s.getSignalID().equals("clicked"))
                .findFirst().get().getQMLName());
        assertEquals(IPropertyInfo.Writable.NO, button.getPropertyInfoOrNullFor("layoutFrame").isWritable());

        ComponentInfo container = catalog.get("bb::cascades::Container");
        IPropertyInfo layout = container.getPropertyInfoOrNullFor("layout");
        assertEquals("controls", container.getDefaultPropertyInfo().getPropertyID());
        // This ModelInfo sees the components of the single imported module bb.cascades and gets an
        // empty third list.
        ModelInfo imported = new ModelInfo(catalog, Collections.singleton("bb.cascades"), Collections.emptyList());
        // The candidates for the layout property's value type include StackLayout but not Button.
        List<IComponentInfo> layouts = imported.getPossibleComponentInfoList(layout.getValueType());
        assertTrue(layouts.contains(catalog.get("bb::cascades::StackLayout")));
        assertFalse(layouts.contains(button));
        assertTrue(imported.isVisibleComponentInfo(button));
        // With no imports Button is not visible, so visibility depends on the import set given to
        // the constructor.
        assertFalse(new ModelInfo(catalog, Collections.emptySet(), Collections.emptyList()).isVisibleComponentInfo(button));
        assertTrue(imported.getPaletteCategoryList().get(imported.getPaletteCategoryList().size() - 1).isDynamic());
    }

    @Test
    public void listingRowsNeedKnownCellsInTheRightNumber() throws Exception {
        // The factory is built directly rather than taken from the extension registry, so
        // loadCells can run on a hand-made node.
        PVModelInfoContributorFactory factory = new PVModelInfoContributorFactory();
        Node row = node("<row type=\"double\" label=\"x\"><cell type=\"number-text\" propertyID=\"a\" defaultValue=\"0\"/></row>");
        // The second argument is the number of cells the caller expects; it matches the single
        // cell here.
        assertEquals(1, factory.loadCells(row, 1).size());
        try {
            // Asking for two cells when only one is present must fail, with a message naming the
            // mismatch.
            factory.loadCells(row, 2);
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("Incorrect number of cells"));
        }
        try {
            // An unknown cell type fails even when the count matches, and the message names that
            // type.
            factory.loadCells(node("<row><cell type=\"no-such-cell\"/></row>"), 1);
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("no-such-cell"));
        }
    }

    /**
     * Parses an XML string and returns its root element; getBytes uses the platform charset, which
     * is enough for these ASCII snippets.
     */
    static Node node(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
    }
}
