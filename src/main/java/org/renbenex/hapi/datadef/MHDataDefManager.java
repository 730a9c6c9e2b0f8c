package org.renbenex.hapi.datadef;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;

/**
 * Holds the data definitions shipped in res/raw/data_definitions.json: an object keyed by app key,
 * each holding a list of {"id", "name" (defaults to the id), "section", "type", "choices" (ids,
 * equal to their names), "default", "ttc"}. Boolean definitions get the choices True and False.
 */
public class MHDataDefManager {
	private static MHDataDefManager instance;

	private List<MHDataDef> dataDefs = new ArrayList<MHDataDef>();
	private Map<String, MHDataDef> dataDefsById = new LinkedHashMap<String, MHDataDef>();

	public static synchronized MHDataDefManager getInstance() {
		if (instance == null) {
			MHDataDefManager manager = new MHDataDefManager();
			manager.load();
			instance = manager;
		}
		return instance;
	}

	private void load() {
		try {
			InputStream in = MTApp.getContext().getResources().openRawResource(R.raw.data_definitions);
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			JSONObject apps = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
			scanner.close();

			Iterator<String> appKeys = apps.keys();
			while (appKeys.hasNext()) {
				String appKey = appKeys.next();
				JSONArray defs = apps.getJSONArray(appKey);
				for (int i = 0; i < defs.length(); i++) {
					JSONObject json = defs.getJSONObject(i);
					String id = json.getString("id");
					String type = json.optString("type", "text");
					MHDataDef dd = new MHDataDef(appKey, id, json.optString("name", id), json.optString("section"),
							type, json.optBoolean("default"), json.optBoolean("ttc"));

					JSONArray choices = json.optJSONArray("choices");
					if (choices == null && "boolean".equals(type))
						choices = new JSONArray().put("True").put("False");
					for (int c = 0; choices != null && c < choices.length(); c++)
						dd.getChoices().add(new MHDataDef.MHDataDefChoice(choices.getString(c), choices.getString(c)));

					dataDefs.add(dd);
					dataDefsById.put(id, dd);
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException("Bad data definition file", e);
		}
	}

	/** All definitions keyed by field id. */
	public Map<String, MHDataDef> getDataDefinitions() {
		return new LinkedHashMap<String, MHDataDef>(dataDefsById);
	}

	/** The definitions with this field id for the app. */
	public List<MHDataDef> getDataDefinitions(String fieldId, String appKey) {
		List<MHDataDef> list = new ArrayList<MHDataDef>();
		for (MHDataDef dd : dataDefs)
			if (dd.getId().equals(fieldId) && dd.appKey.equals(appKey))
				list.add(dd);
		return list;
	}

	public MHDataDef getDataDefinitionByFieldId(String fieldId) {
		return dataDefsById.get(fieldId);
	}

	/** The definitions of a section, for every app. */
	public List<MHDataDef> getSectionDefinitions(String section) {
		return getSectionDefinitions(section, null);
	}

	/** The definitions of a section for the app (every app when appKey is null). */
	public List<MHDataDef> getSectionDefinitions(String section, String appKey) {
		List<MHDataDef> list = new ArrayList<MHDataDef>();
		for (MHDataDef dd : dataDefs)
			if (dd.getSection().equals(section) && (appKey == null || dd.appKey.equals(appKey)))
				list.add(dd);
		return list;
	}

	/** The default definitions of a section, those for trying to conceive included. */
	public List<MHDataDef> getSectionDefaultDefinitions(String section, String appKey) {
		return getSectionDefaultDefinitions(section, appKey, true);
	}

	/** The default definitions of a section; those for trying to conceive only when isTTC. */
	public List<MHDataDef> getSectionDefaultDefinitions(String section, String appKey, boolean isTTC) {
		List<MHDataDef> list = new ArrayList<MHDataDef>();
		for (MHDataDef dd : getSectionDefinitions(section, appKey))
			if (dd.sectionDefault && (isTTC || !dd.ttc))
				list.add(dd);
		return list;
	}

	/** The field ids of a section. */
	public List<String> getFieldKeys(String section, String appKey) {
		List<String> keys = new ArrayList<String>();
		for (MHDataDef dd : getSectionDefinitions(section, appKey))
			keys.add(dd.getId());
		return keys;
	}
}
