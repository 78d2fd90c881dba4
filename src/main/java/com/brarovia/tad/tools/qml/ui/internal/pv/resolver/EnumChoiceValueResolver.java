package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValue;
import com.brarovia.tad.tools.qml.core.model.IEnumValueInfo;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIOptions;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Property value resolver that works with IEnumValue based property values. The choice list for the property is
 * created at construction time.
 */
public class EnumChoiceValueResolver extends ShellValueResolver implements IChoiceValueResolver {
  private final IEnumInfo enumInfo;
  private final List<EnumValueChoice> staticValueList;
  private final String defaultValue;

  /**
   * Choice implementation that works with IEnumValueInfo.
   */
  private static final class EnumValueChoice implements IChoice {
    private final IEnumValueInfo enumValueInfo;
    private final String imagePath;
    private final String displayName;

    public EnumValueChoice(IEnumInfo enumInfo, IEnumValueInfo enumValueInfo) {
      this.enumValueInfo = enumValueInfo;
      // For example, enum "Align" with value "Left" gives
      // "icons/propertiesview/enums/Align-Left.png".
      this.imagePath = "icons/propertiesview/enums/" + enumInfo.getQMLName() + "-" + enumValueInfo.getEnumValue()
          + ".png";
      this.displayName = enumValueInfo.getDisplayDesc().getDisplayName();
    }

    /**
     * Fallback choice with no value and no image; writing it back resets the property, since its
     * value is not an IEnumValueInfo.
     */
    public EnumValueChoice(String displayName) {
      this.enumValueInfo = null;
      this.imagePath = null;
      this.displayName = displayName;
    }

    public String getImagePath() {
      return imagePath;
    }

    public String getDisplayName() {
      return displayName;
    }

    /**
     * @return the enumValueInfo, or null if there is no enum value info for the choice
     */
    public IEnumValueInfo getValue() {
      return enumValueInfo;
    }
  };

  /**
   * Creates the resolver.
   * 
   * @param property
   *          the property to work with
   * @param defaultValue
   *          the default value to display when the property value does not match any available enum values
   */
  public EnumChoiceValueResolver(IProperty property, String defaultValue) {
    super(property);
    this.defaultValue = defaultValue;

    IPropertyInfo propertyInfo = property.getPropertyInfo();
    this.enumInfo = validatePropertyInfoAndResolveEnumInfo(propertyInfo);

    List<EnumValueChoice> staticValueList = new ArrayList<EnumValueChoice>();
    for (IEnumValueInfo enumValueInfo : enumInfo.getEnumValueInfoList()) {
      staticValueList.add(new EnumValueChoice(enumInfo, enumValueInfo));
    }
    // The choice list is immutable and shared by every readValueList call.
    this.staticValueList = TypeUtil.immutableList(staticValueList, EnumValueChoice.class);
  }

  public List<? extends IChoice> readValueList() {
    return staticValueList;
  }

  public IChoice readValue() {
    IValue value = getProperty().getValue();
    if (value instanceof IEnumValue) {
      IEnumValueInfo enumValueInfo = ((IEnumValue)value).getEnumValue();
      for (EnumValueChoice choice : staticValueList) {
        // Compared by identity, so only the same IEnumValueInfo instance from this enum info
        // matches.
        if (choice.getValue() == enumValueInfo) {
          return choice;
        }
      }
    }
    // When the value matches no choice, the choice whose enum value equals defaultValue is shown;
    // failing that, a synthetic choice showing defaultValue.
    for (EnumValueChoice choice : staticValueList) {
      if (TypeUtil.equals(choice.getValue().getEnumValue(), defaultValue)) {
        return choice;
      }
    }
    return new EnumValueChoice(defaultValue);
  }

  public void writeValue(final IChoice value) {
    getContext().writeAccess(
        // short desc
        "Set " + getProperty().getPropertyInfo().getDisplayDesc().getDisplayName() + " property",

        // runnable
        new Runnable() {
          public void run() {
            // A null choice, or one without an enum value info, resets the property.
            Object v = value != null ? value.getValue() : null;
            if (v instanceof IEnumValueInfo) {
              IEnumValueInfo enumValueInfo = (IEnumValueInfo)v;
              getProperty().setEnumValue(enumInfo, enumValueInfo);
              return;
            }
            getProperty().resetValue();
          }
        });
  }

  /**
   * @param propertyInfo
   *          the property info to work with
   * @return enum info if the property value info is acceptable by the resolver, null otherwise
   */
  public static IEnumInfo validatePropertyInfoAndResolveEnumInfo(IPropertyInfo propertyInfo) {
    List<IEnumInfo> enumInfoList = propertyInfo.getValueType().getEnumInfoList();
    // Only non-array, writable properties whose value type allows exactly one enum info are
    // accepted; otherwise null is returned.
    if (propertyInfo.isArray() || propertyInfo.isWritable() == IPropertyInfo.Writable.NO || enumInfoList.size() != 1) {
      if (QMLUIOptions.OPTION_LOG_PVINFO_MESSAGES) {
        QMLUIPlugin
            .warning("EnumChoiceValueResolver works with non-array writable properties that allow a single EnumInfo: "
                + propertyInfo);
      }
      return null;
    }
    return enumInfoList.get(0);
  }

}
