/*
 * A composite around one search-styled Text field. Its modify events pass the field's full current
 * text to the listener given at construction, and its default selection passes a confirm to the
 * same listener.
 */
package com.brarovia.tad.tools.qml.core.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A one-line search field. Every edit reports the whole text (never null) and Enter confirms; the
 * listener hears nothing while the panel is being built.
 */
public class SearchForPanel extends Composite {

    public interface ISearchForListener {

        void notifySearchForModified(String searchFor);

        void notifySearchForConfirmed();
    }

    private final Text text;

    public SearchForPanel(Composite parent, final ISearchForListener listener) {
        super(parent, SWT.NONE);
        setLayout(SWTUtil.createGridLayoutNoMargin(1, false));
        text = new Text(this, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL | SWT.SINGLE);
        text.setMessage("Search");
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // getText returns the whole field, so every edit reports the complete current string, and
        // "" once the field is emptied.
        text.addModifyListener(e -> listener.notifySearchForModified(text.getText()));
        text.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // For a single-line Text, widgetDefaultSelected is the event SWT sends when Enter
                // is pressed.
                listener.notifySearchForConfirmed();
            }
        });
    }

    @Override
    public boolean setFocus() {
        // Passes focus straight to the field, so a caller that focuses the panel can type into it
        // at once.
        return text.setFocus();
    }
}
