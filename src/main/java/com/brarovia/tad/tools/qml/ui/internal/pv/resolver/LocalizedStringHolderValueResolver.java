package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.model.StringHolder;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

/**
 * Property value resolver that allows to work with the value of StringHolder - values that are localizable strings. The
 * value resolver only supports properties that allow string values and they may be presented localized. Using this
 * resolver to display a non-simple value, a non-string based simple value, or a non-string-holder based simple value
 * may produce unpredictable results.
 */
public class LocalizedStringHolderValueResolver extends ShellValueResolver implements ILocalizedStringValueResolver {

  private final StringHolder defaultValue;

  /**
   * Creates the resolver.
   * 
   * @param property
   *          the property to work with
   * @param defaultValue
   *          the default value to display or work with
   */
  public LocalizedStringHolderValueResolver(IProperty property, StringHolder defaultValue) {
    super(property);
    this.defaultValue = defaultValue;

    // Validation throws, so an unsuitable property makes construction fail instead of producing a
    // resolver.
    validatePropertyInfo(property.getPropertyInfo());
  }

  public StringHolder readValue() {
    IValue value = getProperty().getValue();
    if (value instanceof ISimpleValue) {
      // Any simple value is assumed to hold a StringHolder; the class comment describes the result
      // for other kinds.
      return (StringHolder)((ISimpleValue)value).getValue();
    } else {
      // A missing or non-simple value shows the default StringHolder.
      return defaultValue;
    }
  }

  public void writeValue(final StringHolder value) {
    getContext().writeAccess(
        // short desc
        "Set " + getProperty().getPropertyInfo().getDisplayDesc() + " property",

        // runnable
        new Runnable() {
          public void run() {
            // The value is always written as the STRING kind.
            getProperty().setSimpleValue(SimpleValueKind.STRING, value);
          }
        });
  }

  /**
   * Throws an error if the property info is not acceptable by the resolver.
   * 
   * @param propertyInfo
   *          the property info to work with
   */
  public static void validatePropertyInfo(IPropertyInfo propertyInfo) {
    // Array properties, properties whose value type does not allow STRING values, and read-only
    // properties are rejected.
    if (propertyInfo.isArray() || !propertyInfo.getValueType().isSimpleValueAllowed(SimpleValueKind.STRING)
        || propertyInfo.isWritable() == IPropertyInfo.Writable.NO) {
      throw QMLUIPlugin
          .error("LocalizedStringHolderValueResolver is working with non-array simple value string-based writable property: "
              + propertyInfo);
    }
  }

}
