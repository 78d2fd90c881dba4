/*
 * Declares signal-ID and property-ID checks, keeping validity apart from existence.
 */
package com.brarovia.tad.tools.qml.ui.pv;

public interface IPVValidatorContext {

	boolean validateSignalID(String signalId);

	boolean validatePropertyID(String propertyId);

	boolean existsPropertyID(String propertyId);
}
