/*
 * Reads a properties resource once, when the class is first initialized, and answers lookups of a
 * component ID's short descriptor from that table. An IOException while reading is only logged as
 * a warning, so lookups then find fewer or no entries.
 */
package com.brarovia.tad.tools.qml.ui.internal.palette;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PaletteUtils
{
	private static final String PALETTE_ITEMS_FILE = "palette_items.properties";

	private static Properties properties = new Properties();
	static
	{
		loadProperties();
	}
	
	private PaletteUtils()
	{
		//not for instantiation
	}
	
	private static void loadProperties()
	{
		InputStream inStream = null;
		try
		{
			// The relative name is resolved against this class's package.
			inStream = PaletteUtils.class.getResourceAsStream(PALETTE_ITEMS_FILE);
			properties.load(inStream);
		}
		catch (IOException ioe)
		{
			QMLUIPlugin.warning(ioe);
		}
		finally
		{
			if (null != inStream)
			{
				try
				{
					inStream.close();
				}
				catch (IOException ioe)
				{
					QMLUIPlugin.warning(ioe);
				}
			}
		}

	}
	
	public static String getComponentShortDescriptor(String componentID)
	{
		String returnValue = properties.getProperty(componentID);
		// An absent key yields an empty string rather than null.
		return null != returnValue ? returnValue : "";
	}

}
