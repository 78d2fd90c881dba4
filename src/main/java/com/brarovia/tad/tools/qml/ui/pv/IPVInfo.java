/*
 * Declares a property view model: rows grouped by PVCategory, row creation in a context,
 * collection of row/context pairs into a caller's list, ignored property IDs and post-validation.
 */
package com.brarovia.tad.tools.qml.ui.pv;

import java.util.List;
import java.util.Set;

public interface IPVInfo {

	List<? extends IPVRowInfo> getRowInfoList(PVCategory pvCategory);

	void createRowList(IPVContext context);

	void gatherRowInfoToRenderAlpha(IPVContext context, List<IPVContext.RowInfoContextPair> elemCollector);

	Set<String> getIgnorePropertyIDSet();

	void postValidate(IPVPostValidatorContext postValidatorContext);
}
