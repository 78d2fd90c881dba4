/*
 * Static helpers shared by the views. They build margin-free grid and row layouts and a shaded
 * category header whose colour is freed together with its composite. They also find the open text
 * editor bound to a model context and select a range in it.
 */
package com.brarovia.tad.tools.qml.core.util;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;

import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Layouts, colours and editor helpers for the views.
 */
public final class SWTUtil {

    /** The workbench display, from any thread. */
    public static Display getDisplay() {
        // Uses the workbench's display while the workbench runs, and otherwise SWT's default
        // display, which Display.getDefault creates when none exists yet.
        if (PlatformUI.isWorkbenchRunning())
            return PlatformUI.getWorkbench().getDisplay();
        return Display.getDefault();
    }

    public static GridLayout createGridLayoutNoMarginNoSpacing(int numColumns, boolean equalWidth) {
        GridLayout layout = createGridLayoutNoMargin(numColumns, equalWidth);
        // Builds on the no-margin layout and then also removes the gaps between cells.
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        return layout;
    }

    public static GridLayout createGridLayoutNoMargin(int numColumns, boolean equalWidth) {
        GridLayout layout = new GridLayout(numColumns, equalWidth);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return layout;
    }

    public static RowLayout createRowLayoutNoMargin() {
        RowLayout layout = new RowLayout();
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        // A RowLayout adds marginWidth and marginHeight on top of the per-side margins, so all six
        // have to be zeroed to get no margin at all.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return layout;
    }

    /**
     * Makes the fresh composite a category header of n columns on a darkened background, filling
     * the width of its parent over n columns, and returns its text label.
     */
    public static Control createLabelSeparator(Composite parent, int n, String text) {
        // Every call makes a new Color; the dispose listener frees it together with the parent, so
        // repeated headers do not leak system colours.
        final Color background = createDarkenedWidgetBgColor();
        parent.addDisposeListener(e -> background.dispose());
        parent.setLayout(new GridLayout(n, false));
        // The header spans n columns of its own parent's grid and fills the row horizontally,
        // while its inner grid also has n columns.
        parent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, n, 1));
        parent.setBackground(background);
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        label.setBackground(background);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return label;
    }

    /** A new colour, a little darker than the widget background; the caller disposes it. */
    public static Color createDarkenedWidgetBgColor() {
        RGB rgb = getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB();
        // Scales each channel to 90 percent with integer division; for example, a background of
        // 240,240,240 becomes 216,216,216.
        return new Color(getDisplay(), new RGB(rgb.red * 9 / 10, rgb.green * 9 / 10, rgb.blue * 9 / 10));
    }

    /**
     * Selects and reveals the range in the text editor whose model context is ctx; with activate,
     * that editor is also brought forward. Does nothing for a null range.
     */
    public static void selectInTextViewer(IQMLModelContext ctx, IRegion range, boolean activate) {
        if (range == null || ctx == null)
            return;
        // Searches every window and page; getEditor(false) returns null for editors that have not
        // been restored, so those are never matched or activated.
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
            for (IWorkbenchPage page : window.getPages())
                for (IEditorReference ref : page.getEditorReferences()) {
                    IEditorPart editor = ref.getEditor(false);
                    // Matches on the identity of the adapted model context, so only the editor
                    // that owns ctx is chosen, even when several editors show the same file.
                    if (editor instanceof ITextEditor && editor.getAdapter(IQMLModelContext.class) == ctx) {
                        if (activate)
                            page.activate(editor);
                        ((ITextEditor) editor).selectAndReveal(range.getOffset(), range.getLength());
                        // Stops at the first match; when nothing matches, nothing is selected and
                        // no error is raised.
                        return;
                    }
                }
    }

    private SWTUtil() {
    }
}
