/*
 * Immutable value for a paint written as an id followed by .imagePaint. It has one kind, compares
 * and hashes by its id, and checks that id with the QML id rules.
 */
package com.brarovia.tad.tools.qml.core.model;

/**
 * A paint that is not a plain colour: a reference by id to an ImagePaintDefinition, written
 * {@code someId.imagePaint}.
 */
public final class PaintHolder {

    public enum Kind {
        INDIRECT_REFERENCE
    }

    private final String indirectReferenceID;

    public PaintHolder(String indirectReferenceID) {
        this.indirectReferenceID = indirectReferenceID;
    }

    public Kind getKind() {
        return Kind.INDIRECT_REFERENCE;
    }

    /** The id of the ImagePaintDefinition. */
    public String getIndirectReferenceString() {
        return indirectReferenceID;
    }

    /**
     * Valid only when the id follows the QML id rules, so "paintDef" passes while "Paint", an
     * empty id and a reserved word fail.
     */
    public boolean isValid() {
        return SemanticModelUtils.isValidInstanceID(indirectReferenceID);
    }

    @Override
    public boolean equals(Object obj) {
        // String.valueOf maps a null id to "null", so a null id throws neither here nor in
        // hashCode, and two holders with null ids are equal.
        return obj instanceof PaintHolder && String.valueOf(indirectReferenceID).equals(
                String.valueOf(((PaintHolder) obj).indirectReferenceID));
    }

    @Override
    public int hashCode() {
        return String.valueOf(indirectReferenceID).hashCode();
    }

    @Override
    public String toString() {
        return indirectReferenceID;
    }
}
