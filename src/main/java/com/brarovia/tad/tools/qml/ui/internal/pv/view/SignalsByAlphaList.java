/*
 * Listing used when the view shows signals. For each component it asks the component info's
 * IPVInfo adapter to create rows through a context that reports alphabetic display and signal
 * content.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.view;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVInfo;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

final class SignalsByAlphaList extends AbstractList implements IModelListener {
    SignalsByAlphaList(Composite parent, PropertiesViewPart propertiesViewPart, IQMLModelContext context) {
        super(parent, propertiesViewPart, context);
    }

    @Override
    protected void populateListing(IComponent component, boolean inlined, List<IFlag> refreshFlagList) {
        if (component == null) {
            return;
        }
        IPVInfo pvInfo = (IPVInfo) component.getComponentInfo().adapt(IPVInfo.class);
        if (pvInfo == null) {
            return;
        }
        pvInfo.createRowList(new SignalsByAlphaListPVContext(refreshFlagList, inlined, component));
    }

    /**
     * Context with fixed answers for the signals listing: never by category, never properties
     * content.
     */
    private final class SignalsByAlphaListPVContext extends AbstractListPVContext {

        SignalsByAlphaListPVContext(List<IFlag> refreshFlagList, boolean inlined, IComponent component) {
            super(SignalsByAlphaList.this, refreshFlagList, inlined, component);
        }

        @Override
        public boolean isDisplayByCategory() {
            return false;
        }

        @Override
        public boolean isContentByProperty() {
            return false;
        }

        @Override
        public void requestGatheringRowInfoToRenderAlpha(List<IPVContext.RowInfoContextPair> list, String propertyID) {
            throw QMLUIPlugin.error("Should not be called at any time");
        }
    }
}
