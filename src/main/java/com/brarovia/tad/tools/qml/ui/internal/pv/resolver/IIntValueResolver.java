package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

/**
 * Provides the interface for a value resolver that works with a single int information. It has an extended
 * IShellValueResolver interface as the functional methods are not required.
 */
public interface IIntValueResolver extends IShellValueResolver {

  /**
   * @return the int value to display
   */
  int readValue();

  /**
   * @param value
   *          the int value to set
   */
  void writeValue(int value);

}
