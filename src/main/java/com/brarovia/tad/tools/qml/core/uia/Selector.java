/*
 * Has no fields and offers no way to create an instance, so any Selector array passed around is
 * empty.
 */
package com.brarovia.tad.tools.qml.core.uia;

/**
 * A qualifier under which assets may have variants. None is defined yet, so every lookup is a
 * plain one ({@code new Selector[0]}).
 */
public final class Selector {

    private Selector() {
    }
}
