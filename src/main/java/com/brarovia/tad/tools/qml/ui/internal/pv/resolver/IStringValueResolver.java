package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

/**
 * Provides the interface for a value resolver that works with a single string information. It has an extended
 * IShellValueResolver interface as the functional methods are not required.
 */
public interface IStringValueResolver extends IShellValueResolver {

  /**
   * @return the string to display
   */
  String readValue();

  /**
   * @param string
   *          the string to set
   */
  void writeValue(String string);

}
