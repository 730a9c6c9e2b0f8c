package org.renbenex.hapi.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.medtracker.util.MTHttpUtil;

/**
 * Plain HTTP requests for the health data API.
 */
public class MHHttpConnection {

	/**
	 * A request to the app's server made for the current user: MTHttpUtil sends it with the user's
	 * headers. Params are added to the query string; params and body may be null. A failed request
	 * or an answer that is no JSON object throws.
	 * 
	 * @return the JSON object of the answer
	 */
	public JSONObject doUserRequest(String url, String method, Map<String, String> params, JSONObject body) {
		try {
			return new JSONObject(MTHttpUtil.request(method, withParams(url, params), body == null ? null : body.toString()));
		} catch (IOException e) {
			throw new MHHapiException("Request to " + url + " failed", e);
		} catch (JSONException e) {
			throw new MHHapiException("Bad answer from " + url, e);
		}
	}

	private static String withParams(String url, Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder fullUrl = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				fullUrl.append(fullUrl.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		return fullUrl.toString();
	}
}
