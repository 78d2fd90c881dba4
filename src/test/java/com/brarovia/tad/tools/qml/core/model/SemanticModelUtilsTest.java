/*
 * Pins down which strings count as QML instance IDs: a lowercase letter or underscore first, then
 * word characters, with null, empty and reserved words rejected.
 */
package com.brarovia.tad.tools.qml.core.model;

import static org.junit.Assert.*;

import org.junit.Test;

public class SemanticModelUtilsTest {

    @Test
    public void qmlIdRule() {
        for (String id : new String[] { "a", "_x", "button1", "myButton_2" })
            assertTrue(id, SemanticModelUtils.isValidInstanceID(id));
        for (String id : new String[] { null, "", "Button", "1a", "my-id", "a b", "parent", "property", "true" })
            assertFalse(id, SemanticModelUtils.isValidInstanceID(id));
    }
}
