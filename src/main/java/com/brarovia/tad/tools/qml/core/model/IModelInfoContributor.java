/*
 * Lets a plug-in attach its own objects to each component type: ModelInfoCatalog.adapt gets one
 * factory per contributor, calls it for every type, then calls postValidate.
 */
package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

/**
 * Contributes adapters to the component infos of the model info.
 */
public interface IModelInfoContributor {

    IFactory createModelInfoAdapterFactory();

    interface IFactory {

        /** Called once per component info, super types first; the result is its adapter. */
        Object createAdapterForComponentInfo(IComponentInfo info);

        /** Called once every info has its adapter. */
        void postValidate(List<? extends IComponentInfo> all);
    }
}
