package org.renbenex.hapi.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.medtracker.util.MTHttpUtil;

/**
 * Plain HTTP requests for the health data API.
 */
public class MHHttpConnection {

	/**
	 * Sends the request (params are added to the query string; params, headers and body may be
	 * null) and returns the response body. A failed connection or a status of 400 or above throws.
	 */
	public String doRequest(String url, String method, Map<String, String> params, Map<String, String> headers,
			String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(withParams(url, params)).openConnection();
			connection.setRequestMethod(method);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet())
					connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}

			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String response = "";
			if (in != null) {
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				response = scanner.hasNext() ? scanner.next() : "";
				scanner.close();
			}
			if (status >= 400)
				throw new MHHapiException("HTTP " + status + " from " + url + ": " + response);
			return response;
		} catch (IOException e) {
			throw new MHHapiException("Request to " + url + " failed", e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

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
