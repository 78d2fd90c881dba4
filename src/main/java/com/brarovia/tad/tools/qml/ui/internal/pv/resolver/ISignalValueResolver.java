package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

/**
 * Provides the interface for a value resolver that works with a single signal information. It has an extended
 * IShellValueResolver interface as the functional methods are not required.
 */
public interface ISignalValueResolver extends IShellValueResolver {

  /**
   * @return true if the signal implementation exists, false otherwise
   */
  boolean readSignalExists();

  /**
   * Generates an empty signal implementation.
   */
  void writeGenerateEmpty();

}
