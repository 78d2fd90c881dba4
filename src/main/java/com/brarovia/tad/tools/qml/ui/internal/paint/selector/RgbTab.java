/*
 * Builds the RGB page of the paint selector: one row per channel (alpha, red, green, blue), each
 * with a right-aligned label, a gradient slider and a 0–255 spinner, laid out in a three-column
 * grid. The tab keeps the current color in a single RGBA field. A slider drag or a spinner edit
 * updates that field and broadcasts a new Paint through the static SelectorChangeNotifier. Because
 * the tab registers itself there, the broadcast comes back into selectionChanged, which pushes the
 * color into every slider and into every spinner except the one that started the change. The
 * suppressTabItemEvents flag stops those programmatic spinner updates from broadcasting again.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint.selector;

import static com.brarovia.tad.tools.qml.ui.internal.paint.selector.SelectorChangeNotifier.notifySelectionChanged;

import com.brarovia.tad.tools.qml.ui.internal.paint.ColorUtil;
import com.brarovia.tad.tools.qml.ui.internal.paint.Paint;
import com.brarovia.tad.tools.qml.ui.internal.paint.RGBA;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.SelectorChangeNotifier.SelectorChangeListener;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider.AlphaSlider;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider.BlueSlider;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider.ColorSlider;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider.ColorSlider.ColorSliderListener;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider.GreenSlider;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider.RedSlider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * 
 * Entry for RGB Tab item of the QML Paint selector
 */
class RgbTab extends Composite
                    implements SelectorChangeListener, ColorSliderListener {

    static final String LABEL = "&RGB"; //$NON-NLS-1$
    static final String TOOLTIP = "Red, Blue, Green"; //$NON-NLS-1$

    /**
     * Working color that all handlers read and write; every channel starts at zero until the first
     * selectionChanged replaces it.
     */
    private RGBA rgba = new RGBA(0x0, 0x0, 0x0, 0x0);
    private ColorSlider rSlider, gSlider, bSlider, aSlider;
    private Spinner rSpinner, gSpinner, bSpinner, aSpinner;
    /**
     * True only while selectionChanged writes values into the controls; the spinner modify
     * listeners and sliderValueChanged check it and do nothing while it is set.
     */
    private boolean suppressTabItemEvents;
    private final int labelWidthHint;

    RgbTab(Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout(3, false));

        // size all labels to fit the widest label text used by the selector tabs
        GC gc = new GC(parent);
        labelWidthHint = gc.textExtent("Brightness").x + 1; //$NON-NLS-1$
        gc.dispose();

        createLabel(this, "Alpha"); //$NON-NLS-1$
        aSlider = new AlphaSlider(this, SWT.NONE);
        aSlider.setListener(this);
        aSpinner = createSpinner(this);
        // Each spinner handler copies its value into the matching channel of rgba and broadcasts
        // with the spinner itself as source, so selectionChanged leaves that spinner's text alone
        // while the user is editing it.
        aSpinner.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (!suppressTabItemEvents) {
                    rgba.alpha = aSpinner.getSelection();
                    notifySelectionChanged(aSpinner, new Paint(ColorUtil.rgbaToColorHolder(rgba)));
                }
            }
        });

        createLabel(this, "Red"); //$NON-NLS-1$
        rSlider = new RedSlider(this, SWT.NONE);
        rSlider.setListener(this);
        rSpinner = createSpinner(this);
        rSpinner.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (!suppressTabItemEvents) {
                    rgba.red = rSpinner.getSelection();
                    notifySelectionChanged(rSpinner, new Paint(ColorUtil.rgbaToColorHolder(rgba)));
                }
            }
        });

        createLabel(this, "Green"); //$NON-NLS-1$
        gSlider = new GreenSlider(this, SWT.NONE);
        gSlider.setListener(this);
        gSpinner = createSpinner(this);
        gSpinner.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (!suppressTabItemEvents) {
                    rgba.green = gSpinner.getSelection();
                    notifySelectionChanged(gSpinner, new Paint(ColorUtil.rgbaToColorHolder(rgba)));
                }
            }
        });

        createLabel(this, "Blue"); //$NON-NLS-1$
        bSlider = new BlueSlider(this, SWT.NONE);
        bSlider.setListener(this);
        bSpinner = createSpinner(this);
        bSpinner.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (!suppressTabItemEvents) {
                    rgba.blue = bSpinner.getSelection();
                    notifySelectionChanged(bSpinner, new Paint(ColorUtil.rgbaToColorHolder(rgba)));
                }
            }
        });

        // Must run after the spinners exist, because each slider's height hint is taken from the
        // red spinner's preferred height.
        setSliderLayoutData(rSlider);
        setSliderLayoutData(gSlider);
        setSliderLayoutData(bSlider);
        setSliderLayoutData(aSlider);

        // Registering here means the tab also receives its own broadcasts, which is how its
        // sliders follow spinner edits and its spinners follow slider drags.
        SelectorChangeNotifier.addListener(this);
    }

    private void createLabel(Composite parent, String name) {
        final Label lbl = new Label(parent, SWT.NONE);
        lbl.setText(name);
        // Labels sit at the right edge of a fixed-width cell, so every slider starts at the same x
        // position.
        GridData gd = new GridData(SWT.END, SWT.CENTER, false, false);
        gd.widthHint = labelWidthHint;
        lbl.setLayoutData(gd);
        lbl.setAlignment(SWT.RIGHT);
    }

    private void setSliderLayoutData(ColorSlider slider) {
        GridData gd = new GridData(SWT.FILL,
                                   SWT.CENTER,
                                   true, false);
        // Matching the spinner's preferred height keeps each slider as tall as the spinner beside
        // it in its row.
        gd.heightHint = rSpinner.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        slider.setLayoutData(gd);
    }

    private  static final int SPINNER_MIN = 0;
    private  static final int SPINNER_MAX = 255;

    private Spinner createSpinner(Composite parent) {
        Spinner spinner = new Spinner(parent, SWT.BORDER);
        spinner.setLayoutData(new GridData(SWT.NONE,
                                           SWT.CENTER, false, false));
        spinner.setMinimum(SPINNER_MIN);
        spinner.setMaximum(SPINNER_MAX);
        // Spinners show 255 until the first selectionChanged sets them from the color.
        spinner.setSelection(SPINNER_MAX);
        spinner.setIncrement(1);
        // Page Up and Page Down move the value by 32, e.g. from 200 to 232.
        spinner.setPageIncrement(32);

        return spinner;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // When both hints are positive, the caller's size is returned unchanged.
        if (wHint > 0 && hHint > 0) return new Point(wHint, hHint);
        GridLayout layout = (GridLayout) getLayout();
        int verticalSpacing = layout.verticalSpacing;
        // Otherwise the width is a fixed 100 and the height is four spinner rows plus five
        // vertical gaps, e.g. a spinner height of 24 and the default spacing of 5 give 4 * 24 + 5
        // * 5 = 121.
        return new Point(100, rSpinner.computeSize(SWT.DEFAULT, SWT.DEFAULT).y * 4 + verticalSpacing * 5);
    }

    @Override
    public void selectionChanged(Object source, Paint newSelection) {
        // The static notifier can still call this listener after the widget is gone, and touching
        // disposed sliders or spinners would throw.
        if (isDisposed()) return;
        // Any selection that is not a valid color holder resets the tab to opaque white, with 255
        // in every channel.
        rgba = new RGBA(0xFF, 0xFF, 0xFF, 0xFF);
        if (newSelection.isValid(null)) {
            if (newSelection.isColorHolder()) {
                rgba = ColorUtil.colorHolderToRgba(newSelection.getColorHolder());
            }
        }
        try {
            // keep the spinner listeners from re-broadcasting the values set here
            suppressTabItemEvents = true;
            // Sliders only repaint here and never call sliderValueChanged, so they need no source
            // check.
            rSlider.setRGBA(rgba);
            gSlider.setRGBA(rgba);
            bSlider.setRGBA(rgba);
            aSlider.setRGBA(rgba);
            // The source spinner is skipped so the user's own edit is not overwritten; when the
            // source is this tab or anything else, all four spinners are set.
            if (source != rSpinner) rSpinner.setSelection(rgba.red);
            if (source != gSpinner) gSpinner.setSelection(rgba.green);
            if (source != bSpinner) bSpinner.setSelection(rgba.blue);
            if (source != aSpinner) aSpinner.setSelection(rgba.alpha);
        }
        finally {
            // Reset in finally so that an exception from a control cannot leave the tab ignoring
            // all later user input.
            suppressTabItemEvents = false;
        }
    }

    @Override
    public void sliderValueChanged(ColorSlider source, int newValue) {
        // A source that matches none of the four sliders leaves rgba unchanged but still
        // broadcasts it.
        if (!suppressTabItemEvents) {
            if (source == rSlider) {
                rgba.red = newValue;
            }
            else if (source == gSlider) {
                rgba.green = newValue;
            }
            else if (source == bSlider) {
                rgba.blue = newValue;
            }
            else if (source == aSlider) {
                rgba.alpha = newValue;
            }
            // Broadcasts with the tab as source, so the echo in selectionChanged updates all four
            // spinners.
            notifySelectionChanged(this, new Paint(ColorUtil.rgbaToColorHolder(rgba)));
        }
    }
}
