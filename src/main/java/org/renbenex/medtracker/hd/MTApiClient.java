package org.renbenex.medtracker.hd;

import android.os.Build;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * ApiClient class for making all the api call.
 */
public class MTApiClient {

	/**
	 * Posts the config keys and config data to the sync endpoint.
	 * 
	 * @param configsObj
	 *            - holds "supported_config_keys" and "config_data"
	 * @return the server response
	 * @throws MHHapiException
	 */
	public static String syncConfigs(JSONObject configsObj)
			throws MHHapiException {

		MHHttpConnection connection = new MHHttpConnection();

		List<NameValuePair> headers = RenbeNex.getAuthManager()
				.getRequestHeaders();
		// Add accept json content header
		headers.add(new BasicNameValuePair("Accept", "application/json"));

		// Starting from the base payload means device and app fields are always sent; the two
		// config entries below replace its empty defaults.
		JSONObject postObject = getBasicSyncJSONObject();
		try {
			// adding the config keys & their data
			postObject.put("supported_config_keys",
					configsObj.optJSONArray("supported_config_keys"));
			postObject.put("config_data",
					configsObj.optJSONObject("config_data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// make the api call and return the response
		return connection.doRequest(MTC.url.getSyncUrl(), "POST", RenbeNex
				.getAuthManager().getRequestParams(), headers,
				postObject.toString());
	}

	/**
	 * Every sync request body starts here. The version is fixed at 4.0, and the empty arrays and
	 * object are defaults that callers may overwrite. A JSONException stops filling, leaving only
	 * the fields put before it.
	 */
	public static JSONObject getBasicSyncJSONObject() {
		JSONObject postObject = new JSONObject();
		try {
			postObject.put("os", "Android");
			postObject.put("os_version", Build.VERSION.RELEASE);
			postObject.put("source", MTValues.getAppName());
			postObject.put("version", "4.0");
			postObject.put("supported_config_keys", new JSONArray());
			postObject.put("supported_keys", new JSONArray());
			postObject.put("user_data", new JSONObject());
			postObject.put("device_id", MTPreferenceUtil.getDeviceId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postObject;
	}

}
