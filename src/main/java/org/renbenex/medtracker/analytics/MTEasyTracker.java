/*
 * Logs screen starts and stops, events and errors as debug lines through MTDebug.log, and sends
 * them nowhere else.
 */
package org.renbenex.medtracker.analytics;

import android.app.Activity;

import org.renbenex.medtracker.debug.MTDebug;

/**
 * Screen, event and error tracking. No analytics service is connected, so the hits go to the debug
 * log.
 */
public class MTEasyTracker {

	public static void activityStart(Activity activity) {
		// The activity's simple class name identifies the screen, so the activity must not be
		// null.
		MTDebug.log("Tracker: screen start " + activity.getClass().getSimpleName());
	}

	public static void activityStop(Activity activity) {
		MTDebug.log("Tracker: screen stop " + activity.getClass().getSimpleName());
	}

	public static void sendEvent(String category) {
		// The missing parts reach the full overload as null.
		sendEvent(category, null, null);
	}

	public static void sendEvent(String category, String action) {
		sendEvent(category, action, null);
	}

	public static void sendEvent(String category, String action, String label) {
		// Null parts appear as "null" in the line.
		MTDebug.log("Tracker: event " + category + " / " + action + " / " + label);
	}

	public static void sendError(String category, String description) {
		MTDebug.log("Tracker: error " + category + ": " + description);
	}
}
