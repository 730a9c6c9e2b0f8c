package org.renbenex.hapi.hd;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.medtracker.MTC;

/**
 * Queries the server's health data.
 */
public class MHQuery {

	/**
	 * All records of the fields (all fields when none are given) between the two days
	 * ("yyyy-MM-dd", UTC; null for no bound) updated after the given epoch seconds (0 for all),
	 * deleted ones too, fetched perPage at a time until the server sends an empty page.
	 * 
	 * @throws MHHapiException
	 *             when a request fails
	 */
	public static List<MHHealthData> queryForAllPages(String startDate, String endDate, long updatedAfter,
			List<String> fields, int perPage) {
		Map<String, String> params = new HashMap<String, String>();
		if (startDate != null)
			params.put("start_date", startDate);
		if (endDate != null)
			params.put("end_date", endDate);
		params.put("updated_after", String.valueOf(updatedAfter));
		if (fields != null && !fields.isEmpty())
			params.put("fields", TextUtils.join(",", fields));
		params.put("limit", String.valueOf(perPage));

		MHHttpConnection connection = new MHHttpConnection();
		List<MHHealthData> dataList = new ArrayList<MHHealthData>();
		try {
			while (true) {
				params.put("offset", String.valueOf(dataList.size()));
				JSONArray page = connection.doUserRequest(MTC.url.getHealthDataUrl(), "GET", params, null).getJSONArray("data");
				if (page.length() == 0)
					return dataList;
				for (int i = 0; i < page.length(); i++)
					dataList.add(new MHHealthData(page.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new MHHapiException("Bad health data from the server", e);
		}
	}
}
