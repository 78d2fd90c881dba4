/*
 * Toggle state whose first value comes from the extension's data. "true" in any case gives true
 * and anything else gives false. Null data throws NullPointerException.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.commands.ToggleState;

public class InitToggleState extends ToggleState implements IExecutableExtension {

	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		setValue(Boolean.parseBoolean(data.toString()));
	}

}
