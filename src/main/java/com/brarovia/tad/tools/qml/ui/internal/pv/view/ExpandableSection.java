/*
 * Builds a clickable category header inside the parent supplied by an IPVContext. The header is a
 * separator label with the category name, a right-aligned arrow icon for the expanded state, and a
 * one-pixel line painted along its bottom edge. A mouse-up on the composite, the arrow or the
 * title swaps the arrow image and reports the opposite of the creation-time state to
 * context.setSectionExpanded. The header keeps no state of its own; it relies on the context to
 * rebuild it with the new value.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.view;

import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.internal.paint.SystemColors;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.PVCategory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Manages an expandable/collapsable separator in Properties View for a
 * category.
 * 
 */
public final class ExpandableSection {

	public static void create(
		final IPVContext context,
		final PVCategory category,
		final boolean expanded ) {

		final Composite separatorComp = new Composite( context.getParent(),
			SWT.NONE );
		final Label titleLabel = (Label)SWTUtil.createLabelSeparator( separatorComp, 2,
			category.toString() );

		// A newly created color that must be disposed; the dispose listener on the arrow label
		// releases it.
		final Color headerBg = SWTUtil.createDarkenedWidgetBgColor();

		final Label arrowLabel = new Label( separatorComp, SWT.NONE );
		// Ensure arrow is always right aligned.
		arrowLabel.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, true,
			false ) );
		arrowLabel.setBackground( headerBg );
		arrowLabel.setImage( resolveArrowImage( expanded ) );

		separatorComp.addPaintListener( new PaintListener() {
			@Override
			public void paintControl( final PaintEvent e ) {
				final GC gc = e.gc;
				gc.setLineWidth( 1 );
				gc.setForeground( SystemColors.WIDGET_BG );

				final Rectangle bounds = separatorComp.getClientArea();
				// The last pixel row of the client area, e.g. height 20 draws at y = 19.
				final int y = bounds.height - 1;
				gc.drawLine( 0, y, bounds.width - 1, y );
			}
		} );

		arrowLabel.addDisposeListener( new DisposeListener() {
			@Override
			public void widgetDisposed( final DisposeEvent e ) {
				// Guard against disposing the color twice.
				if ( !headerBg.isDisposed() ) {
					headerBg.dispose();
				}
			}
		} );

		final MouseListener mouseListener = new MouseAdapter() {
			@Override
			public void mouseUp( final MouseEvent e ) {
				// expanded is fixed at creation, so every click requests the same opposite value
				// until the header is rebuilt.
				arrowLabel.setImage( resolveArrowImage( !expanded ) );
				context.setSectionExpanded( category, !expanded );
			}
		};

		separatorComp.addMouseListener( mouseListener );
		arrowLabel.addMouseListener( mouseListener );
		titleLabel.addMouseListener( mouseListener );
	}

	/**
	 * Picks the icon for the given state from the plug-in's images.
	 */
	private static Image resolveArrowImage( final boolean expanded ) {
		return QMLUIPlugin
			.getImage( expanded ? "icons/propertiesview/arrow-expand.png"
				: "icons/propertiesview/arrow-collapse.png" );
	}
}
