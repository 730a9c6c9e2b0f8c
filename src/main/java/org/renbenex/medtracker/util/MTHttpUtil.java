package org.renbenex.medtracker.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.util.MHIOUtil;

/**
 * Plain HTTP calls to the server.
 */
public class MTHttpUtil {

	private static final int TIMEOUT_MS = 15000;

	/**
	 * Makes sure HTTP calls keep the server's cookies, and hands them on to the WebView cookie
	 * store.
	 */
	public static synchronized void setCookies() {
		if (!(CookieHandler.getDefault() instanceof CookieManager)) {
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		}
		CookieManager cookies = (CookieManager) CookieHandler.getDefault();
		android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
		for (URI uri : cookies.getCookieStore().getURIs()) {
			for (HttpCookie cookie : cookies.getCookieStore().get(uri)) {
				webCookies.setCookie(uri.toString(), cookie.toString());
			}
		}
	}

	/**
	 * Sends the request, with the current user's X-MT-User and X-MT-Secret headers when a user
	 * exists, and a JSON body when body is not null.
	 * 
	 * @return the response text
	 * @throws IOException
	 *             when the server cannot be reached or answers with an error status
	 */
	public static String request(String method, String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod(method);
			MTUser user = MTAccountManager.getInstance().getAccount().getUser();
			if (user != null && !TextUtils.isEmpty(user.getId())) {
				connection.setRequestProperty("X-MT-User", user.getId());
				connection.setRequestProperty("X-MT-Secret", user.getSecret() == null ? "" : user.getSecret());
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			return MHIOUtil.getInputStreamAsString(connection.getInputStream());
		} catch (MHHapiException e) {
			throw new IOException(e.getCause());
		} finally {
			connection.disconnect();
		}
	}
}
