/*
 * Placeholder cell whose editor takes no space while its resolver stays available through
 * getValueResolver, for example to CellUtil.createTooltip.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DummyCell implements ICell {

	// /////////////////////////////////////////////////////////////////////////////
	// Fields
	// /////////////////////////////////////////////////////////////////////////////

	private final IShellValueResolver resolver;

	// /////////////////////////////////////////////////////////////////////////////
	// Construction
	// /////////////////////////////////////////////////////////////////////////////

	public DummyCell(IShellValueResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	public IShellValueResolver getValueResolver() {
		return resolver;
	}

	@Override
	public Control createEditor(Composite parent) {
		// The composite reports a size of 0 by 0 for any hints, so layouts give it no room.
		Composite composite = new Composite(parent, SWT.NONE) {
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				return new Point(0, 0);
			}
		};
		return composite;
	}

}
