/*
 * Answers the pan-enablement property test: the result is true only for an ImageProvider receiver
 * whose canvas exists and reports that it can pan.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import org.eclipse.core.expressions.PropertyTester;

public class BarsPropertyTester extends PropertyTester {
	public static final String PROPERTY_NAMESPACE = "com.brarovia.tad.tools.qml.ui.internal.imageviewer";
	public static final String PROPERTY = "enablePan";

	public BarsPropertyTester() {
		super();
	}

	/**
	 * The property name, args and expected value are not checked, so any property gets the same
	 * answer.
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if ((receiver != null) && (receiver instanceof ImageProvider)) {
			ImageCanvas imageCanvas = ((ImageProvider)receiver).getImageCanvas();
			return imageCanvas==null?false:imageCanvas.canPan();
		}
		return false;
	}

}
