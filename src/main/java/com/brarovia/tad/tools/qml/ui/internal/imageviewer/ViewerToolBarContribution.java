/*
 * Fills the image viewer tool bar with transparency and grid check boxes and, only at the viewer's
 * own tool-bar location, adds a check box that shows the nine-slice overlay and a push button that
 * creates or removes the nine slice. handleCreateNineSlice ties these to the active MultiEditor:
 * with action true it changes the nine slice through the editor, and with false it only brings
 * icons, checks and the overlay in line. toggle, reached when MyActionContributionItem gets a
 * "refreshImage" update, redoes the enabling for the canvas passed to setPart. Elements shares the
 * two nine-slice actions between the anonymous actions and that item.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import java.util.ResourceBundle;

import org.eclipse.core.expressions.Expression;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Contributes the image viewer tool bar actions
 */
public class ViewerToolBarContribution extends ExtensionContributionFactory {

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
			throws CoreException {
		super.setInitializationData(config, propertyName, data);
	}

	public void createContributionItems(IServiceLocator serviceLocator, IContributionRoot additions) {

		// A final holder, so the anonymous actions and the deferred runnable can reach actions
		// that are assigned later.
		final Elements elements = new Elements();

		// add transparency button
		additions.addContributionItem(new ActionContributionItem(new TransparencyHandler()), Expression.TRUE);

		// add grid button
		Action grid = new Action(null, IAction.AS_CHECK_BOX) {

			@Override
			public void run() {
				IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.getActivePart();
				// Acts on any ImageProvider, not only MultiEditor.
				if (part instanceof ImageProvider) {
					((ImageProvider) part).getImageCanvas().toggleGrid(isChecked());
				}
			}
		};
		// Starts checked, as the transparency button does.
		grid.setChecked(true);
		grid.setImageDescriptor(QMLUIPlugin.getImageDescriptor("icons/imageviewer/toggle-grid.png")); //$NON-NLS-1$
		grid.setToolTipText(ResourceBundle.getBundle("plugin").getString("commands.tool.grid.desc"));
		// add the action
		additions.addContributionItem(new ActionContributionItem(grid), Expression.TRUE);

		// add nine slice switch
		if ("toolbar:com.brarovia.tad.tools.qml.ui.internal.imageviewer.toolbar".equals(getLocation())) {
			// Other locations get just the transparency and grid buttons.
			additions.addContributionItem(new Separator(), Expression.TRUE);

			elements.show = new Action(null, IAction.AS_CHECK_BOX) {

				@Override
				public void run() {
					IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.getActivePart();
					// Unlike the grid button, this needs a MultiEditor, whose canvas is null
					// without an image page.
					if (part instanceof MultiEditor) {
						((MultiEditor) part).getImageCanvas().toggleNineSlice(isChecked());
					}
				}
			};
			elements.show.setImageDescriptor(QMLUIPlugin.getImageDescriptor("icons/imageviewer/showhide-9slicing.png"));
			elements.show.setToolTipText(ResourceBundle.getBundle("plugin").getString("commands.tool.nineslice.desc"));
			// add the action
			additions.addContributionItem(new ActionContributionItem(elements.show), Expression.TRUE);

			// Its icon switches between add and remove; it starts with the remove icon until
			// handleCreateNineSlice sets the right one.
			elements.create = new Action(null, IAction.AS_PUSH_BUTTON) {

				public void run() {
					handleCreateNineSlice(true, elements);
				}
			};
			elements.create.setImageDescriptor(QMLUIPlugin.getImageDescriptor("icons/imageviewer/remove-9slicing.png"));
			elements.create.setToolTipText(ResourceBundle.getBundle("plugin").getString(
					"commands.tool.createnineslice.desc"));
			elements.create.setId("commands.tool.createnineslice");
			// add the action
			additions.addContributionItem(new MyActionContributionItem(elements), Expression.TRUE);

			// The first sync is deferred to the display loop and passes false, so it only adjusts
			// the controls and writes nothing.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

				public void run() {
					handleCreateNineSlice(false, elements);
				}
			});
		}
	}

	class Elements {
		Action create;
		Action show;
	}

	/**
	 * Wraps the create action and keeps the Elements and a canvas for toggle.
	 */
	class MyActionContributionItem extends ActionContributionItem {
		MyActionContributionItem(final Elements el) {
			super(el.create);
			elements = el;
		}

		public void setPart(ImageCanvas canvas) {
			this.canvas = canvas;
		}

		@Override
		public void update(final String propertyName) {
			// Only "refreshImage" triggers toggle, but every property still reaches the
			// superclass.
			if ("refreshImage".equals(propertyName)) {
				// canvas stays null until setPart is called, and toggle then does nothing.
				toggle(canvas, elements);
			}
			super.update(propertyName);
		}

		final Elements elements;
		ImageCanvas canvas;
	}

	/**
	 * canBeSliced decides whether create is enabled and which tool-tip it shows, and canSlice
	 * decides the rest. For example, canBeSliced false with canSlice true disables both actions,
	 * unchecks show, hides the overlay and keeps the remove icon.
	 */
	private void toggle(final ImageCanvas canvas, final Elements elements) {
		if (canvas != null) {
			boolean b = canvas.canBeSliced();
			elements.create.setEnabled(b);
			if (b) {
				elements.create.setToolTipText(ResourceBundle.getBundle("plugin").getString(
						"commands.tool.createnineslice.desc"));
			} else {
				elements.create.setToolTipText(ResourceBundle.getBundle("plugin").getString(
						"commands.tool.cantcreatenineslice.desc"));
			}
			if (canvas.canSlice()) {
				// Here show follows canBeSliced, and when that is false the overlay is also turned
				// off.
				elements.show.setEnabled(b);
				if (!b) {
					canvas.toggleNineSlice(false);
					elements.show.setChecked(false);
				}
				elements.create.setImageDescriptor(QMLUIPlugin
						.getImageDescriptor("icons/imageviewer/remove-9slicing.png")); //$NON-NLS-1$
			} else {
				elements.show.setEnabled(false);
				elements.show.setChecked(false);
				elements.create.setImageDescriptor(QMLUIPlugin.getImageDescriptor("icons/imageviewer/add-9slicing.png")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * canSlice is read before acting, so with action true the result is the opposite state. True
	 * leads to removeNineSlice and the add icon with show off, and false leads to createNineSlice
	 * and the remove icon with show on. With action false the controls just mirror canSlice.
	 */
	private void handleCreateNineSlice(boolean action, Elements elements) {
		final IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		if (part instanceof MultiEditor) {
			ImageCanvas canvas = ((MultiEditor) part).getImageCanvas();
			// Without an image page the canvas is null and nothing changes.
			if (canvas != null) {
				if (canvas.canBeSliced()) {
					elements.create.setEnabled(true);
					elements.create.setToolTipText(ResourceBundle.getBundle("plugin").getString(
							"commands.tool.createnineslice.desc"));
					if (canvas.canSlice()) {
						if (action) {
							((MultiEditor) part).removeNineSlice();
							elements.create.setImageDescriptor(QMLUIPlugin
									.getImageDescriptor("icons/imageviewer/add-9slicing.png")); //$NON-NLS-1$
							elements.show.setEnabled(false);
							elements.show.setChecked(false);
							canvas.toggleNineSlice(false);
						} else {
							elements.create.setImageDescriptor(QMLUIPlugin
									.getImageDescriptor("icons/imageviewer/remove-9slicing.png")); //$NON-NLS-1$
							elements.show.setEnabled(true);
							elements.show.setChecked(true);
							canvas.toggleNineSlice(true);
						}
					} else {
						if (action) {
							((MultiEditor) part).createNineSlice();
							elements.create.setImageDescriptor(QMLUIPlugin
									.getImageDescriptor("icons/imageviewer/remove-9slicing.png")); //$NON-NLS-1$
							elements.show.setEnabled(true);
							elements.show.setChecked(true);
							canvas.toggleNineSlice(true);
						} else {
							elements.create.setImageDescriptor(QMLUIPlugin
									.getImageDescriptor("icons/imageviewer/add-9slicing.png")); //$NON-NLS-1$
							elements.show.setEnabled(false);
							elements.show.setChecked(false);
							canvas.toggleNineSlice(false);
						}
					}
				} else {
					// When the image cannot be sliced, both actions are disabled and the overlay
					// is hidden, whatever action says.
					elements.show.setEnabled(false);
					elements.show.setChecked(false);
					canvas.toggleNineSlice(false);
					elements.create.setEnabled(false);
					elements.create.setToolTipText(ResourceBundle.getBundle("plugin").getString(
							"commands.tool.cantcreatenineslice.desc"));
				}
			}
		}
	}
}
