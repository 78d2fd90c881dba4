package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

/**
 * Provides the interface for a value resolver that works with a single number information (both float and integer). It
 * has an extended IShellValueResolver interface as the functional methods are not required.
 */
public interface INumberValueResolver extends IShellValueResolver {

  /**
   * @return the double to display
   */
  double readValue();

  /**
   * @param number
   *          the double value to set
   */
  void writeValue(double number);

}
