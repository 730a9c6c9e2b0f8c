/*
 * Each start queues an intent, and IntentService handles them one at a time on its worker thread.
 * There it repeats the blocking login with the stored credentials and logs only the resulting
 * code.
 */
package org.renbenex.auth.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * Signs the current user in with the server off the UI thread (MTAccountManager.login).
 */
public class MTAuthIntentService extends IntentService {

	public MTAuthIntentService() {
		super("MTAuthIntentService");
	}

	public static void login(Context context) {
		context.startService(new Intent(context, MTAuthIntentService.class));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MTDebug.log("MTAuthIntentService login: " + MTAccountManager.getInstance().login());
	}
}
