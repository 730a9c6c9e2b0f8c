/*
 * Writes debug lines under one tag, adds crash-report breadcrumbs, and reads whether crash
 * reporting is on from resources.
 */
package org.renbenex.medtracker.debug;

import android.util.Log;

import com.crittercism.app.Crittercism;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;

/**
 * Debug log lines and crash-report breadcrumbs.
 */
public class MTDebug {

	private static final String TAG = "MTDebug";

	public static void log(String message) {
		// String.valueOf logs a null message as "null" instead of passing null to Log.d.
		Log.d(TAG, String.valueOf(message));
	}

	public static void breadCrumb(String message) {
		// Each breadcrumb also appears in the debug log.
		log(message);
		Crittercism.leaveBreadcrumb(message);
	}

	public static boolean isCrashReportingEnabled() {
		return MTApp.getContext().getResources().getBoolean(R.bool.crash_reporting_enabled);
	}
}
