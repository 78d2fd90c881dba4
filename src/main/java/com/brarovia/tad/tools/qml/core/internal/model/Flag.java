/*
 * Serves as the token that model reads record and listener registrations name; it overrides only
 * toString, so equality stays object identity.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.model.IFlag;

/**
 * A dependency token, compared by identity; its name helps debugging.
 */
final class Flag implements IFlag {

    private final String name;

    Flag(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Flag " + name;
    }
}
