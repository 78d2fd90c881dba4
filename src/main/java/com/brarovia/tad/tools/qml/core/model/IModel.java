/*
 * Gives access to one QML document's model: its context, its id resolver and the current component
 * selection.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import java.util.List;

/**
 * The model of one QML document: its components, the selection and the ids.
 */
public interface IModel {

    IQMLModelContext getContext();

    /**
     * Resolves ids declared anywhere in this document.
     */
    IIDResolver getIDResolver();

    /** Raised whenever the selected components change. */
    IFlag getSelectionFlag();

    /** The selected component if exactly one is selected, otherwise null. */
    IComponent getExactSingleSelectedComponent();

    /** The selected components in selection order, empty when none. */
    List<? extends IComponent> getSelectedComponentList();
}
