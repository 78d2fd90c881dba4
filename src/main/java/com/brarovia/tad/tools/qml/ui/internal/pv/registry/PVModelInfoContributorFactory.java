/*
 * Builds properties-view information for each component from an XML listing. The constructor loads
 * the bundled resource, or else a file path given by an option, and indexes each component element
 * by its componentID. createAdapterForComponentInfo takes that component's element out of the
 * index and turns its category, row and ignore children into row infos, using builders looked up
 * by type in the built-in registry. It then merges in rows inherited from super components and
 * drops rows that fail validation. Row builders call back into loadCells to build their cells, and
 * postValidate runs once adapters exist, reporting componentIDs never consumed and post-validating
 * every component's info.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfoContributor;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIOptions;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVPostValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVValidatorContext;
import com.brarovia.tad.tools.qml.ui.pv.PVCategory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides the PV information for an Component.
 * <p>
 * This is done in 2 phases:
 * <ul>
 * <li>Load properties-category-listing.xml file into a temporary DOM</li>
 * <li>Use Factory in Model API to create IPVInfo entities on each Component</li>
 * </ul>
 * <p>
 * Information is either stored in a IPVInfo or created on the fly (so
 * IPVRowInfo would contain a list of IPVCellInfo and IPVRowInfo would create
 * the actual UI Cell on the fly)
 * 
 */
public class PVModelInfoContributorFactory implements IModelInfoContributor.IFactory, IPVRowInfoBuilder.Callback
{
	private static final String NODE_COMPONENT = "component";
	private static final String NODE_CATEGORY = "category";
	private static final String NODE_ROW = "row";
	private static final String NODE_CELL = "cell";
	private static final String NODE_IGNORE = "ignore";
	private static final String ATTR_COMPONENT_ID = "componentID";
	private static final String ATTR_ROW_ID = "rowID";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_IGNORE_PROPERTY_ID = "propertyID";
	/**
	 * Source of the row and cell builders, looked up by each element's type attribute.
	 */
	private final BuiltInPVInfoRegistry registry = BuiltInPVInfoRegistry.getInstance();
	/**
	 * Each componentID maps to its component element, and createAdapterForComponentInfo removes
	 * entries as it uses them. Whatever is left when postValidate runs was never matched to a
	 * component, and a second adapter request for the same componentID finds no element and only
	 * logs a warning.
	 */
	private final Map<String, Node> componentIDNodeMap = new HashMap<String, Node>();

	public PVModelInfoContributorFactory()
	{
		// attempt to load file within the plugin
		InputStream inputStream = PVModelInfoContributorFactory.class.getResourceAsStream("/resources/propertiesview/properties-category-listing.xml");

		// if not found, attempt to load the file using an option
		if (inputStream == null)
		{
			// The option path is consulted only when the resource is not found on the classpath.
			String pvInfoXMLPath = QMLUIOptions.OPTION_MODEL_INFO_LOADER_PVINFO_XML;
			if (pvInfoXMLPath != null)
				try
				{
					inputStream = new FileInputStream(pvInfoXMLPath);
				}
				catch (FileNotFoundException e)
				{
					throw QMLUIPlugin.error("The file " + pvInfoXMLPath + " not found.");
				}

		}

		final Node xml = XMLUtil.parseAndClose(inputStream);

		// The first child of the parsed node is treated as the root, and only its children are
		// scanned; children with other names, such as text nodes, fail the name check and are
		// skipped.
		final Node descriptionNode = xml.getFirstChild();
		final NodeList nodeList = descriptionNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			final Node node = nodeList.item(i);
			final String nodeName = node.getNodeName();
			if (NODE_COMPONENT.equals(nodeName))
			{
				final String componentID = XMLUtil.getRequiredAttributeValue(node, ATTR_COMPONENT_ID);
				// A repeated componentID is fatal rather than letting the later element replace
				// the earlier one.
				if (componentIDNodeMap.containsKey(componentID))
					throw QMLUIPlugin.error("Duplicate entry in PVRegistry for componentID: " + componentID);
				componentIDNodeMap.put(componentID, node);
			}
		}
	}

	public Object createAdapterForComponentInfo(final IComponentInfo componentInfo)
	{
		// Rows are grouped per category in insertion order: the component's own rows first, then
		// inherited rows merged in per super component.
		final Map<PVCategory, List<IPVRowInfo>> categoryRowListMap = new HashMap<PVCategory, List<IPVRowInfo>>();

		final String componentID = componentInfo.getComponentID();
		final List<IPropertyInfo> propertyInfoList = componentInfo.getPropertyInfoList();
		final List<ISignalInfo> signalInfoList = componentInfo.getSignalInfoList();
		// Collects the component's own ignore entries plus every super component's ignore set, so
		// ignores are inherited down the hierarchy.
		final Set<String> ignorePropertyIDSet = new HashSet<String>();

		final Node node = componentIDNodeMap.remove(componentID);
		if (node != null)
			parseComponent(categoryRowListMap, node, ignorePropertyIDSet);
		else if (QMLUIOptions.OPTION_LOG_PVINFO_MESSAGES)
			QMLUIPlugin.warning("Cannot find PVInfo for: " + componentID);

		for (IComponentInfo superComponentInfo : componentInfo.getSuperComponentInfoList())
		{
			// Each super component must already yield an IPVInfo here, otherwise adapting this
			// component fails.
			final IPVInfo superPVInfo = (IPVInfo) superComponentInfo.adapt(IPVInfo.class);
			if (superPVInfo == null)
				throw QMLUIPlugin.error("Cannot find IPVInfo on superComponentInfo: " + superComponentInfo);
			for (PVCategory category : PVCategory.values())
			{
				// A super row whose rowID matches one of the component's rows is replaced by the
				// component's row, which is moved to the end of the list. For example, own rows
				// [a, b] and super rows [c, b] give [a, b, c] after c, then [a, c, b] after b.
				// Rows with no rowID are always appended.
				final List<? extends IPVRowInfo> rowInfoList = superPVInfo.getRowInfoList(category);
				if (rowInfoList != null)
					for (IPVRowInfo rowInfo : rowInfoList)
					{
						// remove rowInfo that has a conflicting row id (like if MouseArea overrides Item)
						final IPVRowInfo existingRowInfo = removeRowInfo(categoryRowListMap, category, rowInfo.getRowID());
						// add the existing RowInfo (if it exists), since those properties in the component should override the base component
						insertRowInfo(categoryRowListMap, category, existingRowInfo != null ? existingRowInfo : rowInfo);
					}
			}
			final Set<String> superIgnorePropertyIDSet = superPVInfo.getIgnorePropertyIDSet();
			if (superIgnorePropertyIDSet != null)
				ignorePropertyIDSet.addAll(superIgnorePropertyIDSet);
		}

		// create a propertyInfoValidationMap of the writable properties to check for missing propertyIDs
		final Map<String, IPropertyInfo> propertyInfoValidationMap = new HashMap<String, IPropertyInfo>();
		// Only properties whose Writable value is not NO go in, and validatePropertyID removes
		// each entry it finds. So a propertyID validates successfully at most once per component,
		// read-only properties never validate through this map, and the leftovers are the writable
		// properties no row described.
		for (IPropertyInfo propertyInfo : propertyInfoList)
			if (propertyInfo.isWritable() != IPropertyInfo.Writable.NO)
				propertyInfoValidationMap.put(propertyInfo.getPropertyID(), propertyInfo);

		// implementation: validation context to check for valid entries in the ComponentInfo or SignalInfo
		final IPVValidatorContext validatorContext = new IPVValidatorContext()
		{
			// Checks the full property list, read-only entries included, and changes nothing,
			// unlike validatePropertyID.
			public boolean existsPropertyID(String propertyID)
			{
				for (IPropertyInfo propertyInfo : propertyInfoList)
					if (propertyInfo.getPropertyID().equals(propertyID))
						return true;
				return false;
			}

			public boolean validatePropertyID(String propertyID)
			{
				IPropertyInfo propertyInfo = propertyInfoValidationMap.remove(propertyID);
				if (propertyInfo == null)
				{
					if (QMLUIOptions.OPTION_LOG_PVINFO_MESSAGES)
						QMLUIPlugin.warning("Cannot find propertyID for PVCellInfo: ComponentID: " + componentID + " PropertyID: " + propertyID);
					return false;
				}
				return true;
			}

			// A linear search over the signal list with no side effects, so a signal may be
			// validated by any number of cells.
			public boolean validateSignalID(String signalID)
			{
				for (ISignalInfo signalInfo : signalInfoList)
					if (signalInfo.getSignalID().equals(signalID))
						return true;

				if (QMLUIOptions.OPTION_LOG_PVINFO_MESSAGES)
					QMLUIPlugin.warning("Cannot find signalID for PVCellInfo: ComponentID: " + componentID + " SignalID: " + signalID);
				return false;
			}
		};

		// validate each entry, removing invalid entries
		for (List<IPVRowInfo> rowInfoList : categoryRowListMap.values())
		{
			// Invalid rows are collected and removed after the loop, because removing from
			// rowInfoList while iterating it would break the iteration. A category whose rows all
			// fail keeps an empty list in the map.
			List<IPVRowInfo> rowInfoToRemoveList = null;
			for (IPVRowInfo rowInfo : rowInfoList)
			{
				boolean valid = rowInfo.validate(validatorContext);
				if (!valid)
				{
					if (QMLUIOptions.OPTION_LOG_PVINFO_MESSAGES)
						QMLUIPlugin.warning("Removing invalid PVRowInfo for componentID: " + componentID + " RowInfo: " + rowInfo);
					if (rowInfoToRemoveList == null)
						rowInfoToRemoveList = new ArrayList<IPVRowInfo>();
					rowInfoToRemoveList.add(rowInfo);
				}
			}
			if (rowInfoToRemoveList != null)
				rowInfoList.removeAll(rowInfoToRemoveList);
		}

		// remove ignored propertyIDs
		for (final Iterator<Map.Entry<String, IPropertyInfo>> iterator = propertyInfoValidationMap.entrySet().iterator(); iterator.hasNext();)
		{
			// Ignored propertyIDs are dropped only after validation, so they are left out of the
			// warning but may still be described by a row.
			Map.Entry<String, IPropertyInfo> entry = iterator.next();
			if (ignorePropertyIDSet.contains(entry.getKey()))
				iterator.remove();
		}

		// now propertyInfoValidationMap should have the leftover propertyIDs, if not empty that means the registry did not describe all the propertyIDs
		if (!propertyInfoValidationMap.isEmpty())
			if (QMLUIOptions.OPTION_LOG_PVINFO_MESSAGES)
				QMLUIPlugin.warning("The following propertyIDs are not described by PVRegistry: ComponentID: " + componentID + " PropertyInfoList: "
						+ propertyInfoValidationMap.keySet());

		return new PVInfo(categoryRowListMap, ignorePropertyIDSet);
	}

	/**
	 * Creates the category's list on first use and appends, so rows keep the order they are
	 * inserted in.
	 */
	private static void insertRowInfo(final Map<PVCategory, List<IPVRowInfo>> categoryRowListMap, PVCategory category, IPVRowInfo rowInfo)
	{
		List<IPVRowInfo> list = categoryRowListMap.get(category);
		if (list == null)
		{
			list = new ArrayList<IPVRowInfo>();
			categoryRowListMap.put(category, list);
		}
		list.add(rowInfo);
	}

	/** @return null if no rowInfo is found, or returns the removed rowInfo */
	private static IPVRowInfo removeRowInfo(final Map<PVCategory, List<IPVRowInfo>> categoryRowListMap, PVCategory category, String rowID)
	{
		// A null rowID never matches, which is why rows without an id are always added rather than
		// overriding another.
		if (rowID == null)
			return null;
		final List<IPVRowInfo> list = categoryRowListMap.get(category);
		if (list == null)
			return null;
		for (int i = 0; i < list.size(); i++)
		{
			IPVRowInfo rowInfo = list.get(i);
			if (rowID.equals(rowInfo.getRowID()))
			{
				list.remove(i);
				// A category emptied by this removal loses its key, keeping empty lists out of the
				// map on this path.
				if (list.isEmpty())
					categoryRowListMap.remove(category);
				return rowInfo;
			}
		}
		return null;
	}

	/**
	 * Category children become rows, and ignore children add their propertyID to the shared set;
	 * an empty or null propertyID is skipped.
	 */
	private void parseComponent(final Map<PVCategory, List<IPVRowInfo>> categoryRowListMap, final Node componentNode, final Set<String> ignorePropertyIDSet)
	{
		final NodeList nodeList = componentNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			final Node node = nodeList.item(i);
			final String nodeName = node.getNodeName();
			if (NODE_CATEGORY.equals(nodeName))
				parseCategory(categoryRowListMap, node);
			else if (NODE_IGNORE.equals(nodeName))
			{
				final String propertyID = XMLUtil.getRequiredAttributeValue(node, ATTR_IGNORE_PROPERTY_ID);
				if (!TypeUtil.isEmptyOrNull(propertyID))
					ignorePropertyIDSet.add(propertyID);
			}
		}
	}

	private void parseCategory(final Map<PVCategory, List<IPVRowInfo>> categoryRowListMap, final Node categoryNode)
	{
		final String categoryName = XMLUtil.getRequiredAttributeValue(categoryNode, ATTR_NAME);
		// valueOf needs the name to match a PVCategory constant exactly, and any other name throws
		// IllegalArgumentException.
		final PVCategory category = PVCategory.valueOf(categoryName);
		final NodeList nodeList = categoryNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			final Node node = nodeList.item(i);
			final String nodeName = node.getNodeName();
			if (NODE_ROW.equals(nodeName))
				parseRow(categoryRowListMap, category, node);
		}
	}

	/**
	 * Missing builders and builders returning null are both fatal. This factory is passed as the
	 * callback so that the builder can load the row's cells through loadCells.
	 */
	private void parseRow(final Map<PVCategory, List<IPVRowInfo>> categoryRowListMap, PVCategory category, Node rowNode)
	{
		final String type = XMLUtil.getRequiredAttributeValue(rowNode, ATTR_TYPE);
		final IPVRowInfoBuilder builder = registry.getRowInfoBuilder(type);
		if (builder == null)
			throw QMLUIPlugin.error("Cannot find PVRowInfoBuilder: " + type);
		final IPVRowInfo rowInfo = builder.createRow(rowNode, this);
		if (rowInfo == null)
			throw QMLUIPlugin.error("PVRowInfo not created: Builder: " + type);
		insertRowInfo(categoryRowListMap, category, rowInfo);
	}

	// implementation: IPVRowInfoBuilder.Callback
	public List<IPVCellInfo> loadCells(Node rowNode, int count)
	{
		// Cell children are built in document order, and their number must equal count exactly.
		// For example, a builder asking for 1 on a row with two cell elements throws with
		// Expected: 1 Actual: 2.
		List<IPVCellInfo> cellInfoList = new ArrayList<IPVCellInfo>();
		final NodeList nodeList = rowNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			final Node childNode = nodeList.item(i);
			final String nodeName = childNode.getNodeName();
			if (NODE_CELL.equals(nodeName))
			{
				final String type = XMLUtil.getRequiredAttributeValue(childNode, ATTR_TYPE);
				final IPVCellInfoBuilder builder = registry.getCellInfoBuilder(type);
				if (builder == null)
					throw QMLUIPlugin.error("Cannot find PVCellInfoBuilder: " + type);
				final IPVCellInfo cellInfo = builder.createCell(childNode);
				if (cellInfo == null)
					throw QMLUIPlugin.error("PVCellInfo not created: Builder: " + type);
				cellInfoList.add(cellInfo);
			}
		}
		if (cellInfoList.size() != count)
			throw QMLUIPlugin.error("Incorrect number of cells found: Expected: " + count + " Actual: " + cellInfoList.size());
		return cellInfoList;
	}

	/**
	 * Must run after every component has been adapted, since the componentIDs still in the map are
	 * reported as unmatched and each component must yield an IPVInfo.
	 */
	public void postValidate(List<? extends IComponentInfo> componentInfoList)
	{
		if (!componentIDNodeMap.isEmpty())
			if (QMLUIOptions.OPTION_LOG_PVINFO_MESSAGES)
				QMLUIPlugin.warning("Cannot find components for the following componentIDs listed in PVRegistry: " + componentIDNodeMap.keySet());

		for (final IComponentInfo componentInfo : componentInfoList)
		{
			final IPVInfo pvInfo = (IPVInfo) componentInfo.adapt(IPVInfo.class);
			if (pvInfo == null)
				throw QMLUIPlugin.error("Cannot find IPVInfo on component info: " + componentInfo);
			pvInfo.postValidate(new IPVPostValidatorContext()
			{
				public IPropertyInfo getPropertyInfo(String propertyID)
				{
					// Unlike the validation context used during adaptation, this lookup throws
					// instead of returning null when the property is absent.
					IPropertyInfo propertyInfo = componentInfo.getPropertyInfoOrNullFor(propertyID);
					if (propertyInfo == null)
						throw QMLUIPlugin.error("Cannot find propertyID for PVRegistry.postValidate: ComponentID: " + componentInfo + " PropertyID: " + propertyID);
					return propertyInfo;
				}
			});
		}
	}

	/**
	 * Reads the row id through the optional-attribute variant, unlike the required attributes read
	 * elsewhere, so rows may omit it.
	 */
	public static String getRowID(final Node rowNode)
	{
		return XMLUtil.getAttributeValue(rowNode, ATTR_ROW_ID);
	}
}
