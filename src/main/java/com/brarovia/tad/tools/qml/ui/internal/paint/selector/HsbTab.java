/*
 * A tab with alpha, hue, saturation and brightness rows, each made of a label, a slider and a
 * spinner, all kept in step through one HSBA value and the static SelectorChangeNotifier. Editing
 * a spinner or moving a slider updates the matching HSBA field and broadcasts a new Paint. Every
 * registered listener, this tab included, receives that Paint in selectionChanged, which rebuilds
 * hsba from it and pushes the values into all sliders and into every spinner except the source.
 * suppressTabItemEvents is set during that push, so the modify events it triggers do not broadcast
 * again.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint.selector;

import com.brarovia.tad.tools.qml.ui.internal.paint.ColorUtil;
import com.brarovia.tad.tools.qml.ui.internal.paint.HSBA;
import com.brarovia.tad.tools.qml.ui.internal.paint.Paint;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider.AlphaSlider;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider.BrightnessSlider;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider.ColorSlider;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider.HueSlider;
import com.brarovia.tad.tools.qml.ui.internal.paint.selector.slider.SaturationSlider;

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
 * The tab for specifying a solid HSB color. 
 * 
 * <p>Notifies, and is notified of, selection change events through
 * {@link SelectorChangeNotifier}.
 */
class HsbTab extends Composite implements SelectorChangeNotifier.SelectorChangeListener, ColorSlider.ColorSliderListener {
    
    static final String LABEL = "&HSB";
    static final String TOOLTIP = "Hue, Saturation, Brightness";

    /**
     * As used here, hue runs from 0 to 360, saturation and brightness from 0 to 1, and alpha from
     * 0 to 255.
     */
    private HSBA hsba = new HSBA(0, 0, 0, 0);

    private ColorSlider hSlider;
    private ColorSlider sSlider;
    private ColorSlider bSlider;
    private ColorSlider aSlider;

    private Spinner hSpinner;
    private Spinner sSpinner;
    private Spinner bSpinner;
    private Spinner aSpinner;

    /**
     * True only while selectionChanged writes into the widgets, so listeners skip re-broadcasting
     * changes this tab made itself.
     */
    private boolean suppressTabItemEvents;
    /**
     * Every label gets the width of the widest caption, so the slider column starts at the same x
     * in all rows.
     */
    private final int labelWidthHint;

    // hue is on a scale of 0 - 360, sliders and spinners on 0 - 255
    private static final float RATIO_360_DIV_255 = 360.0F / 255.0F;
    /**
     * Conversions round-trip with a small loss: hue 180 becomes round(127.5) = 128 on the spinner,
     * and 128 converts back to about 180.7.
     */
    private static final float RATIO_255_DIV_360 = 255.0F / 360.0F;
    
    private static final int SPINNER_MIN = 0;
    private static final int SPINNER_MAX = 255;

    HsbTab(Composite parent, int style) {
        super(parent, style);
        // setup main container
        setLayout(new GridLayout(3, false));

        GC gc = new GC(parent);
        labelWidthHint = gc.textExtent("Brightness").x + 1;
        gc.dispose();
        
        // Alpha row
        createLabel(this, "Alpha");

        // With three grid columns, each row is built in the order label, slider, spinner.
        aSlider = new AlphaSlider(this, SWT.NONE);
        aSlider.setListener(this);

        aSpinner = createSpinner(this);
        aSpinner.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (!suppressTabItemEvents) {
                    // Alpha is stored exactly as the spinner shows it, with no scaling.
                    hsba.alpha = aSpinner.getSelection();
                    SelectorChangeNotifier.notifySelectionChanged(aSpinner, new Paint(ColorUtil.hsbaToColorHolder(hsba)));
                }
            }
        });

        // Hue row
        createLabel(this, "Hue");

        hSlider = new HueSlider(this, SWT.NONE);
        hSlider.setListener(this);

        hSpinner = createSpinner(this);
        hSpinner.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (!suppressTabItemEvents) {
                    // Scales the spinner's 0–255 value up to degrees, so a spinner value of 255
                    // gives hue 360.
                    hsba.hue = hSpinner.getSelection() * RATIO_360_DIV_255;
                    SelectorChangeNotifier.notifySelectionChanged(hSpinner, new Paint(ColorUtil.hsbaToColorHolder(hsba)));
                }
            }
        });

        // Saturation row
        createLabel(this, "Saturation");
        
        sSlider = new SaturationSlider(this, SWT.NONE);
        sSlider.setListener(this);

        sSpinner = createSpinner(this);
        sSpinner.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (!suppressTabItemEvents) {
                    hsba.saturation = sSpinner.getSelection() / 255.0F;
                    SelectorChangeNotifier.notifySelectionChanged(sSpinner, new Paint(ColorUtil.hsbaToColorHolder(hsba)));
                }
            }
        });

        // Brightness row
        createLabel(this, "Brightness");
        
        bSlider = new BrightnessSlider(this, SWT.NONE);
        bSlider.setListener(this);

        bSpinner = createSpinner(this);
        bSpinner.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (!suppressTabItemEvents) {
                    hsba.brightness = bSpinner.getSelection() / 255.0F;
                    SelectorChangeNotifier.notifySelectionChanged(bSpinner, new Paint(ColorUtil.hsbaToColorHolder(hsba)));
                }
            }
        });

        // These calls must come after every spinner exists, because each one sizes a slider from
        // hSpinner's height.
        setSliderLayoutData(hSlider);
        setSliderLayoutData(sSlider);
        setSliderLayoutData(bSlider);
        setSliderLayoutData(aSlider);

        // Registering last ensures that any notification reaching selectionChanged finds every
        // slider and spinner already created.
        SelectorChangeNotifier.addListener(this);
    }

    private void createLabel(Composite parent, String name) {
        Label lbl = new Label(parent, SWT.NONE);
        lbl.setText(name);

        GridData gd = new GridData(SWT.END, SWT.CENTER, false, false);
        gd.widthHint = labelWidthHint; // width of "Brightness"
        lbl.setLayoutData(gd);
        lbl.setAlignment(SWT.RIGHT);
    }

    private void setSliderLayoutData(ColorSlider slider) {
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);

        // set the slider height to match that of the spinners'
        gd.heightHint = hSpinner.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;

        slider.setLayoutData(gd);
    }

    private Spinner createSpinner(Composite parent) {
        Spinner spinner = new Spinner(parent, SWT.BORDER);
        spinner.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));

        spinner.setMinimum(SPINNER_MIN);
        spinner.setMaximum(SPINNER_MAX);
        spinner.setSelection(SPINNER_MAX); // will be overwritten but let's set this to max as default
        spinner.setIncrement(1);
        // A page step of 32 crosses the 0–255 range in eight steps.
        spinner.setPageIncrement(32);

        return spinner;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // use the given hints only when both are set, otherwise a fixed size
        if (wHint > 0 && hHint > 0)
            return new Point(wHint, hHint);

        // Without both hints this reports a width of 100 and a height of 0.
        return new Point(100, 0);
    }

    @Override
    public void selectionChanged(Object source, Paint newSelection) {
        if (isDisposed()) {
            return;
        }

        // This is the fallback when the paint is invalid or not a color: hue 0 with full
        // saturation, brightness and alpha, which is opaque pure red.
        hsba = new HSBA(0.0F, 1.0F, 1.0F, 255);
        if (newSelection.isValid(null) && newSelection.isColorHolder()) {
            hsba = ColorUtil.colorHolderToHsba(newSelection.getColorHolder());
        }

        try {
            suppressTabItemEvents = true;

            // The sliders are refreshed even when one of them started the change, because a slider
            // event's source is this tab, not the slider.
            hSlider.setHSBA(hsba);
            sSlider.setHSBA(hsba);
            bSlider.setHSBA(hsba);
            aSlider.setHSBA(hsba);

            // The spinner being edited is left alone so that typing in it is not overwritten by
            // the rounded round-trip value.
            if (source != hSpinner) {
                hSpinner.setSelection(Math.round(hsba.hue * RATIO_255_DIV_360));
            }

            if (source != sSpinner) {
                sSpinner.setSelection(Math.round(hsba.saturation * 255.0F));
            }

            if (source != bSpinner) {
                bSpinner.setSelection(Math.round(hsba.brightness * 255.0F));
            }

            if (source != aSpinner) {
                aSpinner.setSelection(hsba.alpha);
            }
        } finally {
            // The finally block clears the flag even if a setter throws, so later user edits are
            // not silently ignored.
            suppressTabItemEvents = false;
        }
    }

    @Override
    public void sliderValueChanged(ColorSlider source, int newValue) {
        // The slider's 0–255 value is scaled the same way as the spinner's. The broadcast names
        // this tab as its source, so selectionChanged then updates all four spinners.
        if (!suppressTabItemEvents) {
            if (source == hSlider) {
                hsba.hue = newValue * RATIO_360_DIV_255;
            } else if (source == sSlider) {
                hsba.saturation = newValue / 255.0F;
            } else if (source == bSlider) {
                hsba.brightness = newValue / 255.0F;
            } else if (source == aSlider) {
                hsba.alpha = newValue;
            }

            // notify others of the change
            SelectorChangeNotifier.notifySelectionChanged(this, new Paint(ColorUtil.hsbaToColorHolder(hsba)));
        }
    }
}
