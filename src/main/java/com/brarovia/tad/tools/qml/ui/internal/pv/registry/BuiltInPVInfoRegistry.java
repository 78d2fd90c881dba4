/*
 * Maps the builder names used in properties-view XML to the row and cell info builders that turn
 * those nodes into view descriptions. It also holds the attribute names those builders read. Both
 * maps are filled once in the constructor and only read afterwards. Each builder instance is
 * shared by every lookup made on the same registry.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfoBuilder;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfoBuilder;

import java.util.HashMap;
import java.util.Map;

public class BuiltInPVInfoRegistry {
   
   /*
   // CONSTS
   */
   static final String ATTR_LABEL                  = "label";  //$NON-NLS-1$
   /**
    * These names are package-private so the builders in this package read node attributes under
    * them; the cell builders shown here all require ATTR_PROPERTY_ID.
    */
   static final String ATTR_PROPERTY_ID            = "propertyID";  //$NON-NLS-1$
   static final String ATTR_SIGNAL_ID              = "signalID";  //$NON-NLS-1$
   static final String ATTR_DEFAULT_VALUE          = "defaultValue";  //$NON-NLS-1$
   static final String ATTR_DIGITS                 = "digits";  //$NON-NLS-1$
   static final String ATTR_INCREMENT              = "increment";  //$NON-NLS-1$
   static final String ATTR_MIN_VALUE              = "minValue";  //$NON-NLS-1$
   static final String ATTR_MAX_VALUE              = "maxValue";  //$NON-NLS-1$
   static final String ATTR_IMAGE_PATH             = "imagePath";  //$NON-NLS-1$
   static final String ATTR_SHELL_IMAGE_PATH       = "shellImagePath";  //$NON-NLS-1$
   static final String ATTR_SHELL_LABEL            = "shellLabel";  //$NON-NLS-1$
   static final String ATTR_MESSAGE                = "message";  //$NON-NLS-1$
   static final String ATTR_CHOICE_IMAGE_PATH_MAP  = "choiceImagePathMap";  //$NON-NLS-1$
   static final String ATTR_ALLOW_COMPONENT_INFO   = "allowComponentInfo";  //$NON-NLS-1$
   static final String ATTR_ALLOW_REFERENCE        = "allowReference";  //$NON-NLS-1$
   static final String ATTR_MULTI_LINE             = "multiLine";  //$NON-NLS-1$
   
   /**
    * This is the shared registry returned by getInstance, but the constructor is public too, so
    * separate registries with their own builder instances can exist.
    */
   private static final BuiltInPVInfoRegistry INSTANCE = new BuiltInPVInfoRegistry();
   
   /*
   // INSTANCE
   */
   private final Map<String, IPVRowInfoBuilder> rowInfoBuilderMap;
   private final Map<String, IPVCellInfoBuilder> cellInfoBuilderMap;
   
   /*
   // EXTERNAL METHODS
   */
   public static BuiltInPVInfoRegistry getInstance() {
      return INSTANCE;   
   }
   
   /*
   // CONSTRUCTORS
   */
   public BuiltInPVInfoRegistry() {
      this.rowInfoBuilderMap = new HashMap<String, IPVRowInfoBuilder>();
      
      // Lookups through getRowInfoBuilder match these keys exactly and case-sensitively.
      this.rowInfoBuilderMap.put("packed", new PackedPVRowInfoBuilder());
      this.rowInfoBuilderMap.put("half", new HalfPVRowInfoBuilder());
      this.rowInfoBuilderMap.put("full", new FullPVRowInfoBuilder());
      this.rowInfoBuilderMap.put("double", new DoublePVRowInfoBuilder());
      this.rowInfoBuilderMap.put("doubledouble", new DoubleDoublePVRowInfoBuilder());
      this.rowInfoBuilderMap.put("divider", new DividerPVRowInfoBuilder());
      this.rowInfoBuilderMap.put("inline", new InlinePVRowInfoBuilder());
      this.rowInfoBuilderMap.put("boxmodel", new BoxModelPVRowInfoBuilder());
      
      this.cellInfoBuilderMap = new HashMap<String, IPVCellInfoBuilder>();
      
      this.cellInfoBuilderMap.put("string-textfield", new StringTextFieldPVCellInfoBuilder());
      this.cellInfoBuilderMap.put("string-textfield-loc", new LocalizedStringTextFieldPVCellInfoBuilder());
      this.cellInfoBuilderMap.put("url-textfield", new URLTextFieldPVCellInfoBuilder());
      this.cellInfoBuilderMap.put("number-spinner", new NumberSpinnerPVCellInfoBuilder());
      this.cellInfoBuilderMap.put("number-text", new NumberTextPVCellInfoBuilder());
      this.cellInfoBuilderMap.put("int-spinner", new IntSpinnerPVCellInfoBuilder());
      this.cellInfoBuilderMap.put("bool-checkbox", new BoolCheckboxPVCellInfoBuilder());
      this.cellInfoBuilderMap.put("signal", new SignalPVCellInfoBuilder());
      this.cellInfoBuilderMap.put("array-count", new ArrayCountPVCellInfoBuilder());
      this.cellInfoBuilderMap.put("enum-combobox", new EnumComboboxPVCellInfoBuilder());
      this.cellInfoBuilderMap.put("enum-toggle-group", new EnumToggleGroupPVCellInfoBuilder());
      this.cellInfoBuilderMap.put("component-combobox", new ComponentComboboxPVCellInfoBuilder());
      this.cellInfoBuilderMap.put("dummy", new DummyPVCellInfoBuilder());
      // color and paint share one builder class, and only the EditorType argument tells them
      // apart.
      this.cellInfoBuilderMap.put("color", new PaintEditorPVCellInfoBuilder(PaintEditorPVCellInfoBuilder.EditorType.COLOR));
      this.cellInfoBuilderMap.put("paint", new PaintEditorPVCellInfoBuilder(PaintEditorPVCellInfoBuilder.EditorType.PAINT));
      this.cellInfoBuilderMap.put("image-source", new ImageSourcePVCellInfoBuilder());
      // The static variants reuse the regular enum builders.
      this.cellInfoBuilderMap.put("enum-static-combobox", new EnumComboboxPVCellInfoBuilder());
      this.cellInfoBuilderMap.put("enum-static-toggle-group", new EnumToggleGroupPVCellInfoBuilder());
   }
   
   
   /*
   // API METHODS
   */
   public IPVRowInfoBuilder getRowInfoBuilder(String builderName) {
      // Returns null when no builder is registered under the name, as HashMap.get does, so callers
      // must handle that case.
      return this.rowInfoBuilderMap.get(builderName);   
   }
   
   public IPVCellInfoBuilder getCellInfoBuilder(String builderName) {
      // Unknown cell builder names give the same null result.
      return this.cellInfoBuilderMap.get(builderName);   
   }
}
