package com.brarovia.tad.tools.qml.core.model;

import java.util.List;
import java.util.Map;

/**
 * The ids declared in a document and the components that declare them.
 */
public interface IIDResolver {

    /** The ids declared by exactly one component that is or derives from one of the bases. */
    List<String> getReferenceIDListForExactlyOneComponentDerivedFrom(List<? extends IComponentInfo> bases);

    /** Each declared id with the components that declare it (never an empty list). */
    Map<String, List<? extends IComponent>> getDeclaredInstanceIDMap();
}
