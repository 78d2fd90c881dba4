/*
 * Declares a row description that holds a list of cell descriptions, builds its row in a context,
 * validates and post-validates, and orders itself through Comparable.
 */
package com.brarovia.tad.tools.qml.ui.pv;

import java.util.List;

public interface IPVRowInfo extends Comparable<IPVRowInfo> {
	String getRowID();

	boolean postValidate(IPVPostValidatorContext validatorContext);

	List<IPVCellInfo> getCellInfoList();

	void createRow(IPVContext context);

	boolean validate(IPVValidatorContext validatorContext);

	String getLabel();

	void gatherRowInfoToRenderAlpha(IPVContext context, List<IPVContext.RowInfoContextPair> elCollector);
}
