/*
 * Declares a cell that builds its SWT editor control and supplies its value resolver.
 */
package com.brarovia.tad.tools.qml.ui.pv;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface ICell {

	Control createEditor(Composite parent);
	
	IShellValueResolver getValueResolver();
}
