/*
 * Checks QML ids in two steps. A character check first allows only ASCII letters, digits and
 * underscore, then the id is looked up in a fixed set of JavaScript and QML reserved words.
 */
package com.brarovia.tad.tools.qml.core.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Rules of the QML language that the model applies.
 */
public final class SemanticModelUtils {

    /** JavaScript and QML words that cannot be ids. */
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("break", "case", "catch",
            "class", "const", "continue", "debugger", "default", "delete", "do", "else", "enum", "export",
            "extends", "false", "finally", "for", "function", "if", "import", "in", "instanceof", "new", "null",
            "return", "super", "switch", "this", "throw", "true", "try", "typeof", "var", "void", "while", "with",
            "let", "static", "yield", "implements", "interface", "package", "private", "protected", "public",
            "property", "signal", "readonly", "alias", "parent", "id"));

    /**
     * A QML id starts with a lower-case letter or '_', goes on with letters, digits or '_', and is
     * no reserved word. Null and "" are not ids.
     */
    public static boolean isValidInstanceID(String id) {
        if (id == null || id.isEmpty())
            return false;
        char first = id.charAt(0);
        // Only ASCII a-z or '_' may start an id, so "Root" and "1st" fail here, and so does any
        // non-ASCII letter.
        if (!(first == '_' || (first >= 'a' && first <= 'z')))
            return false;
        for (int i = 1; i < id.length(); i++) {
            char c = id.charAt(i);
            // Characters after the first may also be upper-case letters or digits, so "okButton2"
            // passes this loop.
            if (!(c == '_' || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')))
                return false;
        }
        // The reserved-word check comes last and is case-sensitive: "parent" is rejected,
        // "parent2" passes, and "Parent" has already failed on its first letter.
        return !RESERVED.contains(id);
    }

    private SemanticModelUtils() {
    }
}
