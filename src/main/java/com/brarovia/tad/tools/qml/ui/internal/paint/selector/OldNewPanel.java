package com.brarovia.tad.tools.qml.ui.internal.paint.selector;

import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.ui.internal.paint.ColoredText;
import com.brarovia.tad.tools.qml.ui.internal.paint.ImagePaintDefinitions;
import com.brarovia.tad.tools.qml.ui.internal.paint.Paint;
import com.brarovia.tad.tools.qml.ui.internal.paint.PaintSwatch;
import com.brarovia.tad.tools.qml.ui.internal.paint.Swatch;
import com.brarovia.tad.tools.qml.ui.internal.paint.SystemColors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows the paint the dialog was opened with next to the current selection. It listens on the
 * static SelectorChangeNotifier, so a selection made in any tab reaches it.
 */
class OldNewPanel extends Composite implements SelectorChangeNotifier.SelectorChangeListener {
    /**
     * Swatch holding the "old" color, i.e., the color of the paint in the
     * calling cell.
     */
    private final PaintSwatch    oldSwatch;

    /**
     * Swatch holding the "new" color, i.e., the color of the paint currently
     * selected in this dialog.
     */
    private final PaintSwatch    newSwatch;

    /**
     * Text field holding the text form of the "old" color, i.e., the color of
     * the paint in the calling cell.
     */
    private final ColoredText    oldText;

    /**
     * Text field holding the text form of the "new" color, i.e., the color of
     * the paint currently selected in this dialog.
     */
    private final ColoredText    newText;

    /**
     * The swatch height used for both the "new" and "old" PaintSwatches in this
     * dialog.
     */
    private static final int     SWATCH_HEIGHT = 30;

    /**
     * Used to look up Image Paints when validating paints and in the "new"
     * text field.
     */
    private final ImagePaintDefinitions imagePaintDefs;

    /**
     * Constructor.
     * 
     * @param parent
     * @param style
     * @param horizontalSpan
     *            Horizontal span for the OldNewPanel in its parent.
     * @param verticalSpan
     *            Vertical span for the OldNewPanel in its parent.
     */
    OldNewPanel(Composite parent, int style, int horizontalSpan, int verticalSpan, ImagePaintDefinitions imagePaintDefs) {
        super(parent, style);
        this.imagePaintDefs = imagePaintDefs;
        // Two equal-width columns put the old and new groups side by side at the same width.
        setLayout(SWTUtil.createGridLayoutNoMargin(2, true));
        GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        gd.horizontalSpan = horizontalSpan;
        setLayoutData(gd);

        // OLD COLOR swatch/text
        Composite oldClrComp = new Composite(this, SWT.NONE);
        oldClrComp.setLayout(SWTUtil.createGridLayoutNoMargin(2, false));
        oldClrComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        oldSwatch = new PaintSwatch(oldClrComp, SWT.NONE, Paint.UNDEFINED_PAINT);
        // Spans both columns of the inner grid, so the swatch sits above its label and text field.
        gd = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
        gd.heightHint = SWATCH_HEIGHT;
        oldSwatch.setLayoutData(gd);
        // Clicking the old swatch broadcasts the old paint, which resets the new selection. The
        // source is the swatch rather than this panel, so this panel updates itself too.
        oldSwatch.setListener(new Swatch.SwatchAdapter() {
            @Override
            public void swatchClicked(Swatch source) {
                SelectorChangeNotifier.notifySelectionChanged(oldSwatch, oldSwatch.getPaint());
            }
        });
        new Label(oldClrComp, SWT.NONE).setText("Old");
        oldText = new ColoredText(oldClrComp, SWT.BORDER, true);
        oldText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        // Read-only, with an arrow cursor and no caret, so the field does not invite editing.
        oldText.setEditable(false);
        oldText.setBackground(SystemColors.WHITE);
        oldText.setCursor(SWTUtil.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
        oldText.setCaret(null);

        // NEW COLOR swatch/text
        Composite newClrComp = new Composite(this, SWT.NONE);
        newClrComp.setLayout(SWTUtil.createGridLayoutNoMargin(2, false));
        newClrComp.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        newSwatch = new PaintSwatch(newClrComp, SWT.NONE, Paint.UNDEFINED_PAINT);
        gd = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
        gd.heightHint = SWATCH_HEIGHT;
        newSwatch.setLayoutData(gd);
        new Label(newClrComp, SWT.NONE).setText("New");
        newText = new ColoredText(newClrComp, SWT.BORDER, true);
        newText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        newText.setTextLimit(1000);
        // The new text field gets the initial keyboard focus.
        newText.setFocus();
        // Lets text typed here resolve image paints against the same definitions the validity
        // checks use.
        newText.setImagePaintDefinitions(imagePaintDefs);

        // Tied to the parent's disposal, so both swatches go when the dialog shell is disposed.
        parent.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent event) {
                oldSwatch.dispose();
                newSwatch.dispose();
            }
        });

        SelectorChangeNotifier.addListener(this);
    }

    /**
     * Called to set the PV's paint at opening time.
     * 
     * @param paint
     */
    void setOldPaint(Paint paint) {
        // An invalid paint is never shown in the swatch. The swatch gets UNDEFINED_PAINT while the
        // text field still shows the paint's string form.
        boolean isPaintValid = paint.isValid(imagePaintDefs);
        oldSwatch.setPaint(isPaintValid ? paint : Paint.UNDEFINED_PAINT);
        if (isPaintValid) {
            oldText.setTextFromPaint(paint);
        } else {
            // the swatch is and has already been populated with "UNDEFINED",
            // but ALSO we put the string representation of
            // the paint in the "oldText" field.
            if (!paint.isValid(imagePaintDefs)) {
                // Paint holders show their indirect reference string, other defined paints their
                // short string, and undefined paints an empty field.
                if (paint.isPaintHolder()) {
                    oldText.setText(paint.getPaintHolder().getIndirectReferenceString());
                } else if (paint.isDefined()) {
                    oldText.setText(paint.toShortString());
                } else {
                    oldText.setText("");
                }
            }
        }
    }

    /**
     * Called when the dialog is closed with OK to get the new selected paint.
     * 
     * @return the paint shown in the "new" swatch
     */
    Paint getNewPaint() {
        // Holds UNDEFINED_PAINT whenever the last selection broadcast was not valid.
        return newSwatch.getPaint();
    }

    // SelectorChangeListener method

    @Override
    public void selectionChanged(Object source, Paint newSelection) {
        // Events sent by this panel itself are ignored, and nothing is touched once the panel is
        // disposed.
        if (source != this && !isDisposed()) {
            boolean isPaintValid = newSelection.isValid(imagePaintDefs);
            if (!newSwatch.isDisposed()) {
                newSwatch.setPaint(isPaintValid ? newSelection : Paint.UNDEFINED_PAINT);
            }
            // don't update the text being edited
            if (source != newText) {
                if (isPaintValid) {
                    // hack - we have to refresh the text edit widget,
                    // and we have to go back to the end of the line,
                    // or updating the text messes up the caret.
                    if (!newText.isDisposed()) {
                        newText.setTextFromPaint(newSelection);
                        newText.setSelection(newText.getCharCount());
                    }
                } else {
                    // a non-valid newSelection falls back to the text of the old paint.
                    if (!newText.isDisposed()) {
                        // An invalid selection from elsewhere resets the new text to the old text
                        // rather than leaving stale text.
                        newText.setText(oldText.getText());
                    }
                }
            }
            // update the tooltip on the old swatch (for now)
            if (!oldSwatch.isDisposed()) {
                // The tooltip offers "Reset" only while the two swatches differ. Clicking the old
                // swatch then restores the old paint.
                oldSwatch.setToolTipText(newSwatch.equals(oldSwatch) ? "" : "Reset");
            }
        }
    }
}
