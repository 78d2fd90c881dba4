package com.brarovia.tad.tools.qml.ui.internal.paint.selector;

import com.brarovia.tad.tools.qml.core.model.ColorHolder;
import com.brarovia.tad.tools.qml.core.model.PaintHolder;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.internal.paint.ImagePaintDefinitions;
import com.brarovia.tad.tools.qml.ui.internal.paint.Paint;
import com.brarovia.tad.tools.qml.ui.internal.pv.registry.PaintEditorPVCellInfoBuilder.EditorType;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Introduces a new dialog to choose a color or background color.
 */
public class PaintSelectorDialog extends Dialog {

    /**
     * The dialog shell.
     */
    private Shell                                  shell;

    /**
     * The user's new selection.
     */
    private Paint                                  selection;

    /**
     * Panel holding the old color and the new color for comparison.
     */
    private OldNewPanel                            oldNewPaintPanel;

    /**
     * Used to save the chosen tab at close.
     */
    private int                                    tabSelectionState;

    /**
     * Used to save the dialog location on screen at close.
     */
    private Point                                  dlgLocationState;

    /**
     * The key used in IDialogSettings storage to indicate the last chosen tab.
     */
    private String                                 DIALOG_TAB_STATE = "ColorSelectorDialog.tabState";

    /**
     * The key used in IDialogSettings storage to indicate the last chosen
     * location on screen.
     */
    private String                                 DIALOG_LOC_STATE = "ColorSelectorDialog.locationState";

    /**
     * Whether this dialog is a Color or Background dialog.
     */
    private EditorType type;

    /**
     * This can be null, or, if we are editing paints (type == EditorType.PAINT) can allow us to lookup images.
     */
    private ImagePaintDefinitions imagePaintDefs;

    /**
     * Creates the dialog with the type of the EditorType enum and the
     * appropriate text description.
     * @param parent parent shell
     * @param type enum for the type of editor
     */
    public PaintSelectorDialog(Shell parent, EditorType type, ImagePaintDefinitions imagePaintDefs) {
        // Application-modal, so the rest of the application is blocked while the dialog is open.
        super(parent, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.CLOSE);
        this.type = type;
        // Only paint editors need image paint lookups. For other types imagePaintDefs stays null.
        if(this.type == EditorType.PAINT) {
            if(imagePaintDefs == null) {
                throw new IllegalArgumentException("imagePaintDefs cannot be null");
            }
            this.imagePaintDefs = imagePaintDefs;
        }
        // Any type other than COLOR gets the background title.
        setText(type == EditorType.COLOR ? "Choose a Color" : "Choose a Background");
    }

    /**
     * CreateContents creates the widgets to fill up the dialog
     * and sets up the listeners.
     * @param shell the dialog shell
     * @param oldPaint the old paint to start the new dialog off with
     */
    private void createContents(final Shell shell, Paint oldPaint) {
        this.shell = shell;
        shell.setLayout(new GridLayout(1, false));
        // Make a tab folder for the selector tabs.
        final TabFolder tabFolder = new TabFolder(shell, SWT.NONE);
        // Tracks the tab as the user switches, so saveState stores the last one chosen.
        tabFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                tabSelectionState = tabFolder.getSelectionIndex();
            }
        });

        // 1. Predefined Tab
        TabItem predefinedTabItem = new TabItem(tabFolder, SWT.NONE);
        // Tab order fixes the indices used in tabSelectionState: 0 Predefined, 1 RGB, 2 HSB, 3
        // Image Paint. With 6 columns the 18 predefined swatches fall into a bright row, a dark
        // row and a grey row.
        PredefinedTab predefinedTab = new PredefinedTab(tabFolder, SWT.NONE, 6);
        predefinedTab.setOwner(this); // for closeOkay on doubleclick
        predefinedTabItem.setControl(predefinedTab);
        predefinedTabItem.setText(PredefinedTab.LABEL);
        predefinedTabItem.setToolTipText(PredefinedTab.TOOLTIP);

        // 2. RGB tab item
        TabItem rgbTabItem = new TabItem(tabFolder, SWT.NONE);
        RgbTab rgbTab = new RgbTab(tabFolder, SWT.NONE);
        rgbTabItem.setControl(rgbTab);
        rgbTabItem.setText(RgbTab.LABEL);
        rgbTabItem.setToolTipText(RgbTab.TOOLTIP);

        // 3. HSB tab item
        TabItem hsbTabItem = new TabItem(tabFolder, SWT.NONE);
        HsbTab hsbTab = new HsbTab(tabFolder, SWT.NONE);
        hsbTabItem.setControl(hsbTab);
        hsbTabItem.setText(HsbTab.LABEL);
        hsbTabItem.setToolTipText(HsbTab.TOOLTIP);

        // 4. Image Paint tab item if we are editing a paint
        if(type == EditorType.PAINT) {
            TabItem imagePaintTabItem = new TabItem(tabFolder, SWT.NONE);
            ImagePaintTab imagePaintTab = new ImagePaintTab(tabFolder, SWT.NONE, imagePaintDefs);
            imagePaintTab.setOwner(this); // for closeOkay on doubleclick
            imagePaintTabItem.setControl(imagePaintTab);
            imagePaintTabItem.setText(ImagePaintTab.LABEL);
            imagePaintTabItem.setToolTipText(ImagePaintTab.TOOLTIP);
        }

        // 5. OldNewPanel (panel holding the old color and the new color for comparison)
        oldNewPaintPanel = new OldNewPanel(shell, SWT.NONE, 2, 1, imagePaintDefs);
        oldNewPaintPanel.setOldPaint(oldPaint);

        //Buttons
        Composite vSpacer = new Composite(shell, SWT.NONE);
        // A 3x3 spacer that leaves a small gap between the panel and the buttons.
        GridData gd = new GridData();
        gd.heightHint = 3;
        gd.widthHint = 3;
        vSpacer.setLayoutData(gd);

        Composite btnComp = new Composite(shell, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        btnComp.setLayout(gl);
        btnComp.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false, 2, 1));

        //Add in the buttons to the dialog
        Button firstBtn = new Button(btnComp, SWT.PUSH);
        Button secondBtn = new Button(btnComp, SWT.PUSH);
        // Puts OK in the right-hand cell on macOS and in the left-hand cell elsewhere.
        Button okBtn = Platform.OS_MACOSX.equals(Platform.getOS()) ? secondBtn : firstBtn;
        Button cancelBtn = Platform.OS_MACOSX.equals(Platform.getOS()) ? firstBtn : secondBtn;

        okBtn.setText("OK");
        gd = new GridData(SWT.END, SWT.NONE, false, false);
        gd.widthHint = 76;
        okBtn.setLayoutData(gd);
        okBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                closeOkay();
            }
        });
        // Pressing Enter in the dialog activates OK.
        shell.setDefaultButton(okBtn);

        cancelBtn.setText("Cancel");
        gd = new GridData(SWT.END, SWT.NONE, false, false);
        gd.widthHint = 76;
        cancelBtn.setLayoutData(gd);
        cancelBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                closeCancel();
            }
        });

        // The window's close button cancels as Escape does. A close from closeOkay or
        // closeCancel has already set the selection and goes through.
        shell.addListener(SWT.Close, new Listener(){
            @Override
            public void handleEvent(Event e) {
                if(selection == null)
                    closeCancel();
            }} );

        //deal with esc to close
        shell.addListener(SWT.Traverse, new Listener(){
           @Override
            public void handleEvent(Event e) {
            // Escape goes through closeCancel, so the selection becomes UNDEFINED_PAINT and the
            // state is still saved.
            if(e.detail == SWT.TRAVERSE_ESCAPE)
                closeCancel();
        }} );
        // The saved tab is restored first, so the checks below can override it based on the kind
        // of the old paint.
        loadState();

        // deal with last tab selected...
        if(oldPaint.getKind() == Paint.Kind.COLOR_HOLDER) {
            ColorHolder.Kind kind = oldPaint.getColorHolder().getKind();
            // Float-array and hex colors keep HSB if that was the saved tab, and otherwise open on
            // RGB.
            if(kind == ColorHolder.Kind.FLOAT_COLOR_ARRAY || kind == ColorHolder.Kind.HEX_COLOR_STRING) {
                if(tabSelectionState != 2) {
                    tabSelectionState = 1; //not HSB if float or hex
                }
            } else {
                tabSelectionState = 0; //named colors go to predefined
            }
        } else if(oldPaint.getKind() == Paint.Kind.PAINT_HOLDER) {
            // Indirect image references open on the Image Paint tab.
            if(oldPaint.getPaintHolder().getKind() == PaintHolder.Kind.INDIRECT_REFERENCE) {
                tabSelectionState = 3; //Image Paint
            }
        } else {
            if(tabSelectionState == 3 && this.type != EditorType.PAINT) {
                tabSelectionState = 0; //go back to predefined if we have the image paint tab active and we're not dealing with a paint or NULL paintholder
            }
        }
        tabFolder.setSelection(tabSelectionState);

        // enable OK only while the selection is valid, then push the old paint to all listeners
        SelectorChangeNotifier.addListener(new SelectorChangeNotifier.SelectorChangeListener() {
            @Override
            public void selectionChanged(Object source, Paint newSelection) {
                // Guards against events that arrive after the button is disposed.
                if(!okBtn.isDisposed()) {
                    okBtn.setEnabled(newSelection.isValid(imagePaintDefs));
                }
            }
        });
        // The dialog is the source, so OldNewPanel, PredefinedTab and the OK listener all react.
        // Each of them skips only the events it sent itself.
        SelectorChangeNotifier.notifySelectionChanged(this, oldPaint);
    }

    /**
     * Opens the modal paint selector dialog and blocks until it is closed.
     *
     * @return Paint the selected paint (actually a colorholder or paintholder)
     */
    public Paint open(Paint oldPaint) {
        Shell parent = getParent();
        final Display display = parent.getDisplay();
        final Shell shell = new Shell(parent, getStyle());
        shell.setText(getText());
        createContents(shell, oldPaint);
        shell.pack();
        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Center the dialog on the parent shell
        Rectangle parentBounds = parent.getBounds();
        // Centers on the parent. For example, a 1000x800 parent at (0,0) with a 400x300 dialog
        // gives (300, 250).
        Point center = new Point(parentBounds.x + (parentBounds.width - size.x) / 2,
            parentBounds.y + (parentBounds.height - size.y) / 2);
        // If restoring the dialog position from a
        // previous opening of the dialog...
        if (dlgLocationState == null) {
            dlgLocationState = center;
        } else {
            // If the new location isn't on-screen, use centered coordinates
            Rectangle bounds = display.getBounds();
            Point lowerRight = new Point(dlgLocationState.x + size.x, dlgLocationState.y + size.y);
            // Falls back to the center only when both the top-left and the bottom-right corner lie
            // off the display.
            if (!bounds.contains(dlgLocationState) && !bounds.contains(lowerRight)) {
                dlgLocationState = center;
            }
        }

        shell.setLocation(dlgLocationState);
        shell.open();
        // Runs the event loop until the shell closes, sleeping while there is nothing to dispatch.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // closeOkay and closeCancel set selection; the window's close button goes through
        // closeCancel.
        return selection;
    }

    /**
     * Exit the dialog with the currently selected paint as the chosen color.
     */
    public void closeOkay(){
        selection = oldNewPaintPanel.getNewPaint();
        // The notifier is static, so its listeners are cleared here. Otherwise they would keep
        // receiving events from the next dialog.
        SelectorChangeNotifier.clearListeners();
        // Guards against a second close after the shell is already gone.
        if(!shell.isDisposed()) {
            saveState();
            shell.close();
        }
    }

    /**
     * Exit the dialog without any specified value for the chosen color.
     */
    private void closeCancel() {
        // Cancel reports UNDEFINED_PAINT rather than the old paint.
        selection = Paint.UNDEFINED_PAINT;
        SelectorChangeNotifier.clearListeners();
        if(!shell.isDisposed()) {
            saveState();
            shell.close();
        }
    }

    /**
     * Loads the last dialog location and tab chosen.
     */
    protected void loadState() {
        // Retrieve dialog's state from IDialogSettings in Plugin
        try {
            IDialogSettings settings = QMLUIPlugin.getDefault().getDialogSettings();
            tabSelectionState = settings.getInt(DIALOG_TAB_STATE);
            Integer dlgLocationStateInt = settings.getInt(DIALOG_LOC_STATE);
            if (dlgLocationStateInt != null) {
                // Unpacks the location stored by saveState: the high 16 bits hold x and the low 16
                // bits hold y, both signed.
                dlgLocationState = new Point(dlgLocationStateInt >> 16, (short) (dlgLocationStateInt & 0xFFFF));
            }
        } catch (NumberFormatException e) {
            tabSelectionState = 0; // where 0 = Predefined
            dlgLocationState = null;
        }
    }

    /**
     * Saves the dialog location and tab chosen into the IDialogSettings in the Plugin.
     */
    protected void saveState() {
        // Save dialog's state to IDialogSettings in Plugin
        IDialogSettings settings = QMLUIPlugin.getDefault().getDialogSettings();
        settings.put(DIALOG_TAB_STATE, tabSelectionState);
        // Captured at close, so the next open in this session starts from the same place.
        dlgLocationState = shell.getLocation();
        // Packs x into the high 16 bits and y into the low 16 bits. For example, (100, 50) becomes
        // 100 << 16 | 50 = 6553650, which loadState splits back into 100 and 50. y is masked to its
        // 16 bits so that a negative y leaves x alone.
        settings.put(DIALOG_LOC_STATE, (dlgLocationState.x << 16) | (dlgLocationState.y & 0xFFFF));
    }
}
