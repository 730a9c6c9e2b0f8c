package org.renbenex.medtracker.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MTListUtil {

	public static JSONArray convertToJSONArrayOfStrings(List<String> list) {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (String s : list) {
				array.put(s);
			}
		}
		return array;
	}

	/**
	 * @return the strings of a JSON array text; empty for null or text that is no JSON array
	 */
	public static List<String> convertToListOfStrings(String json) {
		List<String> list = new ArrayList<String>();
		if (json == null) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			list.clear();
		}
		return list;
	}
}
