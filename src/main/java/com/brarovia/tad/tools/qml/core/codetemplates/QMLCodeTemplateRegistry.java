/*
 * Builds, once and lazily, the template store for the single QML context type, saved under one key
 * of the core preferences. User templates saved there load first. Shipped templates from the
 * bundled XML are added after them, but only when no saved template, even a deleted one, has the
 * same id.
 */
package com.brarovia.tad.tools.qml.core.codetemplates;

import com.brarovia.tad.tools.qml.core.internal.QMLCorePlugin;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.swt.graphics.Image;

/**
 * The QML code templates: those shipped in resources/templates/qml-templates.xml and the user's
 * own, kept in the core preferences.
 */
@SuppressWarnings("deprecation")
public final class QMLCodeTemplateRegistry {

    public static final String CONTEXT_TYPE_ID = "com.brarovia.tad.tools.qml.core.codetemplates.contentType";
    private static final String TEMPLATES_KEY = "com.brarovia.tad.tools.qml.core.codetemplates";

    private static TemplateStore templateStore;

    /** The store the templates are saved in; it tells its listeners of every template change. */
    public static IPreferenceStore getPreferenceStore() {
        return QMLCorePlugin.getDefault().getPreferenceStore();
    }

    /**
     * Synchronized so concurrent first calls build only one store.
     */
    public static synchronized TemplateStore getTemplateStore() {
        if (templateStore == null) {
            ContextTypeRegistry registry = new ContextTypeRegistry();
            registry.addContextType(new TemplateContextType(CONTEXT_TYPE_ID, "QML"));
            TemplateStore store = new TemplateStore(registry, getPreferenceStore(), TEMPLATES_KEY);
            // The resource stream is opened before loading and closed by try-with-resources
            // whatever happens.
            try (InputStream in = QMLCodeTemplateRegistry.class.getResourceAsStream("/resources/templates/qml-templates.xml")) {
                store.load();
                Set<String> ids = new HashSet<String>();
                // Passing true includes deleted templates, so a shipped template the user removed
                // stays removed instead of coming back.
                for (TemplatePersistenceData data : store.getTemplateData(true))
                    ids.add(data.getId());
                // Example: shipped ids a and b with a saved copy of a gives the store the saved a
                // plus the shipped b.
                for (TemplatePersistenceData data : new TemplateReaderWriter().read(in, null))
                    if (!ids.contains(data.getId()))
                        store.add(data);
            } catch (IOException e) {
                // A read failure is only logged; the store is still kept below with whatever was
                // loaded, and later calls do not rebuild it.
                QMLUIPlugin.error(e);
            }
            templateStore = store;
        }
        return templateStore;
    }

    /** The shared image of a template; not to be disposed. */
    public static Image getImage(Template template) {
        return QMLUIPlugin.getImage("icons/propertiesview/shell-code.png");
    }

    private QMLCodeTemplateRegistry() {
    }
}
