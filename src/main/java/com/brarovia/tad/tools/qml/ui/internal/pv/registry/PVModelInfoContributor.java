/*
 * Supplies the model info adapter factory, returning a new PVModelInfoContributorFactory on every
 * call.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.model.IModelInfoContributor;

public class PVModelInfoContributor implements IModelInfoContributor {
	@Override
	public IFactory createModelInfoAdapterFactory() {
		return new PVModelInfoContributorFactory();
	}
}
