/*
 * Adds the image viewer's zoom controls to a contribution root: a fit action, a
 * reset-to-original-size ZoomHandler and a FixedZoomCombo, each with Expression.TRUE as its
 * visibility condition.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import java.util.ResourceBundle;

import org.eclipse.core.expressions.Expression;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Contributes ZoomHandler's
 * 
 */
public class ViewerStatusBarContribution extends ExtensionContributionFactory {

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
			throws CoreException {
		super.setInitializationData(config, propertyName, data);
	}

	public void createContributionItems(IServiceLocator serviceLocator, IContributionRoot additions) {
		// Built with the one-argument ZoomHandler constructor and paired with the fit-to-screen
		// icon and tool-tip.
		Action action = new ZoomHandler(QMLUIPlugin.getImageDescriptor("icons/imageviewer/fittoscreen1.png")); //$NON-NLS-1$
		// Tool-tip texts are read by key from the plugin resource bundle.
		action.setToolTipText(ResourceBundle.getBundle("plugin").getString("commands.tool.fit.desc"));

		// add the action
		additions.addContributionItem(new ActionContributionItem(action), Expression.TRUE);

		// add reset zoom (1:1) button
		action = new ZoomHandler(QMLUIPlugin.getImageDescriptor("icons/imageviewer/originalsize.png"), //$NON-NLS-1$
				ZoomHandler.Type.RESET);
		// add the action
		additions.addContributionItem(new ActionContributionItem(action), Expression.TRUE);
		// Set after the item was added; the item wraps this same action object.
		action.setToolTipText(ResourceBundle.getBundle("plugin").getString("commands.tool.orig.desc"));

		// add the zoom combobox
		FixedZoomCombo combo = new FixedZoomCombo();
		// add the combobox
		additions.addContributionItem(combo, Expression.TRUE);
	}
}
