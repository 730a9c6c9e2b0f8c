/*
 * Builds one usage record and posts it to the usage URL as JSON on IntentService's worker thread,
 * so the blocking HTTP call stays off the main thread. Intents are handled one at a time, and a
 * failure is only logged.
 */
package org.renbenex.medtracker.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.util.MHNetworkUtil;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTHttpUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * Reports one use of the app to the server. Nothing is reported when the server cannot be reached.
 */
public class MTAppUsageAnalyticsIntentService extends IntentService {

	public MTAppUsageAnalyticsIntentService() {
		super("MTAppUsageAnalyticsIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The incoming intent carries nothing this service reads; only this check decides whether
		// to send.
		if (!MHNetworkUtil.canMakeRequests(this)) {
			return;
		}
		try {
			JSONObject usage = new JSONObject();
			usage.put("app_key", MTValues.getAppKey());
			usage.put("version", MTValues.getVersionName());
			usage.put("device_id", MTPreferenceUtil.getDeviceId());
			usage.put("usage_count", MTPreferenceUtil.getUsageCount());
			usage.put("os", "Android");
			usage.put("os_version", Build.VERSION.RELEASE);
			// Device clock in epoch milliseconds at send time.
			usage.put("time", System.currentTimeMillis());
			MTHttpUtil.request("POST", MTC.url.getAppUsageUrl(), usage.toString());
		} catch (IOException e) {
			MTDebug.log("App usage not reported: " + e.getMessage());
		} catch (JSONException e) {
			MTDebug.log("App usage not reported: " + e.getMessage());
		}
	}
}
