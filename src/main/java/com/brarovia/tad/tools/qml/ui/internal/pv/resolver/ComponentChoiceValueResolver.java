/*
 * Offers a property's value as a choice between creating a new component of a concrete type and
 * referring to an existing instance ID. The constructor builds the sorted component-type choices
 * once. readValueList gathers reference choices fresh on each call and places them ahead of those.
 * readValue maps the current value, or the first element of an array value, back to a choice.
 * writeValue, inside the context's write access, stores the chosen type or reference, collapsing
 * array values to one element, and resets the property for anything else.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.resolver;

import com.brarovia.tad.tools.qml.core.model.IArrayValue;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IReferenceValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.core.model.SemanticModelUtils;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIOptions;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Property value resolver that works with IComponentValue and IReferenceValue based property values. Component info
 * choices are created at construction time; reference choices are collected when the GUI requests a choice list.
 */
public class ComponentChoiceValueResolver extends ShellValueResolver implements IChoiceValueResolver {
  /**
   * Orders choices by display name with String.compareTo, so the order is case-sensitive and
   * uppercase letters sort before lowercase ones.
   */
  private static final Comparator<IChoice> COMPARATOR_CHOICE = new Comparator<IChoice>() {
    public int compare(IChoice o1, IChoice o2) {
      return o1.getDisplayName().compareTo(o2.getDisplayName());
    }
  };

  private final boolean allowComponentInfo;
  private final boolean allowReference;
  private final String defaultValue;
  /**
   * Concrete component-type choices, computed once in the constructor and appended unchanged to
   * every list that readValueList returns.
   */
  private final List<IChoice> componentInfoChoiceList;

  /**
   * Creates the resolver.
   * 
   * @param property
   *          the property to work with
   * @param allowComponentInfo
   *          the flag on whether to create new component values
   * @param allowReference
   *          the flag on whether to create references; ignored for the default property
   * @param defaultValue
   *          the default value to display, when an invalid reference is selected or nothing is selected
   */
  public ComponentChoiceValueResolver(IProperty property, boolean allowComponentInfo, boolean allowReference,
      String defaultValue) {
    super(property);
    this.componentInfoChoiceList = new ArrayList<IChoice>();

    this.allowComponentInfo = allowComponentInfo;
    // A null default becomes the empty string, so the placeholder choice built in readValueCore
    // never has a null display name.
    this.defaultValue = defaultValue != null ? defaultValue : "";
    // Default properties never offer references, whatever the caller passes.
    this.allowReference = allowReference && !property.isDefaultProperty();

    IPropertyInfo propertyInfo = property.getPropertyInfo();
    validatePropertyInfo(propertyInfo);

    List<IComponentInfo> componentInfoList = property.getModel().getContext().getModelInfo()
        .getPossibleComponentInfoList(propertyInfo.getValueType());

    if (allowComponentInfo) {
      for (IComponentInfo componentInfo : componentInfoList) {
        // Abstract types get no choice, and writeValue likewise never instantiates an abstract
        // info.
        if (componentInfo.isAbstract()) {
          continue;
        }
        componentInfoChoiceList.add(new ComponentInfoChoice(componentInfo));
      }
      Collections.sort(componentInfoChoiceList, COMPARATOR_CHOICE);
    }
  }

  public List<? extends IChoice> readValueList() {
    List<IChoice> choiceList = new ArrayList<IChoice>();
    if (allowReference) {
      // Gathered on each call, so IDs added or removed since construction are reflected. Only IDs
      // that resolve to exactly one component derived from the value type's base component infos
      // are offered.
      List<String> referenceIDList = getProperty().getModel().getIDResolver()
          .getReferenceIDListForExactlyOneComponentDerivedFrom(
              getProperty().getPropertyInfo().getValueType().getBaseComponentInfoList());
      for (String referenceID : referenceIDList) {
        choiceList.add(new ReferenceIDChoice(referenceID, referenceID));
      }
      // Only the reference part is sorted here. Component choices were sorted at construction and
      // are appended afterwards, so references always come first: IDs b and a with a type shown as
      // Item give a, b, Item {}.
      Collections.sort(choiceList, COMPARATOR_CHOICE);
    }
    if (allowComponentInfo) {
      choiceList.addAll(componentInfoChoiceList);
    }
    return choiceList;
  }

  public IChoice readValue() {
    // An array-valued property shows only its first element, and an empty array is handled like
    // having no value.
    if (getProperty().isArrayValueBased()) {
      IArrayValue arrayValue = (IArrayValue)getProperty().getValue();
      List<? extends IValue> valueList = arrayValue.getValueList();
      return readValueCore(valueList.isEmpty() ? null : valueList.get(0));
    }
    return readValueCore(getProperty().getValue());
  }

  private IChoice readValueCore(IValue value) {
    if (value instanceof IComponentValue) {
      IComponentValue componentValue = (IComponentValue)value;
      IComponent component = componentValue.getComponent();
      // The choice's value is the component's info, not the component itself, so choosing it in
      // writeValue creates a new component of that type.
      return new ComponentInfoChoice(component);
    } else if (value instanceof IReferenceValue) {
      IReferenceValue referenceValue = (IReferenceValue)value;
      return new ReferenceIDChoice(referenceValue.getInstanceID(), referenceValue.getInstanceID());
    } else {
      // Neither a component nor a reference, including no value at all: a placeholder choice that
      // displays the default text.
      return new ReferenceIDChoice("", defaultValue);      
    }
  }

  public void writeValue(final IChoice value) {
    getContext().writeAccess(
        // short desc
        "Set " + getProperty().getPropertyInfo().getDisplayDesc().getDisplayName() + " property",

        // runnable
        new Runnable() {
          public void run() {
            // value is dereferenced without a null check, so callers must always pass a choice.
            Object v = value.getValue();
            if (v instanceof IComponentInfo) {
              IComponentInfo componentInfo = (IComponentInfo)v;
              if (!componentInfo.isAbstract()) {
                if (getProperty().isArrayValueBased()) {
                  IArrayValue arrayValue = (IArrayValue)getProperty().getValue();
                  // Inserting at index 0 and then removing index 1 until one value remains leaves
                  // only the new entry: [A, B] becomes [New, A, B], then [New].
                  arrayValue.insertComponentValue(0, componentInfo);
                  while (arrayValue.getValueCount() > 1) {
                    arrayValue.removeValue(1);
                  }
                } else {
                  getProperty().setComponentValue(componentInfo);
                }
                return;
              }
            }
            if (v instanceof String) {
              String referenceID = (String)v;
              // Invalid IDs, like abstract infos and values of any other type, end in resetValue
              // below.
              if (SemanticModelUtils.isValidInstanceID(referenceID)) {
                if (getProperty().isArrayValueBased()) {
                  IArrayValue arrayValue = (IArrayValue)getProperty().getValue();
                  arrayValue.insertReferenceValue(0, referenceID);
                  while (arrayValue.getValueCount() > 1) {
                    arrayValue.removeValue(1);
                  }
                } else {
                  getProperty().setReferenceValue(referenceID);
                }
                return;
              }
            }
            // Reached for an abstract component info, an invalid ID or any other kind of value.
            getProperty().resetValue();
          }
        });
  }

  /**
   * @param propertyInfo
   *          the property info to work with
   * @return true if the property info is acceptable by the resolver, false otherwise
   */
  public static boolean validatePropertyInfo(IPropertyInfo propertyInfo) {
    // Read-only properties and value types that forbid references are rejected. The warning is
    // only logged when the PV-info logging option is on.
    if (propertyInfo.isWritable() == IPropertyInfo.Writable.NO || !propertyInfo.getValueType().isReferenceAllowed()) {
      if (QMLUIOptions.OPTION_LOG_PVINFO_MESSAGES) {
        QMLUIPlugin.warning("ComponentChoiceValueResolver works with writable properties that allow references: "
            + propertyInfo);
      }
      return false;
    }
    return true;
  }

  /**
   * The IChoice implementation that works with a component info.
   */
  private static final class ComponentInfoChoice implements IChoice {
    private final IComponentInfo componentInfo;
    private final String displayName;

    public ComponentInfoChoice(IComponentInfo componentInfo) {
      this.componentInfo = componentInfo;
      // Every component choice's display name ends in " {}", so a type displayed as Item appears
      // as "Item {}".
      this.displayName = componentInfo.getDisplayDesc().getDisplayName() + " {}";
    }

    /**
     * Used to create component choices suitable for display purposes, based on existing component values.
     */
    public ComponentInfoChoice(IComponent component) {
      this.componentInfo = component.getComponentInfo();
      // Custom components show their custom name instead of the info's display name.
      this.displayName = (component.isCustomComponent() ? component.getCustomName() : componentInfo
          .getDisplayDesc().getDisplayName()) + " {}";
    }

    public String getImagePath() {
      return null;
    }

    public String getDisplayName() {
      return displayName;
    }

    public Object getValue() {
      return componentInfo;
    }
  };

  /**
   * The IChoice implementation that works with a reference ID.
   */
  private static final class ReferenceIDChoice implements IChoice {
    private final String referenceID;
    private final String displayName;

    /**
     * The display name may differ from the ID, as in the placeholder that readValueCore builds.
     */
    public ReferenceIDChoice(String referenceID, String displayName) {
      this.referenceID = referenceID;
      this.displayName = displayName;
    }

    public String getImagePath() {
      return null;
    }

    public String getDisplayName() {
      return displayName;
    }

    public Object getValue() {
      return referenceID;
    }
  };

}
