package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

/**
 * Provides the interface for a value resolver that works with a single boolean information. It has an extended
 * IShellValueResolver interface as the functional methods are not required.
 */
public interface IBooleanValueResolver extends IShellValueResolver {

  /**
   * @return the boolean to display
   */
  boolean readValue();

  /**
   * @param bit
   *          the boolean to set
   */
  void writeValue(boolean bit);

}
