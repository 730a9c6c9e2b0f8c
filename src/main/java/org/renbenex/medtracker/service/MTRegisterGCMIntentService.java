/*
 * Posts a registration record, made of the device id, the app key and the platform "android", to
 * the register-device URL on IntentService's worker thread. The outcome is only logged.
 */
package org.renbenex.medtracker.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTHttpUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * Registers this installation of the signed-in user with the server for community forum
 * notifications. Nothing happens when the server cannot be reached.
 */
public class MTRegisterGCMIntentService extends IntentService {

	/**
	 * Public and static, it holds the fully qualified class name for code that refers to this
	 * service by name.
	 */
	public static String serviceName = MTRegisterGCMIntentService.class.getName();

	/**
	 * IntentService needs a public no-argument constructor; the string names its worker thread.
	 */
	public MTRegisterGCMIntentService() {
		super("MTRegisterGCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Any IOException or JSONException ends the attempt with a log line and no retry.
		try {
			JSONObject registration = new JSONObject();
			registration.put("device_id", MTPreferenceUtil.getDeviceId());
			registration.put("app_key", MTValues.getAppKey());
			registration.put("platform", "android");
			MTHttpUtil.request("POST", MTC.url.getRegisterDeviceUrl(), registration.toString());
			// Reached only when request returned without throwing.
			MTDebug.log("Registered for forum notifications");
		} catch (IOException e) {
			MTDebug.log("Forum notification registration failed: " + e.getMessage());
		} catch (JSONException e) {
			MTDebug.log("Forum notification registration failed: " + e.getMessage());
		}
	}
}
