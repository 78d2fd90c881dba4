/*
 * Base for cell infos: keeps the cell ID and the optional shell image path read from the node, and
 * wraps the cell a subclass creates in a ShellCell. Subclasses supply createCell; createShellCell
 * is final, so every shell built through this class carries the image path.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIOptions;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.ShellCell;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;

import org.w3c.dom.Node;

public abstract class PVCellInfo implements IPVCellInfo {
	private final String shellCellImagePath;
	private final String id;

	protected PVCellInfo(Node cellNode, String id) {
		this.id = id;

		// Shell cell image
		shellCellImagePath = XMLUtil.getAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_SHELL_IMAGE_PATH);

		// Shell cell label
		String shellCellLabel = XMLUtil.getAttributeValue(cellNode, BuiltInPVInfoRegistry.ATTR_SHELL_LABEL);
		// The shellLabel attribute is read only to report it; it never reaches the cell, and the
		// warning is written only when PV info logging is on.
		if (shellCellLabel != null) {
			if (QMLUIOptions.OPTION_LOG_PVINFO_MESSAGES) {
				QMLUIPlugin.warning("shellLabel attribute is unsupported: Label: " + shellCellLabel);
			}
		}
	}

	@Override
	public final ICell createShellCell(IPVContext context) {
		// The image path is null when the node lacks the attribute and is passed on as is.
		return new ShellCell(
			shellCellImagePath,
			createCell(context));
	}

	protected abstract ICell createCell(IPVContext context);

	@Override
	public String getId() {
		return id;
	}
}
