/*
 * Composite that shows one palette item's icon on a canvas, with a tooltip built from the item's
 * name, an optional short description, and a suffix for invalid items. Invalid items are drawn at
 * half opacity and get no drag source. Valid items can be dragged and carry the item's palette ID
 * through PaletteItemInfoTransfer. The canvas background is highlighted while the pointer is over
 * it or while it holds focus, and resolveActivity recomputes this from the hover field and the
 * focus state.
 */
package com.brarovia.tad.tools.qml.ui.internal.palette;

import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.util.PaletteItemInfoTransfer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * An icon item in a palette listing.
 *
 */
public class PaletteIconItem extends Composite {

    // Fields.
    private final Canvas canvas;
    /**
     * Set by the mouse-enter and mouse-exit handlers and read by resolveActivity.
     */
    private boolean hovering;

    /**
     * Creates a new instance.
     * @param parent the parent
     * @param itemInfo the item info
     * @param largeIconMode whether to use grand icon mode, <code>false</code> for small icon
     */
    public PaletteIconItem(Composite parent, final IPaletteItemInfo itemInfo, boolean largeIconMode, final boolean isValidItem) {
        super(parent, SWT.NONE);
        // The FillLayout makes the canvas fill the whole item.
        setLayout(new FillLayout());

        // Build the tooltip.
        IDisplayDesc displayDesc = itemInfo.getDisplayDesc();
        // Gives, e.g., "Rectangle" or "Rectangle\nA filled box", with the missing-import suffix
        // added for invalid items.
        StringBuilder tooltipBuilder = new StringBuilder(displayDesc.getDisplayName());

        String shortDesc = displayDesc.getShortDesc();

        if (shortDesc != null) {
            tooltipBuilder.append('\n').append(shortDesc);
        }
        if (!isValidItem) {
            tooltipBuilder.append(PaletteListItem.SUFFIX_ENTER_MISSING_IMPORT);
        }
        String tooltip = tooltipBuilder.toString();
        setToolTipText(tooltip);
        // The image size follows largeIconMode.
        final Image displayImage = itemInfo.getDisplayIconDesc().getImage(largeIconMode);

        // Draw the image to the canvas.
        this.canvas = new Canvas(this, SWT.NONE);
        this.canvas.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                // An alpha of 255 draws the icon fully opaque, and 128 draws it at about half
                // opacity for invalid items.
                e.gc.setAlpha(isValidItem ? 255 : 128);
                // The image is drawn at the top-left corner without scaling.
                e.gc.drawImage(displayImage, 0, 0);
            }
        });
        this.canvas.setToolTipText(tooltip);
        this.canvas.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                // Both focus changes re-evaluate the highlight, because it depends on focus as
                // well as hover.
                resolveActivity();
            }

            @Override
            public void focusLost(FocusEvent e) {
                resolveActivity();
            }
        });
        this.canvas.addMouseTrackListener(new MouseTrackAdapter() {

            @Override
            public void mouseEnter(MouseEvent e) {
                hovering = true;
                resolveActivity();

            }

            @Override
            public void mouseExit(MouseEvent e) {
                hovering = false;
                resolveActivity();
            }
        });

        // Set up drag support.
        if (isValidItem) {
            // Only valid items become drag sources, so invalid ones cannot be dropped anywhere.
            DragSource dragSource = new DragSource(this.canvas, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
            dragSource.setTransfer(new Transfer[] {PaletteItemInfoTransfer.getInstance()});
            dragSource.addDragListener(new DragSourceListener() {
                @Override
                public void dragStart(DragSourceEvent event) {
                    // Fills in the ID and the transfer's first supported type only when no data is
                    // set yet.
                    if (event.data == null) {
                        event.data = itemInfo.getPaletteItemID();
                        event.dataType = PaletteItemInfoTransfer.getInstance().getSupportedTypes()[0];
                    }
                }

                @Override
                public void dragSetData(DragSourceEvent event) {
                    // The item ID is supplied only for the palette item transfer type. Any other
                    // type cancels the drag by setting doit to false.
                    if (PaletteItemInfoTransfer.getInstance().isSupportedType(event.dataType)) {
                        event.data = itemInfo.getPaletteItemID();
                    }
                    else {
                        event.doit = false;
                    }
                }

                // No cleanup is needed after a drag.
                @Override
                public void dragFinished(DragSourceEvent event) {
                }
            });
        }
    }

    private void resolveActivity() {
        // Uses the list-selection colour while hovering or focused. null restores the default
        // background.
        this.canvas.setBackground(this.hovering || this.canvas.isFocusControl() ? this.canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION) : null);

    }
}
