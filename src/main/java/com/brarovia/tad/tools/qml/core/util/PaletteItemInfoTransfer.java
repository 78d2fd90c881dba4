package com.brarovia.tad.tools.qml.core.util;

import java.nio.charset.StandardCharsets;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * The drag and drop type of a palette item (its id, a String) or of a code template.
 */
public final class PaletteItemInfoTransfer extends ByteArrayTransfer {

    private static final String TYPE_NAME = "com.brarovia.tad.tools.qml.paletteItem";
    private static final int TYPE_ID = registerType(TYPE_NAME);
    private static final PaletteItemInfoTransfer INSTANCE = new PaletteItemInfoTransfer();
    /** Separates the fields of a template. */
    private static final String SEPARATOR = "\u0000";

    public static PaletteItemInfoTransfer getInstance() {
        return INSTANCE;
    }

    private PaletteItemInfoTransfer() {
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] { TYPE_NAME };
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] { TYPE_ID };
    }

    @Override
    protected boolean validate(Object object) {
        return object instanceof String || object instanceof Template;
    }

    /** "I" and the id, or "T" and the template's name, context type, description and pattern. */
    @Override
    protected void javaToNative(Object object, TransferData transferData) {
        String text;
        if (object instanceof Template) {
            Template t = (Template) object;
            text = "T" + t.getName() + SEPARATOR + t.getContextTypeId() + SEPARATOR + t.getDescription() + SEPARATOR
                    + t.getPattern();
        } else {
            text = "I" + object;
        }
        super.javaToNative(text.getBytes(StandardCharsets.UTF_8), transferData);
    }

    @Override
    protected Object nativeToJava(TransferData transferData) {
        byte[] bytes = (byte[]) super.nativeToJava(transferData);
        if (bytes == null || bytes.length == 0)
            return null;
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.startsWith("I"))
            return text.substring(1);
        String[] parts = text.substring(1).split(SEPARATOR, 4);
        return parts.length == 4 ? new Template(parts[0], parts[2], parts[1], parts[3], true) : null;
    }
}
