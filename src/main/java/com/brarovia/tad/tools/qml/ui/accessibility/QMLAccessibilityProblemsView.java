/*
 * Shows the problems found by the accessibility checker inside the standard marker view, or an
 * enable link instead when checking is switched off. The check is a preference in the core
 * plugin's store: any value other than "ignore" counts as enabled. createPartControl builds two
 * panels in a stack layout. The first holds a header (status label, guide link, separator) above
 * the inherited marker view. The second holds only the enable link. A preference listener
 * registered at the end of createPartControl re-picks the visible panel on every change, and
 * dispose unregisters it.
 */
package com.brarovia.tad.tools.qml.ui.accessibility;

import com.brarovia.tad.tools.qml.core.internal.QMLCorePlugin;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexerManager;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.views.markers.MarkerSupportView;

public class QMLAccessibilityProblemsView extends MarkerSupportView {

	public static final String VIEW_ID = "com.brarovia.tad.tools.qml.ui.accessibility.QMLAccessibilityProblemsView";
	public static final String GENERATOR_ID = "com.brarovia.tad.tools.qml.ui.accessibility.markerContentGenerator";

	private IPropertyChangeListener preferenceChangeListener;
	private Label descriptionLabel;
	private StackLayout stackLayout;
	private Composite disabledRoot;
	private Composite problemViewRoot;

	public QMLAccessibilityProblemsView() {
		super(GENERATOR_ID);
	}

	@Override
	public void dispose() {
		// The listener exists only after createPartControl has run, so disposing before that skips
		// the removal.
		if (preferenceChangeListener != null) {
			QMLCorePlugin.getDefault().getPreferenceStore()
					.removePropertyChangeListener(preferenceChangeListener);
		}
		super.dispose();
	}

	/**
	 * The comparison is exact and case-sensitive, so only the literal "ignore" turns the problems
	 * panel off.
	 */
	private boolean isCheckingEnabled() {
		return !QMLCorePlugin.getDefault().getPreferenceStore()
				.getString(FileIndexerManager.PREFERENCE).equals("ignore");
	}

	private void setCheckingEnabled(boolean enabled) {
		QMLCorePlugin.getDefault().getPreferenceStore().setValue(FileIndexerManager.PREFERENCE,
				enabled ? "warning" : "ignore");

		// The reload runs on the calling UI thread, and the busy cursor stays up until it returns.
		// Display.getCurrent resolves because the only caller is a link selection handler.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			@Override
			public void run () {
				FileIndexerManager.INSTANCE.forceIndexerReload();
			}
		});
	}

	/**
	 * Status text goes into the header label rather than the part's own description. Calling this
	 * before createPartControl has created the label throws a NullPointerException.
	 */
	protected void setContentDescription(String statusMessage) {
		descriptionLabel.setText(statusMessage);
	}

	private void update(Composite parent) {
		// A StackLayout paints only topControl. The parent.layout() call below is what actually
		// swaps the visible panel.
		stackLayout.topControl = isCheckingEnabled() ? problemViewRoot
				: disabledRoot;
		parent.layout();
	}

	@Override
	public void createPartControl(final Composite parent) {
		stackLayout = new StackLayout();
		parent.setLayout(stackLayout);
		// Both root composites are children of the stacked parent, and only the one chosen in
		// update is shown.
		problemViewRoot = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		// Zero margins and spacing keep the header and the embedded marker view flush with the
		// part's edges.
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		problemViewRoot.setLayout(gridLayout);

		disabledRoot = new Composite(parent, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		disabledRoot.setLayout(gridLayout);

		Link disableLink = new Link(disabledRoot, SWT.NONE);
		disableLink.setText("Accessibility problems checking is disabled in global preferencies. Click <a>here</a> to enable.");
		disableLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The panel is switched immediately after the preference is written and the
				// indexer has reloaded.
				setCheckingEnabled(true);
				update(parent);
			}
		});

		// The header has two columns: the label stretches, the guide link sits at the right end,
		// and the separator spans both.
		Composite problemViewHeader = new Composite(problemViewRoot, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		problemViewHeader.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		problemViewHeader.setLayoutData(gridData);

		descriptionLabel = new Label(problemViewHeader, SWT.LEFT);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		descriptionLabel.setLayoutData(gridData);

		Link helpLink = new Link(problemViewHeader, SWT.NONE);
		helpLink.setText("<a>Accessibility Guide</a>");
		helpLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IWorkbenchBrowserSupport browserSupport = PlatformUI
						.getWorkbench().getBrowserSupport();
				try {
					// The page opens in an external browser. Failures in creating it or in parsing
					// the address are logged, and the view is not disturbed.
					IWebBrowser browser = browserSupport
							.createBrowser(
									IWorkbenchBrowserSupport.AS_EXTERNAL
											| IWorkbenchBrowserSupport.LOCATION_BAR
											| IWorkbenchBrowserSupport.NAVIGATION_BAR,
									"org.eclipse.ui.defaultBrowser",
									"Accessibility",
									"Accessibility Best Practices");
					browser.openURL(new URL(
							"https://developer.garrobex.com/native/documentation/cascades/best_practices/accessibility/index.html"));
				} catch (PartInitException ex) {
					QMLCorePlugin.error(ex);
				} catch (MalformedURLException ex) {
					QMLCorePlugin.error(ex);
				}
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		helpLink.setLayoutData(gridData);

		Label separatorLabel = new Label(problemViewHeader, SWT.HORIZONTAL
				| SWT.SEPARATOR);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 2;
		gridData.grabExcessHorizontalSpace = true;
		separatorLabel.setLayoutData(gridData);

		Composite problemView = new Composite(problemViewRoot, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		problemView.setLayoutData(gridData);
		// The marker view is built inside problemView rather than parent, so it sits below the
		// header and fills the remaining space.
		super.createPartControl(problemView);

		// Any property change in the store, not only the checking preference, triggers a re-pick
		// of the visible panel.
		preferenceChangeListener = new IPropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				update(parent);
			}
		};
		QMLCorePlugin.getDefault().getPreferenceStore()
				.addPropertyChangeListener(preferenceChangeListener);
		// Picks the initial panel, because the listener fires only on later changes.
		update(parent);
	}
}
