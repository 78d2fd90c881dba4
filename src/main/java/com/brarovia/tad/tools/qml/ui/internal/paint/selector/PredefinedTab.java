/*
 * Builds a grid of 18 clickable swatches, one per predefined color kind, and keeps their highlight
 * in step with the other tabs through the static SelectorChangeNotifier. A click clears every
 * highlight, selects the clicked swatch and broadcasts a new color-holder paint with this tab as
 * the source. A double-click does the same and then calls the owner's closeOkay. Broadcasts from
 * other sources highlight the matching swatch. The SWT colors made for swatch backgrounds are kept
 * in a list and disposed when the parent is disposed.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint.selector;

import com.brarovia.tad.tools.qml.core.model.ColorHolder;
import com.brarovia.tad.tools.qml.ui.internal.paint.Paint;
import com.brarovia.tad.tools.qml.ui.internal.paint.PaintSwatch;
import com.brarovia.tad.tools.qml.ui.internal.paint.Swatch;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Tab of the QML Color Selection Dialog that allows the user to select
 * predefined color constants, i.e., colors defined in
 * com.brarovia.tad.tools.qml.core.model.ColorHolder.ColorKind.
 */
class PredefinedTab extends Composite implements SelectorChangeNotifier.SelectorChangeListener {
    static final String LABEL = "&Predefined";
    static final String TOOLTIP = "Predefined Color Constants";

    /**
     * Row height used by computeSize, multiplied by the number of rows.
     */
    static final int SWATCH_HEIGHT = 30;

    /**
     * Backgrounds allocated in swatches(), owned by this tab. Transparent gets no color, so the
     * list holds at most 17 entries.
     */
    final List<Color> colorsToDispose = new ArrayList<Color>(18);

    /**
     * Set through setOwner and used only on double-click, so a double-click before setOwner throws
     * a NullPointerException.
     */
    private PaintSelectorDialog owner;

    private final int numColumns;
    /**
     * Swatches in creation order, walked by clearAllSelections and selectionChanged to set the
     * highlight.
     */
    private final List<PaintSwatch> swatches = new ArrayList<PaintSwatch>();

    PredefinedTab(Composite parent, int style, int numColumns) {
        super(parent, style);
        this.numColumns = numColumns;
        setLayout(new GridLayout(numColumns, false));
        ColorHolder.ColorKind R = ColorHolder.ColorKind.Red,  DR = ColorHolder.ColorKind.DarkRed;
        ColorHolder.ColorKind Y = ColorHolder.ColorKind.Yellow,  DY = ColorHolder.ColorKind.DarkYellow;
        ColorHolder.ColorKind G = ColorHolder.ColorKind.Green,  DG = ColorHolder.ColorKind.DarkGreen;
        ColorHolder.ColorKind C = ColorHolder.ColorKind.Cyan,  DC = ColorHolder.ColorKind.DarkCyan;
        ColorHolder.ColorKind B = ColorHolder.ColorKind.Blue,  DB = ColorHolder.ColorKind.DarkBlue;
        ColorHolder.ColorKind M = ColorHolder.ColorKind.Magenta,  DM = ColorHolder.ColorKind.DarkMagenta;
        ColorHolder.ColorKind W = ColorHolder.ColorKind.White,  L = ColorHolder.ColorKind.LightGray;
        ColorHolder.ColorKind A = ColorHolder.ColorKind.Gray,  D = ColorHolder.ColorKind.DarkGray;
        ColorHolder.ColorKind K = ColorHolder.ColorKind.Black,  T = ColorHolder.ColorKind.Transparent;
        // GridLayout fills row by row, so the order of the kinds decides where each color sits.
        // Column counts other than the listed ones throw.
        switch(numColumns) {
            case 1:
            case 6:
            case 18:
                // bright colors, then dark colors, then greys
                swatches(R, Y, G, C, B, M, DR, DY, DG, DC, DB, DM, W, L, A, D, K, T);
                break;
            // same as default, but transposed to go down columns first
            case 2:
                swatches(R, DR, Y, DY, G, DG, C, DC, B, DB, M, DM, W, L, A, D, K, T);
                break;
            // With three columns the rows read R G B, then C Y M, then the dark forms of those
            // colors in the same order, then the greys.
            case 3:
                swatches(R, G, B, C, Y, M, DR, DG, DB, DC, DY, DM, W, L, A, D, K, T);
                break;
            // same as default, but greys split between the two rows
            case 9:
                swatches(R, Y, G, C, B, M, W, A, K, DR, DY, DG, DC, DB, DM, L, D, T);
                break;
            default:
                throw new IllegalArgumentException("Number of columns must be evenly divisible into 18");
        }
        // Registered on the parent, not on this tab, so the colors are freed when the tab folder
        // is disposed. The isDisposed check skips any color that is already disposed.
        parent.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent event) {
                for(Color color : colorsToDispose) {
                    if (!color.isDisposed()) {
                        color.dispose();
                    }
                }
            }
        });
        // The notifier is static; the dialog's closeOkay and closeCancel clear its listeners.
        SelectorChangeNotifier.addListener(this);
    }

    private void swatches(ColorHolder.ColorKind... colorKind) {
        for(final ColorHolder.ColorKind ck : colorKind) {
            final PaintSwatch swatch = new PaintSwatch(this, SWT.NONE, new Paint(new ColorHolder( ck) ));
            // Transparent has no RGB to paint, so its swatch keeps the default background.
            if (ck != ColorHolder.ColorKind.Transparent) {
                // With a null device, SWT uses the current default display. Each color is added to
                // colorsToDispose.
                Color color = new Color(null, ck.toRGB());
                colorsToDispose.add(color);
                swatch.setBackground(color);
            }
            swatch.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            swatch.setToolTipText(ck.name());
            swatch.setListener(new Swatch.SwatchAdapter() {
                @Override
                public void swatchClicked(Swatch source) {
                    clearAllSelections();
                    swatch.setSelected(true);
                    // Passing this tab as the source makes its own selectionChanged ignore the
                    // event, so the highlight just set stays.
                    SelectorChangeNotifier.notifySelectionChanged(PredefinedTab.this, new Paint(new ColorHolder(ck)));
                }

                @Override
                public void swatchDoubleClicked(Swatch source) {
                    clearAllSelections();
                    swatch.setSelected(true);
                    SelectorChangeNotifier.notifySelectionChanged(PredefinedTab.this, new Paint(new ColorHolder(ck)));
                    // The broadcast must come first, because closeOkay reads the new paint from
                    // OldNewPanel's swatch, which the broadcast has just updated.
                    owner.closeOkay();
                }
            });
            swatches.add(swatch);
        }
    }

    private void clearAllSelections() {
        for(Swatch swatch : swatches) {
            swatch.setSelected(false);
        }
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Honors explicit hints. Otherwise it requests 60 pixels per column by SWATCH_HEIGHT per
        // row of the 18 swatches, for example 360 x 90 for six columns.
        if (wHint > 0 && hHint > 0) {
            return new Point(wHint, hHint);
        }
        return new Point(numColumns * 60, SWATCH_HEIGHT * (18 / numColumns));
    }

    void setOwner(PaintSelectorDialog dialog) {
        this.owner = dialog;
    }

     // SelectorChangeListener method

    @Override
    public void selectionChanged(Object source, Paint newSelection) {
        // Also returns once this tab is disposed, because the static notifier can still hold it as
        // a listener.
        if(source == this || isDisposed()) return;
        ColorHolder ch = newSelection.getColorHolder();

        // A null color holder, or one of any kind other than COLOR, leaves no swatch highlighted.
        if(ch == null || ch.getKind() != ColorHolder.Kind.COLOR) {
            clearAllSelections();
        } else {
            for(PaintSwatch swatch : swatches) {
                // Each swatch is highlighted only if its paint equals the broadcast selection.
                swatch.setSelected(swatch.getPaint().equals(newSelection));
            }
        }
    }
}
