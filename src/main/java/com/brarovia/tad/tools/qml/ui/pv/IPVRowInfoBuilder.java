/*
 * Declares row construction from a DOM node, with a callback that loads a given number of cell
 * descriptions.
 */
package com.brarovia.tad.tools.qml.ui.pv;

import java.util.List;

import org.w3c.dom.Node;

public interface IPVRowInfoBuilder {

	IPVRowInfo createRow(Node node, Callback callback);

	public interface Callback {
		List<IPVCellInfo> loadCells(Node node, int cellsCount);
	}
}
