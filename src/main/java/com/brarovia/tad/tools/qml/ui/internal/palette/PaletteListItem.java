/*
 * Builds the SWT row that shows one palette entry in the palette view: an icon painted on a
 * canvas, a name label and, in large-icon mode, a wrapping description label. One static instance
 * of each listener is shared by every item. Each handler maps the event's control back to its
 * owning item through getMe and then recolors it on hover or focus, opens the asset file on
 * double-click, or supplies the item's palette ID during a drag through PaletteItemInfoTransfer.
 * Items built with isVisibleItem false get a "(missing import)" suffix, half-alpha icons, the
 * qualifier color and no drag source. The constructor has to assign canvas and nameLabel before
 * its final resolveActivity call, because that method reads both.
 */
package com.brarovia.tad.tools.qml.ui.internal.palette;

import com.brarovia.tad.tools.qml.core.model.IAssetLocation;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;
import com.brarovia.tad.tools.qml.core.util.PaletteItemInfoTransfer;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Component that is used to display a palette item in the palette view.
 * 
 */
public class PaletteListItem extends Composite {

    /**
     * Added on a new line at the end of the tooltip for items whose import is missing.
     */
    static final String SUFFIX_ENTER_MISSING_IMPORT = "\n(missing import)";
    /**
     * Added to the name label text for items whose import is missing.
     */
    static final String SUFFIX_SPACE_MISSING_IMPORT = " (missing import)";

    /**
     * Horizontal gap in pixels between the icon column and the text column of the root grid
     * layout.
     */
    public static final int SPACING_IMAGE_DESCRIPTION = 8;

    /**
     * When false, the item is painted at half alpha, gets the suffix and the qualifier color, and
     * gets no drag source.
     */
    private final boolean isVisibleItem;
    private final Canvas canvas;
    private final Label nameLabel;
    private final Label descriptionLabel;
    /**
     * Read by the static listeners once getMe has found the owning item.
     */
    final IPaletteItemInfo info;
    /**
     * Painted at the canvas origin, and its bounds set the size hints of the canvas.
     */
    private final Image displayImage;
    /**
     * Set on mouse enter and cleared on mouse exit for any of the item's controls. resolveActivity
     * ORs it with focus to decide whether the row is highlighted.
     */
    private boolean hovering;

    // /////////////////////////////////////////////////////////
    // STATIC METHODS
    // //////////////////////

    static final PaletteListItem getMe(TypedEvent e) {
        // The source is the control that the shared listener was added to: the item itself or one
        // of its children.
        Control c = (Control) e.getSource();
        return getMe(c);
    }

    static final PaletteListItem getMe(DragSource e) {
        // Each drag source is bound to exactly one control, so the owning item can be found from
        // that control.
        Control c = e.getControl();
        return getMe(c);
    }

    /**
     * Checks the control, then its parent, then its grandparent, and returns null if none of them
     * is a PaletteListItem or if c is null. Two levels are enough: in large mode, descriptionLabel
     * leads to rightSideComposite and then to the item.
     */
    static final PaletteListItem getMe(Control c) {
        PaletteListItem me = null;
        if (c == null) {
            // no control, no item
        } else if (c instanceof PaletteListItem) {
            me = (PaletteListItem) c;
        } else if ((c = c.getParent()) instanceof PaletteListItem) {
            me = (PaletteListItem) c;
        } else if ((c = c.getParent()) instanceof PaletteListItem) {
            me = (PaletteListItem) c;
        }
        return me;
    }

    // /////////////////////////////////////////////////////////
    // STATIC FIELDS
    // //////////////////////

    static final FocusListener focusListener = new FocusListener() {

        // resolveActivity checks isFocusControl itself, so gaining and losing focus both only need
        // a recolor.
        public void focusGained(FocusEvent e) {
            PaletteListItem me = PaletteListItem.getMe(e);
            if (me != null) {
                me.resolveActivity();
            }
        }

        public void focusLost(FocusEvent e) {
            PaletteListItem me = PaletteListItem.getMe(e);
            if (me != null) {
                me.resolveActivity();
            }
        }

    };

    /**
     * A single instance serves every item. The target item comes from the event, never from this
     * listener.
     */
    private static final MouseTrackAdapter mouseTrackAdapter = new MouseTrackAdapter() {

        @Override
        public void mouseEnter(MouseEvent e) {
            PaletteListItem me = PaletteListItem.getMe(e);
            if (me != null) {
                // The flag is stored on the item rather than on the child control, so the whole
                // row highlights while any part of it is under the pointer.
                me.hovering = true;
                me.resolveActivity();
            }
        }

        @Override
        public void mouseExit(MouseEvent e) {
            PaletteListItem me = PaletteListItem.getMe(e);
            if (me != null) {
                me.hovering = false;
                me.resolveActivity();
            }
        }
    };

    private static final MouseAdapter mouseAdapter = new MouseAdapter() {

        @Override
        public void mouseDoubleClick(MouseEvent e) {
            // Double-click opens the file behind the item's asset location in the workbench's
            // editor for that file.
            PaletteListItem me = PaletteListItem.getMe(e);
            if (me != null) {
                if (me.info instanceof IAssetLocation) {
                    final IFile file = me.info
                            .getAssetLocation().getFile();
                    // If the asset location has no workspace file, the double-click does nothing.
                    if (file != null) {
                        // The page is looked up now, on the UI thread, and the deferred runnable
                        // captures it.
                        final IWorkbenchPage page = PlatformUI.getWorkbench()
                                .getActiveWorkbenchWindow().getActivePage();
                        // Opening is deferred with asyncExec so it runs after the double-click
                        // event has been handled. A PartInitException is logged.
                        PlatformUI.getWorkbench().getDisplay()
                                .asyncExec(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            IDE.openEditor(page, file);
                                        } catch (PartInitException e) {
                                            QMLUIPlugin.error(e);
                                        }
                                    }
                                });
                    }
                }
            }
        }
    };

    private static final PaintListener paintListener = new PaintListener() {

        public void paintControl(PaintEvent e) {
            PaletteListItem me = PaletteListItem.getMe(e);
            if (me != null) {
                // Visible items are drawn fully opaque (255). Missing-import items are drawn at
                // alpha 128, about half transparent. The background behind the image is set by
                // resolveActivity.
                e.gc.setAlpha(me.isVisibleItem ? 255 : 128);
                e.gc.drawImage(me.displayImage, 0, 0);
            }
        }
    };

    private static final DragSourceListener dragSourceListener = new DragSourceListener() {

        @Override
        public void dragStart(DragSourceEvent event) {
            // Data is filled here only if nothing has set it yet. It uses the palette item ID and
            // the first type that the palette transfer supports.
            if (event.data == null) {
                PaletteListItem me = PaletteListItem.getMe((DragSource) event
                        .getSource());
                if (me != null) {
                    event.data = me.info.getPaletteItemID();
                    event.dataType = PaletteItemInfoTransfer.getInstance()
                            .getSupportedTypes()[0];
                }
            }
        }

        @Override
        public void dragSetData(DragSourceEvent event) {
            // Only the palette transfer type is served. Any other requested type cancels the
            // transfer by setting doit to false.
            if (PaletteItemInfoTransfer.getInstance().isSupportedType(
                    event.dataType)) {
                PaletteListItem me = PaletteListItem.getMe((DragSource) event
                        .getSource());
                if (me != null) {
                    event.data = me.info.getPaletteItemID();
                }
            } else {
                event.doit = false;
            }
        }

        @Override
        public void dragFinished(DragSourceEvent event) {
        }
    };

    // /////////////////////////////////////////////////////////
    // CONSTRUCTOR - PUBLIC
    // ///////////////////

    public PaletteListItem(Composite parent, IPaletteItemInfo itemInfo,
            boolean largeIconMode, boolean isVisibleItem) {
        // The order matters: info and isVisibleItem are assigned first, and the children are
        // created before the listeners that reach them through getMe.
        super(parent, SWT.NONE);

        this.isVisibleItem = isVisibleItem;
        this.info = itemInfo;
        {
            // Two columns: the icon canvas, and then either the name label or the right-side text
            // column.
            GridLayout rootLayout = SWTUtil
                    .createGridLayoutNoMargin(2, false);
            rootLayout.horizontalSpacing = SPACING_IMAGE_DESCRIPTION;
            setLayout(rootLayout);
        }

        // Offset into shortDesc used only for the tooltip. The description label always shows the
        // full text.
        int pos = 0;
        IDisplayDesc displayDesc = itemInfo.getDisplayDesc();
        // Example: display name "Button" on a missing-import item becomes "Button (missing
        // import)".
        String displayName = isVisibleItem ? displayDesc.getDisplayName()
                : displayDesc.getDisplayName() + SUFFIX_SPACE_MISSING_IMPORT;
        IAssetLocation asset = itemInfo.getAssetLocation();
        String shortDesc;

        // Items without an asset use the descriptor's short description. Items with an asset show
        // the path of the asset URI instead.
        if (asset.getAssetType() == IAssetLocation.Type.NO_ASSET) {
            shortDesc = displayDesc.getShortDesc();
        } else {
            shortDesc = asset.getAssetURI().getPath();
            // the tooltip skips the first character of the path
            pos = 1;
        }

        // Example: name "Button", asset path "/lib/Button.qml", missing import gives
        // "Button\nlib/Button.qml\n(missing import)". The name here never carries the space
        // suffix.
        StringBuilder tooltipBuilder = new StringBuilder(
                displayDesc.getDisplayName());
        if (shortDesc != null) {
            tooltipBuilder.append('\n').append(shortDesc.substring(pos));
        }
        if (!isVisibleItem) {
            tooltipBuilder.append(SUFFIX_ENTER_MISSING_IMPORT);
        }
        final String tooltip = tooltipBuilder.toString();

        // The same tooltip goes on every child, so hovering any part of the row shows it.
        setToolTipText(tooltip);

        {
            this.displayImage = itemInfo.getDisplayIconDesc().getImage(
                    largeIconMode);

            canvas = new Canvas(this, SWT.NONE);
            {
                GridData layoutData = new GridData(GridData.CENTER,
                        GridData.FILL, false, false);
                // The width and height hints equal the image size, so the canvas is exactly as
                // large as the icon.
                Rectangle displayImageBounds = displayImage.getBounds();
                layoutData.widthHint = displayImageBounds.width;
                layoutData.heightHint = displayImageBounds.height;
                canvas.setLayoutData(layoutData);
            }
            canvas.addPaintListener(paintListener);
            canvas.setToolTipText(tooltip);
        }

        // Large mode puts a bold name above a wrapping description in the second column. Small
        // mode places only the name label there.
        if (largeIconMode) {
            Composite rightSideComposite = new Composite(this, SWT.NONE);
            {
                GridData layoutData = new GridData(GridData.FILL,
                        GridData.FILL, true, true);
                rightSideComposite.setLayoutData(layoutData);
            }
            {
                // One column with no margins or spacing, so the name and description sit flush
                // against each other.
                GridLayout layout = SWTUtil.createGridLayoutNoMarginNoSpacing(
                        1, false);
                rightSideComposite.setLayout(layout);
            }
            rightSideComposite.setToolTipText(tooltip);

            nameLabel = new Label(rightSideComposite, SWT.NONE);
            {
                GridData layoutData = new GridData(GridData.FILL,
                        GridData.FILL, true, false);
                nameLabel.setLayoutData(layoutData);
            }
            nameLabel.setText(displayName);
            nameLabel.setToolTipText(tooltip);
            {
                final Font nameLabelFont;
                {
                    // Copies the name and height from the label's first FontData into a new bold
                    // font.
                    FontData fontData = nameLabel.getFont().getFontData()[0];
                    nameLabelFont = new Font(nameLabel.getDisplay(),
                            new FontData(fontData.getName(), fontData.getHeight(),
                            SWT.BOLD));
                    nameLabel.setFont(nameLabelFont);
                }
                // The bold font is created here, so it is disposed together with the label to
                // release its system resource.
                nameLabel.addDisposeListener(new DisposeListener() {

                    @Override
                    public void widgetDisposed(DisposeEvent event) {
                        nameLabelFont.dispose();
                    }
                });
            }

            // SWT.WRAP lets a long description or asset path wrap inside the horizontally grabbing
            // column.
            descriptionLabel = new Label(rightSideComposite, SWT.WRAP);
            {
                GridData layoutData = new GridData(GridData.FILL,
                        GridData.FILL, true, true);
                descriptionLabel.setLayoutData(layoutData);
            }
            if (shortDesc != null) {
                descriptionLabel.setText(shortDesc);
            }
            descriptionLabel.setToolTipText(tooltip);
        } else {
            nameLabel = new Label(this, SWT.NONE);
            {
                GridData layoutData = new GridData(GridData.FILL,
                        GridData.CENTER, true, false);
                nameLabel.setLayoutData(layoutData);
                nameLabel.setText(displayName);
            }
            nameLabel.setToolTipText(tooltip);

            // Stays null in small mode, and every later use checks for null.
            descriptionLabel = null;
        }

        {
            // Listeners go on the composite and on each child, because SWT delivers events to the
            // control under the pointer or with focus. The shared handlers then map back to this
            // item through getMe.
            addFocusListener(focusListener);
            canvas.addFocusListener(focusListener);
            nameLabel.addFocusListener(focusListener);
            if (descriptionLabel != null) {
                descriptionLabel.addFocusListener(focusListener);
            }
        }
        {
            addMouseTrackListener(mouseTrackAdapter);
            canvas.addMouseTrackListener(mouseTrackAdapter);
            nameLabel.addMouseTrackListener(mouseTrackAdapter);
            if (descriptionLabel != null) {
                descriptionLabel.addMouseTrackListener(mouseTrackAdapter);
            }
        }
        {
            addMouseListener(mouseAdapter);
            canvas.addMouseListener(mouseAdapter);
            nameLabel.addMouseListener(mouseAdapter);
            if (descriptionLabel != null) {
                descriptionLabel.addMouseListener(mouseAdapter);
            }
        }
        // Missing-import items get no drag source and cannot be dragged into an editor.
        if (isVisibleItem) {
            addDragSource(this, dragSourceListener);
            addDragSource(canvas, dragSourceListener);
            addDragSource(nameLabel, dragSourceListener);
            if (descriptionLabel != null) {
                addDragSource(descriptionLabel, dragSourceListener);
            }
        }

        // Sets the initial colors, which needs canvas and nameLabel to be assigned already.
        resolveActivity();

    }

    // /////////////////////////////////////////////////////////
    // PRIVATE METHODS - HELPERS
    // ////////////////////////

    private void addDragSource(Control control, DragSourceListener dragSourceListener) {
        // Each call creates a separate DragSource bound to the given control, allowing copy, move
        // and the default operation.
        DragSource dragSource = new DragSource(control, DND.DROP_COPY
                | DND.DROP_MOVE | DND.DROP_DEFAULT);
        {
            Transfer[] types = new Transfer[] { PaletteItemInfoTransfer
                    .getInstance() };
            dragSource.setTransfer(types);
        }
        dragSource.addDragListener(dragSourceListener);
    }

    /**
     * Recolors the whole row from the hover flag and the composite's focus state. It is called at
     * construction and from every focus and mouse-track event.
     */
    private void resolveActivity() {
        final Color canvasBackground;
        final Color listBackground;
        final Color listForeground;
        // Only the composite's own focus is checked here, not the focus of its children.
        boolean highlight = hovering || isFocusControl();
        {
            // The canvas uses the widget background when idle, while the text uses the list
            // background. Both switch to the selection color when highlighted.
            canvasBackground = canvas.getDisplay().getSystemColor(
                    highlight ? SWT.COLOR_LIST_SELECTION
                            : SWT.COLOR_WIDGET_BACKGROUND);
            listBackground = canvas.getDisplay().getSystemColor(
                    highlight ? SWT.COLOR_LIST_SELECTION
                            : SWT.COLOR_LIST_BACKGROUND);
            // Foreground precedence: selection text when highlighted, otherwise the list
            // foreground for visible items, otherwise the JFace qualifier color for missing-import
            // items.
            if (highlight) {
                listForeground = canvas.getDisplay().getSystemColor(
                        SWT.COLOR_LIST_SELECTION_TEXT);
            } else if (isVisibleItem) {
                listForeground = canvas.getDisplay().getSystemColor(
                        SWT.COLOR_LIST_FOREGROUND);
            } else {
                listForeground = JFaceResources.getColorRegistry().get(
                        JFacePreferences.QUALIFIER_COLOR);
            }
        }
        // These are system or registry colors owned by the display and registry, so they are not
        // disposed here.
        setBackground(listBackground);
        canvas.setBackground(canvasBackground);
        nameLabel.setBackground(listBackground);
        nameLabel.setForeground(listForeground);
        if (descriptionLabel != null) {
            descriptionLabel.setBackground(listBackground);
            descriptionLabel.setForeground(listForeground);
        }
    }

} // class
