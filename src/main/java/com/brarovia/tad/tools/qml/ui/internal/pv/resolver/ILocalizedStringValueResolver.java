package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.core.model.StringHolder;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

/**
 * Provides the interface for a value resolver that works with a single StringHolder information. It has an extended
 * IShellValueResolver interface as the functional methods are not required.
 */
public interface ILocalizedStringValueResolver extends IShellValueResolver {

  /**
   * @return the StringHolder to display
   */
  StringHolder readValue();

  /**
   * @param string
   *          the StringHolder to set
   */
  void writeValue(StringHolder string);

}
