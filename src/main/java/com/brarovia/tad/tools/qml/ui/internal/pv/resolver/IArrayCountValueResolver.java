package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

/**
 * Provides the interface for a value resolver that works with array based values and handles the array count
 * (non-interactive) field of the array value. The information is a read-only information, but might change according to
 * the semantic model context, which is the reason for treating it as a value resolver. It has an extended
 * IShellValueResolver interface as the functional methods are not required.
 */
public interface IArrayCountValueResolver extends IShellValueResolver {

  /**
   * @return the array count to display
   */
  int readArrayCount();

}
