/*
 * Declares a factory that turns one DOM node into a cell description.
 */
package com.brarovia.tad.tools.qml.ui.pv;

import org.w3c.dom.Node;

public interface IPVCellInfoBuilder {

	IPVCellInfo createCell(Node node);
}
