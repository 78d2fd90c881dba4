package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import java.util.List;

/**
 * Provides the interface for a value resolver that works with a choice list of information. It has an extended
 * IShellValueResolver interface as the functional methods are not required.
 */
public interface IChoiceValueResolver extends IShellValueResolver {

  /**
   * Contains information about a selection.
   */
  interface IChoice {

    /**
     * @return a special image path, if one is present; may return null
     */
    String getImagePath();

    /**
     * @return a general display name
     */
    String getDisplayName();

    /**
     * @return a general presentation-free value
     */
    Object getValue();

  }

  /**
   * @return a fully resolved list of values to choose from; better to return a read-only list
   */
  List<? extends IChoice> readValueList();

  /**
   *
   * @return the current choice
   */
  IChoice readValue();

  /**
   * @param value
   *          the new value
   */
  void writeValue(IChoice value);

}
