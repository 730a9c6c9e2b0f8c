package org.renbenex.medtracker.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Properties;

import org.renbenex.medtracker.MTApp;
import org.xmlpull.v1.XmlPullParser;

/**
 * Tracker items of the old (pre data definition) database. A day's symptoms, treatments and
 * events were stored as serialized Properties (item id to value). The known items come from raw
 * XML lists: &lt;items&gt;&lt;item id="..." name="..."/&gt;...&lt;/items&gt;.
 */
public class MTDataUtilOld {

	/** Reads the raw list as [id, name] pairs, in file order. */
	private static ArrayList<String[]> loadItemsFromXML(int rawResId) {
		ArrayList<String[]> items = new ArrayList<String[]>();
		InputStream in = MTApp.getContext().getResources().openRawResource(rawResId);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					String id = parser.getAttributeValue(null, "id");
					String name = parser.getAttributeValue(null, "name");
					if (id != null) {
						items.add(new String[] { id, name != null ? name : id });
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
		return items;
	}

	public static ArrayList<String> loadPropertyIdsFromXML(int rawResId) {
		ArrayList<String> ids = new ArrayList<String>();
		for (String[] item : loadItemsFromXML(rawResId)) {
			ids.add(item[0]);
		}
		return ids;
	}

	/** id -> display name */
	public static Properties getPropertiesIdNameWithIdAsKey(int rawResId) {
		Properties props = new Properties();
		for (String[] item : loadItemsFromXML(rawResId)) {
			props.setProperty(item[0], item[1]);
		}
		return props;
	}

	/** display name -> id */
	public static Properties getPropertiesIdNameWithNameAsKey(int rawResId) {
		Properties props = new Properties();
		for (String[] item : loadItemsFromXML(rawResId)) {
			props.setProperty(item[1], item[0]);
		}
		return props;
	}

	/** A null or empty string gives empty Properties. */
	public static Properties getPropertiesFromSerializedString(String serialized) {
		Properties props = new Properties();
		if (serialized != null && serialized.length() > 0) {
			try {
				props.load(new StringReader(serialized));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return props;
	}

	public static String getSerializedPropertyString(Properties props) {
		StringWriter writer = new StringWriter();
		if (props != null) {
			try {
				props.store(writer, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return writer.toString();
	}

	/** Keeps the stored entries whose ids are in the raw list. */
	public static Properties getPropertiesToUse(Properties props, int rawResId) {
		Properties result = new Properties();
		if (props != null) {
			for (String id : loadPropertyIdsFromXML(rawResId)) {
				String value = props.getProperty(id);
				if (value != null) {
					result.setProperty(id, value);
				}
			}
		}
		return result;
	}

	/** Keeps the entries of the raw list that are set: empty and "false" values are not stored. */
	public static Properties getPropertiesToSave(Properties props, int rawResId) {
		Properties result = getPropertiesToUse(props, rawResId);
		for (String id : result.stringPropertyNames()) {
			String value = result.getProperty(id);
			if (value.length() == 0 || value.equalsIgnoreCase("false")) {
				result.remove(id);
			}
		}
		return result;
	}
}
