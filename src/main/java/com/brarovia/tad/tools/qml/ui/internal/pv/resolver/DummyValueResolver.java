/*
 * A value resolver with no read or write operations that only reports on its property's value: a
 * null value counts as the default, and any other value counts as a block value.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

public class DummyValueResolver extends ShellValueResolver implements IShellValueResolver {

  public DummyValueResolver(IProperty property) {
    super(property);
  }
  
  @Override
  public boolean isDefaultValue() {
    if (getProperty().getValue() == null) {
      return true;
    } else {
      return false;
    }
  }
  
  @Override
  public boolean isBlockValue() {
    return !isDefaultValue();
  }

}
