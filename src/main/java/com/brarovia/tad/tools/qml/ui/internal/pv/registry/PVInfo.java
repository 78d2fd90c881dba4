/*
 * Holds the property view's row infos per category and renders them into a context in one of three
 * layouts: properties by category, properties alphabetically, or the component's signals
 * alphabetically. The constructor copies each category list into an immutable list and also builds
 * two flat mutable lists, one with every row and one with only GENERAL rows for inlined views.
 * postValidate drops failing rows from all three structures, and the render methods filter by the
 * context's search string and, except on early returns, end with a filler row.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.ISignal;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIOptions;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.ShellCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.SignalCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.SimpleSignalValueResolver;
import com.brarovia.tad.tools.qml.ui.internal.pv.row.FillerRow;
import com.brarovia.tad.tools.qml.ui.internal.pv.row.SingleCellFullRow;
import com.brarovia.tad.tools.qml.ui.internal.pv.view.ExpandableSection;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfo;
import com.brarovia.tad.tools.qml.ui.pv.PVCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PVInfo implements IPVInfo {
	/**
	 * Filled only in the constructor; postValidate later replaces each entry's value with the list
	 * of rows that passed.
	 */
	private final Map<PVCategory, List<IPVRowInfo>> categoryRowListMap = new HashMap<PVCategory, List<IPVRowInfo>>();
	private final Set<String> ignorePropertyIDSet;
	/**
	 * Holds rows of every category in map iteration order; the alphabetical layout sorts after
	 * gathering, not here.
	 */
	private final List<IPVRowInfo> alphaRowList;
	private final List<IPVRowInfo> inlineAlphaRowList;

	public PVInfo(Map<PVCategory, List<IPVRowInfo>> categoryRowListMap, Set<String> ignorePropertyIDSet) {
		this.ignorePropertyIDSet = TypeUtil.immutableSet(ignorePropertyIDSet);

		alphaRowList = new ArrayList<IPVRowInfo>();
		inlineAlphaRowList = new ArrayList<IPVRowInfo>();

		for (Map.Entry<PVCategory, List<IPVRowInfo>> entry : categoryRowListMap.entrySet()) {
			final PVCategory category = entry.getKey();
			final List<IPVRowInfo> rowList = entry.getValue();

			// Use the specified list to create an immutable type of it and store it.
			this.categoryRowListMap.put(category, TypeUtil.immutableList(rowList, IPVRowInfo.class));

			// If the section represents general attributes, add them to the inline set.
			alphaRowList.addAll(rowList);
			if (category == PVCategory.GENERAL) {
				inlineAlphaRowList.addAll(rowList);
			}
		}
	}

	@Override
	public List<IPVRowInfo> getRowInfoList(PVCategory category) {
		final List<IPVRowInfo> list = categoryRowListMap.get(category);
		// An absent category yields an empty list, so the category loop can walk every PVCategory
		// value without null checks.
		return list != null ? list : Collections.<IPVRowInfo> emptyList();
	}

	@Override
	public Set<String> getIgnorePropertyIDSet() {
		return ignorePropertyIDSet;
	}

	@Override
	public void postValidate(IPVPostValidatorContext context) {
		// entry.setValue does not change the HashMap's structure, so replacing values while
		// iterating its entry set is allowed.
		for (Map.Entry<PVCategory, List<IPVRowInfo>> entry : categoryRowListMap.entrySet()) {
			final List<IPVRowInfo> oldRowInfoList = entry.getValue();
			// Passing rows are packed from the start of an array sized to the old list and trimmed
			// by Arrays.copyOf: 5 rows with 2 failures leave 3 rows in their original order.
			final IPVRowInfo[] newRowInfoList = new IPVRowInfo[oldRowInfoList.size()];
			int newRowInfoListCount = 0;

			// Attempt to validate each PVRowInfo and only add the ones that pass.
			for (IPVRowInfo rowInfo : oldRowInfoList) {
				if (rowInfo.postValidate(context)) {
					newRowInfoList[newRowInfoListCount++] = rowInfo;
				} else {
					// The alphabetical lists built in the constructor lose the row too.
					alphaRowList.remove(rowInfo);
					inlineAlphaRowList.remove(rowInfo);
					if (QMLUIOptions.OPTION_LOG_PVINFO_MESSAGES) {
						QMLUIPlugin.warning("Removing PVRowInfo because of post-validation failed: " + rowInfo);
					}
				}
			}

			// Store an immutable list of the passing rows into the entry.
			entry.setValue(TypeUtil.immutableList(Arrays.copyOf(newRowInfoList, newRowInfoListCount)));
		}
	}

	@Override
	public void createRowList(IPVContext context) {
		// Content by property chooses between the category and alphabetical layouts; otherwise
		// signals are listed.
		if (context.isContentByProperty()) {
			if (context.isDisplayByCategory()) {
				createPropertiesByCategoryRowList(context);
			} else {
				createPropertiesByAlphaRowList(context);
			}
		} else {
			createSignalsByAlphaRowList(context);
		}
	}

	private void createPropertiesByCategoryRowList(IPVContext context) {
		final String searchFilter = context.getSearchFilter();

		// Inlined views show only GENERAL rows, with no section headers, and the early return
		// skips the filler row.
		if (context.isInlined()) {
			final List<? extends IPVRowInfo> rowInfoList = getRowInfoList(PVCategory.GENERAL);
			for (IPVRowInfo rowInfo : rowInfoList) {
				if (doesFilterMatch(searchFilter, rowInfo)) {
					rowInfo.createRow(context);
				}
			}
			return;
		} else {
			for (PVCategory category : PVCategory.values()) {
				List<? extends IPVRowInfo> rowInfoList = getRowInfoList(category);

				final boolean searchFilterActive = !searchFilter.isEmpty();
				if (searchFilterActive) {
					List<IPVRowInfo> filteredRowInfoList = new ArrayList<IPVRowInfo>(rowInfoList.size());
					for (IPVRowInfo rowInfo : rowInfoList) {
						if (doesFilterMatch(searchFilter, rowInfo)) {
							filteredRowInfoList.add(rowInfo);
						}
					}
					rowInfoList = filteredRowInfoList;
				}

				if (!rowInfoList.isEmpty()) {
					// An active search opens every section so matches stay visible; otherwise the
					// context's expansion state decides, and a collapsed section adds only its
					// header. Sections with no matching rows are skipped entirely.
					final boolean expanded = searchFilterActive || context.isSectionExpanded(category);
					ExpandableSection.create(context, category, expanded);
					if (expanded) {
						for (IPVRowInfo rowInfo : rowInfoList) {
							rowInfo.createRow(context);
						}
					}
				}
			}
		}

		FillerRow.create(context.getParent());
	}

	private void createPropertiesByAlphaRowList(IPVContext context) {
		final String searchFilter = context.getSearchFilter();

		if (context.isInlined()) {
			// Inlined contexts are reached through gatherRowInfoToRenderAlpha, which uses
			// inlineAlphaRowList for them.
			throw QMLUIPlugin.error("Should not be called at any time");
		}

		final List<IPVContext.RowInfoContextPair> list = new ArrayList<IPVContext.RowInfoContextPair>();
		// Each row adds its own pairs, and each pair is rendered with the context it carries;
		// sorting uses IPVRowInfo.compareTo, and the search filter applies only after sorting.
		gatherRowInfoToRenderAlpha(context, list);

		Collections.sort(list, new Comparator<IPVContext.RowInfoContextPair>() {
			@Override
			public int compare(IPVContext.RowInfoContextPair o1, IPVContext.RowInfoContextPair o2) {
				return o1.getRowInfo().compareTo(o2.getRowInfo());
			}
		});

		for (IPVContext.RowInfoContextPair pair : list) {
			final IPVRowInfo rowInfo = pair.getRowInfo();
			if (doesFilterMatch(searchFilter, rowInfo)) {
				rowInfo.createRow(pair.getContext());
			}
		}

		FillerRow.create(context.getParent());
	}

	private void createSignalsByAlphaRowList(IPVContext context) {
		final String searchFilter = context.getSearchFilter();

		if (context.isInlined()) {
			// Inlined views show no signals and get no filler row.
			return;
		}

		// Sorting a copy leaves the component's own signal list in its order; signals are ordered
		// by QML name through TypeUtil.compare.
		List<? extends ISignal> signalList = new ArrayList<ISignal>(context.getComponent().getSignalList());
		Collections.sort(signalList, new Comparator<ISignal>() {
			@Override
			public int compare(ISignal o1, ISignal o2) {
				return TypeUtil.compare(o1.getSignalInfo().getQMLName(), o2.getSignalInfo().getQMLName());
			}
		});

		for (ISignal signal : signalList) {
			String signalDisplayName = signal.getSignalInfo().getQMLName();

			// The filter tests the signal ID while the row shows the QML name, so a match need not
			// appear in the displayed text.
			if (doesFilterMatch(searchFilter, signal)) {
				SingleCellFullRow.create(
						context.getParent(),
						signalDisplayName,
						new ShellCell(null, new SignalCell(new SimpleSignalValueResolver(signal))));
			}

		}

		FillerRow.create(context.getParent());
	}

	private boolean doesFilterMatch(String searchFilter, ISignal signal) {
		// An empty filter matches everything; the filter must be non-null, since isEmpty is called
		// on it.
		if (searchFilter.isEmpty()) {
			return true;
		}

		return TypeUtil.containsIgnoreCase(signal.getSignalInfo().getSignalID(), searchFilter);
	}

	private boolean doesFilterMatch(String searchFilter, IPVRowInfo propertyRowInfo) {
		if (searchFilter.isEmpty()) {
			return true;
		}

		// A row matches on its label or on any cell ID, so the filter "wid" matches a cell with ID
		// "width" whatever the label says.
		if (TypeUtil.containsIgnoreCase(propertyRowInfo.getLabel(), searchFilter)) {
			return true;
		}

		for (IPVCellInfo cellInfo : propertyRowInfo.getCellInfoList()) {
			if (TypeUtil.containsIgnoreCase(cellInfo.getId(), searchFilter)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void gatherRowInfoToRenderAlpha(IPVContext context, List<IPVContext.RowInfoContextPair> list) {
		// Inlined contexts gather only GENERAL rows, others gather all rows; both lists already
		// reflect removals made by postValidate.
		final List<IPVRowInfo> rowInfoList = context.isInlined() ? inlineAlphaRowList : alphaRowList;
		for (IPVRowInfo rowInfo : rowInfoList) {
			rowInfo.gatherRowInfoToRenderAlpha(context, list);
		}
	}
}
