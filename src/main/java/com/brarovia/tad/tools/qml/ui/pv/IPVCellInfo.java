/*
 * Declares a cell description with an ID, two validation hooks, and a factory for shell cells.
 */
package com.brarovia.tad.tools.qml.ui.pv;

public interface IPVCellInfo {

	String getId();

	boolean postValidate(IPVPostValidatorContext validatorContext);

	ICell createShellCell(IPVContext context);

	boolean validate(IPVValidatorContext validatorContext);
}
