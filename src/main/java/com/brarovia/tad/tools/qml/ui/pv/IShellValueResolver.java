/*
 * Declares access to a cell's model context, tooltip text appended to a builder, default and block
 * state, reset, and text-viewer selection.
 */
package com.brarovia.tad.tools.qml.ui.pv;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;

public interface IShellValueResolver {

	IQMLModelContext getContext();

	void printTooltip(StringBuilder out);

	boolean isDefaultValue();

	boolean isBlockValue();

	void resetToDefault();

	void selectValueInTextViewer();
}
