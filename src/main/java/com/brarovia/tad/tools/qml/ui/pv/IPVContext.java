/*
 * Declares the state that a property view rendering pass reads and changes: the parent composite,
 * the component, the inline flag, the search filter, two display modes and whether each category's
 * section is expanded.
 */
package com.brarovia.tad.tools.qml.ui.pv;

import com.brarovia.tad.tools.qml.core.model.IComponent;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public interface IPVContext {
	Composite getParent();
	
	IComponent getComponent();

	boolean isInlined();
	
	String getSearchFilter();
	boolean isDisplayByCategory();
	boolean isContentByProperty();
	void requestInlineComponentProperties(String id);
	boolean isSectionExpanded(PVCategory category);
	void setSectionExpanded(PVCategory category, boolean expanded);
	
	/**
	 * Pairs a row description with the context it belongs to and keeps both references exactly as
	 * they were passed in.
	 */
	public static class RowInfoContextPair {
		private final IPVRowInfo rowInfo;
		private final IPVContext context;

		public RowInfoContextPair(IPVRowInfo rowInfo, IPVContext context) {
			this.rowInfo = rowInfo;
			this.context = context;
		}
		
		public IPVRowInfo getRowInfo() {
			return rowInfo;
		}
		
		public IPVContext getContext() {
			return context;
		}
	}

	/**
	 * The void return means results go into the caller-owned list, which is filled with
	 * row/context pairs for the named package.
	 */
	void requestGatheringRowInfoToRenderAlpha(List<RowInfoContextPair> elCollector, String pkgName);
}
