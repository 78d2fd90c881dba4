package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import java.text.DecimalFormat;

/**
 * Holds the current zoom factor and shows it in the zoom combo.
 *
 */
public class ZoomScale {
    /**
     * Zoom factor
     */
    private double zoom = 1.0;

	/**
	 * Decimal format
	 */
	private DecimalFormat df = new DecimalFormat("###%");

	/**
	 * Fixed zoom combo
	 */
	private final FixedZoomCombo label;

	/** 
	 * Constructor
	 */
	ZoomScale(FixedZoomCombo combo) {
		this.label = combo;
		// Pushes the initial 100% into the combo, so it shows a value before any zoom happens.
		this.setZoom(zoom);
	}
	
    /**
     * Set the current zoom ratio
     * 
     * @param z zoom ratio
     * @return real zoom ratio set
     */
    double setZoom(double z) {
    	// Keeps whole percents only. For example, 1.23456 gives round(1234.56)=1235, then 123.5,
    	// floor 123, so 1.23 (shown as 123%).
    	this.zoom = Math.floor((double)Math.round(z*1000)/10)/100; 
    	// The result is kept within 10% to 800%.
    	if(this.zoom > 8) {
    		this.zoom = 8;
    	}
    	if(this.zoom < 0.1) {
    		this.zoom = 0.1;
    	}
		label.setText(df.format(this.zoom));
    	return this.zoom;
    }
    
    /** 
     * @return the current zoom ratio
     */
    double getZoom() {
    	return this.zoom;
    }
}
