/*
 * Checks the attribute and boolean helpers of XMLUtil on a small parsed element, and that null
 * input to the parser is an error.
 */
package com.brarovia.tad.tools.qml.core.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.w3c.dom.Node;

public class XMLUtilTest {

    @Test
    public void attributeRules() {
        Node doc = XMLUtil.parseAndClose(new ByteArrayInputStream("<cell a=\"\" b=\"true\"/>".getBytes()));
        // parseAndClose returns the document node, so the element is its first child.
        Node cell = doc.getFirstChild();
        assertEquals("cell", cell.getNodeName());
        // An attribute that is present but empty still counts as present; only an absent one makes
        // the required lookup throw, with its name in the message.
        assertEquals("", XMLUtil.getRequiredAttributeValue(cell, "a"));
        assertEquals("true", XMLUtil.getAttributeValue(cell, "b"));
        assertNull(XMLUtil.getAttributeValue(cell, "c"));
        try {
            XMLUtil.getRequiredAttributeValue(cell, "c");
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("c"));
        }
        assertNull(XMLUtil.parseBoolean(null));
        // parseBoolean ignores case, maps null to null and reads no as false.
        assertEquals(Boolean.TRUE, XMLUtil.parseBoolean("TRUE"));
        assertEquals(Boolean.FALSE, XMLUtil.parseBoolean("no"));
    }

    @Test(expected = RuntimeException.class)
    public void missingInputIsAnError() {
        XMLUtil.parseAndClose(null);
    }
}
