/*
 * Command ids of the measure, zoom and pan tools, which handlers toggle like radio buttons, plus
 * the toggle-state id they read.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

/**
 * Set of radio command id's
 */
interface RadioCommands {

	final String measure = "com.brarovia.tad.tools.qml.ui.internal.imageviewer.tool.measure";
	final String zoom = "com.brarovia.tad.tools.qml.ui.internal.imageviewer.tool.zoom";
	final String panning = "com.brarovia.tad.tools.qml.ui.internal.imageviewer.tool.panning";
	final String state = "org.eclipse.ui.commands.toggleState";
}
