package com.brarovia.tad.tools.qml.ui.internal.pv.row;

import com.brarovia.tad.tools.qml.ui.internal.paint.SystemColors;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.NumberTextCell;

import java.awt.Dimension;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * User interface information about the QML Box Model.
 */
public class BoxModelRow {
    /**
     * The spacing between the drawn elements (in pixels).
     */
    private static final int MARGIN = 3;

    /**
     * The box display area.
     */
    private Rectangle clientArea;

    /**
     * The size of the text cells.
     */
    private Dimension textSize;

    /**
     * The bounding area of the padding area.
     */
    private Rectangle borderRectangle;

    /**
     * The outer rectangle of the view corresponding to the control area.
     */
    private Rectangle controlRectangle;

    /**
     * The colour of the control box.
     */
    private Color contentBgClr;

    /**
     * The top margin.
     */
    private Text tm;

    /**
     * The left margin.
     */
    private Text lm;

    /**
     * The right margin.
     */
    private Text rm;

    /**
     * The bottom margin.
     */
    private Text bm;

    /**
     * The top padding.
     */
    private Text tp;

    /**
     * The left padding.
     */
    private Text lp;

    /**
     * The right padding.
     */
    private Text rp;

    /**
     * The bottom padding.
     */
    private Text bp;

    /**
     * The minimum width.
     */
    private Text mw;

    /**
     * The minimum height.
     */
    private Text mh;

    /**
     * The preferred width.
     */
    private Text pw;

    /**
     * The preferred height.
     */
    private Text ph;

    /**
     * The maximum width.
     */
    private Text xw;

    /**
     * The maximum height.
     */
    private Text xh;

    /**
     * The 'margin' label.
     */
    private Label marginLbl;

    /**
     * The 'padding' label.
     */
    private Label paddingLbl;

    /**
     * The 'control' label.
     */
    private Label controlLbl;

    /**
     * The centre 'x'.
     */
    private Label xLbl_1;

    /**
     * The centre 'x'.
     */
    private Label xLbl_2;

    /**
     * The centre 'x'.
     */
    private Label xLbl_3;

    /**
     * The size of the 'margin' label.
     */
    private Point marginLblExtent;

    /**
     * The size of the 'padding' label.
     */
    private Point paddingLblExtent;

    /**
     * The size of the 'control' label.
     */
    private Point controlLblExtent;

    /**
     * The size of the 'x' labels.
     */
    private Point xExtent;

    /**
     * <code>true</code> if the QML component supports horizontal padding.
     */
    boolean showHorizontalPadding;

    /**
     * <code>true</code> if the QML component supports vertical padding.
     */
    boolean showVerticalPadding;

    /**
     * Create the full box model row with the given cells.
     * 
     * @param parent
     *            The parent into which the box model will be created.
     * @param cells
     *            The box model cells.
     */
    public static void create(Composite parent, Map<String, NumberTextCell> cells) {
        // The instance is not kept by the caller. The listeners added to the canvas refer to it,
        // so it stays reachable for as long as the canvas exists.
        new BoxModelRow(parent, cells);
    }

    /**
     * Create the full box model row with the given cells.
     * 
     * @param parent
     *            The parent into which the box model will be created.
     * @param cells
     *            The box model cells.
     */
    private BoxModelRow(Composite parent, Map<String, NumberTextCell> cells) {
        // Double buffering keeps the painted rectangles from flickering while the child widgets
        // are moved on resize.
        final Canvas canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
        // This colour is created here and released by the dispose listener below. The 'X' labels
        // and the control label share it so they blend into the filled control rectangle.
        contentBgClr = new Color(canvas.getDisplay(), new RGB(66, 162, 216));
        xLbl_1 = new Label(canvas, SWT.NONE);
        xLbl_1.setText("X");
        xLbl_1.setBackground(contentBgClr);
        xLbl_2 = new Label(canvas, SWT.NONE);
        xLbl_2.setText("X");
        xLbl_2.setBackground(contentBgClr);
        xLbl_3 = new Label(canvas, SWT.NONE);
        xLbl_3.setText("X");
        xLbl_3.setBackground(contentBgClr);
        // These four margin cells are required. A missing key makes get return null, and the call
        // then fails with an exception that is not caught here.
        tm = (Text)cells.get("topMargin").createEditor(canvas);
        lm = (Text)cells.get("leftMargin").createEditor(canvas);
        bm = (Text)cells.get("bottomMargin").createEditor(canvas);
        rm = (Text)cells.get("rightMargin").createEditor(canvas);
        // A missing padding key makes get return null. The resulting exception is caught, which
        // leaves the flag false, so those padding editors are neither laid out nor put in the tab
        // list.
        try {
            lp = (Text)cells.get("leftPadding").createEditor(canvas);
            rp = (Text)cells.get("rightPadding").createEditor(canvas);
            showHorizontalPadding = true;
        } catch (Exception e) {
            // ignore - no padding
        }
        try {
            tp = (Text)cells.get("topPadding").createEditor(canvas);
            bp = (Text)cells.get("bottomPadding").createEditor(canvas);
            showVerticalPadding = true;
        } catch (Exception e) {
            // ignore - no padding
        }
        // Four margin cells plus six size cells give 10. Each pair of padding cells adds two, so
        // one direction gives 12 and both give 14. Any extra or unknown key in the map fails this
        // check.
        int expectedCellCount = 10;
        if (showHorizontalPadding && showVerticalPadding) {
            expectedCellCount = 14;
        } else if (showHorizontalPadding || showVerticalPadding) {
            expectedCellCount = 12;
        }
        if (cells.size() != expectedCellCount) {
            throw new IllegalArgumentException("BoxModelRow number of cells not expected");
        }
        // The size cells are read only after the count check, so a map with the wrong number of
        // entries is rejected first.
        mw = (Text)cells.get("minWidth").createEditor(canvas);
        mh = (Text)cells.get("minHeight").createEditor(canvas);
        pw = (Text)cells.get("preferredWidth").createEditor(canvas);
        ph = (Text)cells.get("preferredHeight").createEditor(canvas);
        xw = (Text)cells.get("maxWidth").createEditor(canvas);
        xh = (Text)cells.get("maxHeight").createEditor(canvas);
        final GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
        final GC gc = new GC(canvas);
        try {
            // calculate the size of the cell widgets from the text extent
            final Point extent = gc.textExtent("Code");
            // The cell width is the width of "Code" enlarged by 30 percent. For example, an extent
            // of 28 by 15 pixels gives cells of 36 by 15.
            textSize = new Dimension((int)(extent.x * 1.3), extent.y);

            if (showHorizontalPadding || showVerticalPadding) {
                // With a text height of 15 this gives (15 + 6) * 8 + 4 = 172 pixels with padding,
                // and (15 + 6) * 6 + 4 = 130 without.
                gd.heightHint = ((textSize.height + 6) * 8) + 4; // margin and padding
            } else {
                gd.heightHint = ((textSize.height + 6) * 6) + 4; // margin and no padding
            }
            // now the special labels
            marginLblExtent = gc.textExtent("Margin");
            paddingLblExtent = gc.textExtent("Padding");
            controlLblExtent = gc.textExtent("Control");
            xExtent = gc.textExtent("X");
        } finally {
            // The GC holds a platform resource and is released even if measuring fails.
            gc.dispose();
        }
        // Spanning two columns lets the box model take the whole width of the two-column parent
        // that LabelledRow fills.
        canvas.setLayoutData(gd);
        // now we do the labels placed on the painted areas
        marginLbl = new Label(canvas, SWT.NONE);
        marginLbl.setText("Margin");
        if (showHorizontalPadding || showVerticalPadding) {
            paddingLbl = new Label(canvas, SWT.NONE);
            paddingLbl.setText("Padding");
        }
        controlLbl = new Label(canvas, SWT.NONE);
        controlLbl.setText("Control");
        controlLbl.setBackground(contentBgClr);
        // Both rectangles stay empty until the first resize, so a paint before it draws nothing
        // visible.
        borderRectangle = new Rectangle(0, 0, 0, 0);
        controlRectangle = new Rectangle(0, 0, 0, 0);
        // The tab list names only the editors that were created. The order runs margins, then
        // padding, then minimum, preferred and maximum size.
        if (showHorizontalPadding && showVerticalPadding) {
            canvas.setTabList(new Control[] { tm, lm, rm, bm, tp, lp, rp, bp, mw, mh, pw, ph, xw, xh });
        } else if (showHorizontalPadding) {
            canvas.setTabList(new Control[] { tm, lm, rm, bm, lp, rp, mw, mh, pw, ph, xw, xh });
        } else if (showVerticalPadding) {
            canvas.setTabList(new Control[] { tm, lm, rm, bm, tp, bp, mw, mh, pw, ph, xw, xh });
        } else {
            canvas.setTabList(new Control[] { tm, lm, rm, bm, mw, mh, pw, ph, xw, xh });
        }
        canvas.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                onPaint(e.gc);
            }
        });
        // We won't use automatic layout, i.e. no Layout. It's easier to do ourselves.
        canvas.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent event) {
                // clientArea is set only here, and onResize depends on it.
                clientArea = canvas.getClientArea();
                onResize();
            }
        });
        canvas.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                if (contentBgClr != null) {
                    contentBgClr.dispose();
                }
            }
        });
    }

    /**
     * Resize the cells
     */
    private void onResize() {
        // The padding border is inset from each edge by one cell and two margins, and the control
        // by two of each. For a 300 pixel wide area with 36 pixel cells, the border starts at x =
        // 42 with width 216, and the control at x = 84 with width 132. No lower bound is applied
        // to these widths on a narrow canvas.
        if (showHorizontalPadding || showVerticalPadding) {
            // margin and padding exist
            borderRectangle.x = (MARGIN * 2) + textSize.width;
            borderRectangle.y = (MARGIN * 2) + textSize.height;
            borderRectangle.width = clientArea.width - (textSize.width * 2) - (MARGIN * 4);
            borderRectangle.height = clientArea.height - (textSize.height * 2) - (MARGIN * 4);
            controlRectangle.x = (textSize.width * 2) + (MARGIN * 4);
            controlRectangle.y = (textSize.height * 2) + (MARGIN * 4);
            controlRectangle.width = clientArea.width - (textSize.width * 4) - (MARGIN * 8);
            controlRectangle.height = clientArea.height - (textSize.height * 4) - (MARGIN * 8);
        } else {
            // all we have is margin
            controlRectangle.x = (MARGIN * 2) + textSize.width;
            controlRectangle.y = (MARGIN * 2) + textSize.height;
            controlRectangle.width = clientArea.width - (textSize.width * 2) - (MARGIN * 4);
            controlRectangle.height = clientArea.height - (textSize.height * 2) - (MARGIN * 4);
        }
        // Each margin cell is centred on the edge it describes. Padding cells sit one cell further
        // in, 6 pixels past the margin cell.
        final int midX = clientArea.width / 2;
        final int midY = clientArea.height / 2;
        tm.setBounds(midX - (textSize.width / 2), MARGIN, textSize.width, textSize.height);
        lm.setBounds(MARGIN, midY - (textSize.height / 2), textSize.width, textSize.height);
        rm.setBounds(clientArea.width - textSize.width - MARGIN, midY - (textSize.height / 2), textSize.width,
                textSize.height);
        bm.setBounds(midX - (textSize.width / 2), clientArea.height - textSize.height - MARGIN, textSize.width,
                textSize.height);
        if (showVerticalPadding) {
            tp.setBounds(midX - (textSize.width / 2), MARGIN + 6 + textSize.height, textSize.width, textSize.height);
            bp.setBounds(midX - (textSize.width / 2), clientArea.height - (textSize.height * 2) - (MARGIN + 6),
                    textSize.width, textSize.height);
        }
        if (showHorizontalPadding) {
            lp.setBounds(textSize.width + MARGIN + 6, midY - (textSize.height / 2), textSize.width, textSize.height);
            rp.setBounds(clientArea.width - (textSize.width * 2) - (MARGIN + 6), midY - (textSize.height / 2),
                    textSize.width, textSize.height);
        }
        // The size cells form three rows around the centre: minimum above, preferred on the centre
        // line and maximum below. Widths go to the left of the 'X' labels and heights to the
        // right, 2 pixels clear of them.
        mw.setBounds(midX - textSize.width - xExtent.x - 2, midY - (textSize.height / 2) - textSize.height - MARGIN,
                textSize.width, textSize.height);
        mh.setBounds(midX + xExtent.x + 2, midY - (textSize.height / 2) - textSize.height - MARGIN, textSize.width,
                textSize.height);
        pw.setBounds(midX - textSize.width - xExtent.x - 2, midY - (textSize.height / 2), textSize.width,
                textSize.height);
        ph.setBounds(midX + xExtent.x + 2, midY - (textSize.height / 2), textSize.width, textSize.height);
        xw.setBounds(midX - textSize.width - xExtent.x - 2, midY + (textSize.height / 2) + MARGIN, textSize.width,
                textSize.height);
        xh.setBounds(midX + xExtent.x + 2, midY + (textSize.height / 2) + MARGIN, textSize.width, textSize.height);
        marginLbl.setBounds(MARGIN, MARGIN, marginLblExtent.x, marginLblExtent.y);
        if (showHorizontalPadding || showVerticalPadding) {
            paddingLbl.setBounds(borderRectangle.x + MARGIN + 2, borderRectangle.y + MARGIN, paddingLblExtent.x,
                    paddingLblExtent.y);
        }
        controlLbl.setBounds(controlRectangle.x + MARGIN + 2, controlRectangle.y + MARGIN, controlLblExtent.x,
                controlLblExtent.y);
        // The 'X' labels line up with the three rows of size cells.
        xLbl_1.setBounds(midX - (xExtent.x / 2), midY - (xExtent.y / 2) - xExtent.y - MARGIN, xExtent.x, xExtent.y);
        xLbl_2.setBounds(midX - (xExtent.x / 2), midY - (xExtent.y / 2), xExtent.x, xExtent.y);
        xLbl_3.setBounds(midX - (xExtent.x / 2), midY + (xExtent.y / 2) + MARGIN, xExtent.x, xExtent.y);
    }

    /**
     * Paint the box model background areas.
     * 
     * @param gc
     *            The graphics context in which to draw.
     */
    private void onPaint(final GC gc) {
        try {
            gc.setAntialias(SWT.ON);
        } catch (SWTException e) {
            // antialiasing not available
        }
        // The border is drawn only when some padding exists, since otherwise borderRectangle is
        // never laid out.
        if (showHorizontalPadding || showVerticalPadding) {
            gc.setForeground(SystemColors.GRAY);
            gc.drawRectangle(borderRectangle);
        }
        gc.setBackground(contentBgClr);
        // The corners are rounded with 10 by 10 pixel arcs.
        gc.fillRoundRectangle(controlRectangle.x, controlRectangle.y, controlRectangle.width, controlRectangle.height,
                10, 10);
    }
}
