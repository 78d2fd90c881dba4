/*
 * Builds a composite that lists the items of one palette category, either as a grid of fixed-size
 * icon cells or as a single column of list rows. Each updateListing call disposes the previous
 * controls, which iconListing records, and creates new ones. In icon mode a paint listener draws
 * 1-pixel grid lines between cells.
 */
package com.brarovia.tad.tools.qml.ui.internal.palette;

import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.ui.internal.palette.PaletteContent.PaletteCategoryContent;
import com.brarovia.tad.tools.qml.ui.internal.palette.PaletteContent.PaletteItemContent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class PaletteListingView extends Composite {

	private static final int ICON_LARGE_WIDTH = 64;
	private static final int ICON_LARGE_HEIGHT = 64;
	private static final int ICON_SMALL_WIDTH = 16;
	private static final int ICON_SMALL_HEIGHT = 16;

	private static final int SPACING = 1;
	
	/**
	 * The mode flags and the icon cell size are fixed at construction: 64x64 for large icons,
	 * 16x16 otherwise.
	 */
	private final boolean iconViewMode;
	private final boolean largeIconMode;
	private final int iconWidth;
	private final int iconHeight;
	
	private List<Control> iconListing = new ArrayList<Control>();
	
	public PaletteListingView(Composite parent, boolean iconViewMode, boolean largeIconMode) {
		super(parent, SWT.NONE);
		
		this.iconViewMode = iconViewMode;
		this.largeIconMode = largeIconMode;
		
		this.iconWidth = this.largeIconMode ? ICON_LARGE_WIDTH : ICON_SMALL_WIDTH;
		this.iconHeight = this.largeIconMode ? ICON_LARGE_HEIGHT : ICON_SMALL_HEIGHT;
		
		if(this.iconViewMode) {
			// Row layout margins and spacing equal SPACING, so cells sit one pixel apart on the
			// same pitch the paint listener uses.
			RowLayout rowLayout = SWTUtil.createRowLayoutNoMargin();
			rowLayout.marginHeight = SPACING;
			rowLayout.marginWidth = SPACING;
			rowLayout.spacing = SPACING;
			this.setLayout(rowLayout);
		} else {
			GridLayout gridLayout = SWTUtil.createGridLayoutNoMarginNoSpacing(1, false);
			this.setLayout(gridLayout);
		}
		
		this.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		
		if(this.iconViewMode) {
			addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					e.gc.setBackground(e.gc.getDevice().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					
					// Converts the damaged area into cell indices and draws one horizontal and one
					// vertical line at each cell boundary it covers. With 64-pixel icons the pitch
					// is 65, so x from 100 to 150 gives columns 1 to 2 and lines at x 65 and 130.
					int minX = e.x / (iconWidth + SPACING);
					int minY = e.y / (iconHeight + SPACING);
					int maxX = (e.x + e.width) / (iconWidth + SPACING);
					int maxY = (e.y + e.height) / (iconHeight + SPACING);
					
					for(int y = minY; y <= maxY; y++) {
						e.gc.fillRectangle(e.x, y * (iconHeight + SPACING), e.width, SPACING);
					}
					
					for(int x = minX; x <= maxX; x++) {
						e.gc.fillRectangle(x * (iconWidth + SPACING), e.y, SPACING, e.height);
					}
				}
			});
		}
	}
	
	public void dispose() {
		disposeListing();
		super.dispose();
	}
	
	public void updateListing(PaletteCategoryContent content) {
		// Old controls are disposed first, so repeated calls replace the listing rather than add
		// to it.
		disposeListing();
		
		boolean first = true;
		
		for(PaletteItemContent item : content.getItems()) {
			
			Composite itemControl;
			
			boolean isVisibleItemInfo = item.isVisibleItem();
			
			if(this.iconViewMode) {
				itemControl = new PaletteIconItem(this, item.getItemInfo(), this.largeIconMode, isVisibleItemInfo);
				itemControl.setLayoutData(new RowData(this.iconWidth, this.iconHeight));
			} else {
				// In list mode a separator goes before every item except the first, and only with
				// large icons; separators are tracked for disposal too.
				if(first) {
					first = false;
				} else {
					if(this.largeIconMode) {
						Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
						separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
						this.iconListing.add(separator);
					}
				}
				itemControl = new PaletteListItem(this, item.getItemInfo(), this.largeIconMode, isVisibleItemInfo);
				itemControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			}
			
			this.iconListing.add(itemControl);
		}
	}
	
	private void disposeListing() {
		// The separators between list items are in the list as well as the items.
		for(Control itemControl : this.iconListing)
			itemControl.dispose();
		this.iconListing.clear();
	}
}
