package org.renbenex.medtracker.loader;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.util.MHIOUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTHttpUtil;

/**
 * Loads server data (GET) in the background and keeps the last answer per URL in the cache
 * directory. Cached data younger than the given age is used without a request; when the request
 * fails, older cached data is used. The listener is called exactly once, on the main thread, with
 * null when there is no data.
 */
public class MTDataLoader {

	public interface MTDataListener<T> {
		public void onNewDataReceived(String url, T data);
	}

	private static MTDataLoader instance;

	public static synchronized MTDataLoader getInstance() {
		if (instance == null) {
			instance = new MTDataLoader();
		}
		return instance;
	}

	/**
	 * @param retries
	 *            extra attempts after a failed request
	 * @param maxCacheAge
	 *            age in milliseconds up to which cached data is used; 0 always requests
	 * @param listener
	 *            gets the JSON object, or null; may be null
	 */
	public void getJSONData(String url, int retries, long maxCacheAge, MTDataListener<JSONObject> listener) {
		load(url, retries, maxCacheAge, listener, true);
	}

	public void getStringData(String url, int retries, long maxCacheAge, MTDataListener<String> listener) {
		load(url, retries, maxCacheAge, listener, false);
	}

	public boolean hasCachedData(String url) {
		return getCacheFile(url).exists();
	}

	private <T> void load(final String url, final int retries, final long maxCacheAge,
			final MTDataListener<T> listener, final boolean json) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				String text = getText(url, retries, maxCacheAge);
				if (text == null || !json) {
					return text;
				}
				try {
					return new JSONObject(text);
				} catch (JSONException e) {
					MTDebug.log("Not a JSON object from " + url);
					return null;
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				if (listener != null) {
					listener.onNewDataReceived(url, (T) result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private String getText(String url, int retries, long maxCacheAge) {
		File cacheFile = getCacheFile(url);
		if (cacheFile.exists() && System.currentTimeMillis() - cacheFile.lastModified() < maxCacheAge) {
			String cached = readCache(cacheFile);
			if (cached != null) {
				return cached;
			}
		}
		for (int attempt = 0; attempt <= retries; attempt++) {
			try {
				String text = MTHttpUtil.request("GET", url, null);
				writeCache(cacheFile, text);
				return text;
			} catch (IOException e) {
				MTDebug.log("Loading " + url + " failed: " + e.getMessage());
			}
		}
		return cacheFile.exists() ? readCache(cacheFile) : null;
	}

	private File getCacheFile(String url) {
		File dir = new File(MTApp.getContext().getCacheDir(), "mt_data_loader");
		return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	private static String readCache(File file) {
		try {
			return MHIOUtil.getInputStreamAsString(new FileInputStream(file));
		} catch (IOException e) {
			return null;
		} catch (MHHapiException e) {
			return null;
		}
	}

	private static synchronized void writeCache(File file, String text) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			MTDebug.log("Caching failed: " + e.getMessage());
		}
	}
}
