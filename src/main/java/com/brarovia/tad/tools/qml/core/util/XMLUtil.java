/*
 * DOM helpers: one parses a stream into a Document, and the others read attributes either as
 * optional, giving null, or as required, throwing when absent.
 */
package com.brarovia.tad.tools.qml.core.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * Reading the bundle's XML files with DOM.
 */
public final class XMLUtil {

    /** Parses the stream, which is closed in every case, and returns the Document. */
    public static Node parseAndClose(InputStream in) {
        if (in == null)
            throw new IllegalArgumentException("No XML input");
        // The try-with-resources block closes the stream whether parsing succeeds or throws.
        try (InputStream stream = in) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
        } catch (Exception e) {
            // Every failure, whether from parser setup, I/O or malformed XML, is rethrown
            // unchecked with the original cause kept.
            throw new IllegalStateException("Cannot parse XML: " + e.getMessage(), e);
        }
    }

    /** The attribute's value; "" is a value. Throws when the node has no such attribute. */
    public static String getRequiredAttributeValue(Node node, String name) {
        String value = getAttributeValue(node, name);
        if (value == null)
            throw new IllegalArgumentException("<" + node.getNodeName() + "> has no attribute " + name);
        return value;
    }

    /** The attribute's value, or null when the node has no such attribute. */
    public static String getAttributeValue(Node node, String name) {
        // getAttributes is null for nodes that are not elements, so such nodes read as having no
        // attribute.
        Node attribute = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
        return attribute == null ? null : attribute.getNodeValue();
    }

    /** Null for null, otherwise "true" (any case) or false. */
    public static Boolean parseBoolean(String value) {
        // Boolean.valueOf is true only for "true" in any case, so "yes" or "1" give false.
        return value == null ? null : Boolean.valueOf(value);
    }

    private XMLUtil() {
    }
}
