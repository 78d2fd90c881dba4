/*
 * Keeps a list of image paint definitions from a QML model, one per declared instance id whose
 * component is or derives from bb::cascades::ImagePaintDefinition. update rebuilds the list from a
 * model context, and contains lets editors check whether a typed id names one of them.
 */
package com.brarovia.tad.tools.qml.ui.internal.paint;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.core.model.IValue;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class ImagePaintDefinitions {
	/**
	 * One definition: its instance id, the imageSource text as a URL, and an icon to show for it.
	 */
	public static class ImgPaintDefinition
	{
		public final String instanceId;
		public final String url;
		public final Image image;
		private static final Image IMAGE_VIEW = QMLUIPlugin.getImage( "icons/propertiesview/image-view-sml.png" );

		public ImgPaintDefinition( Image image, String instanceId, String url )
		{

			// A null image falls back to the shared image-view icon.
			if( image == null )
			{
				this.image = IMAGE_VIEW;
			}
			else
			{
				this.image = image;
			}

			this.instanceId = instanceId;
			this.url = url;
		}
		

		@Override
		public String toString()
		{

			return new StringBuilder()
				.append( instanceId ).append( ": " )
				.append( url )
				.toString();

		}
	}
	
  private List<ImgPaintDefinition> defs;
  public ImagePaintDefinitions() {
    defs = new ArrayList<ImgPaintDefinition>();
  }
	
  /**
   * Clears the old list before scanning, so ids removed from the model disappear; only the first
   * component declared under each id is examined.
   */
  public void update(IQMLModelContext context) {
    defs.clear();
    Map<String, List<? extends IComponent>> idMap = context.getModel().getIDResolver().getDeclaredInstanceIDMap();
    IComponentInfo ci = context.getModelInfo().getComponentInfoForComponentID("bb::cascades::ImagePaintDefinition");
    for (Map.Entry<String, List<? extends IComponent>> entrySet : idMap.entrySet()) {
      IComponent component = entrySet.getValue().get(0);
      if (component.getComponentInfo().isOrIsDerivedFrom(ci)) {
        IValue value = component.getPropertyFor("imageSource").getValue();
        // The URL stays empty unless imageSource holds a simple value, which is converted with
        // toString.
        String url = "";
        if (value instanceof ISimpleValue)
          url = ((ISimpleValue)value).getValue().toString();
        // No image is passed, so each entry gets the default icon.
        defs.add(new ImgPaintDefinition(null, component.getInstanceID(), url ));
      }
    }
  }
  
  public void clear() {
    defs.clear();
  }
  
  public int size() {
    return defs.size();
  }
  
  public boolean isEmpty() {
    return defs.isEmpty();
  }
  
  public Object[] getDefinitions() {
    return defs.toArray();
  }
  
  /**
   * Linear scan with an exact, case-sensitive match on instance id.
   */
  public boolean contains(String instanceId) {
    for (ImgPaintDefinition def : defs)
      if (def.instanceId.equals(instanceId))
        return true;
    
    return false;
  }
}
