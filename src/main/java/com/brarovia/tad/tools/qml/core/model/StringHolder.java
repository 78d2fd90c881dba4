/*
 * Immutable value for a QML string literal that remembers whether it was wrapped in qsTr. Equality
 * and hashing use both the kind and the text.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * A string literal, plain {@code "text"} or localized {@code qsTr("text")}. The text is held
 * unquoted and unescaped.
 */
public final class StringHolder {

    public enum Kind {
        STRING, LOCALIZED_STRING
    }

    private final Kind kind;
    private final String valueString;

    public StringHolder(Kind kind, String valueString) {
        this.kind = kind;
        this.valueString = valueString;
    }

    public Kind getKind() {
        return kind;
    }

    public String getValueString() {
        return valueString;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StringHolder))
            return false;
        StringHolder that = (StringHolder) obj;
        // A plain "OK" and qsTr("OK") are different values, because the kinds are compared as well
        // as the text.
        return kind == that.kind && valueString.equals(that.valueString);
    }

    @Override
    public int hashCode() {
        return kind.hashCode() * 31 + valueString.hashCode();
    }

    @Override
    public String toString() {
        // Prints only the text, so the printed form does not show the kind.
        return valueString;
    }
}
