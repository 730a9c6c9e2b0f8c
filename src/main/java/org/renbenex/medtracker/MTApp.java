package org.renbenex.medtracker;

import android.app.Application;
import android.content.Context;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.hd.MTHapiTracker;

/**
 * Base application: keeps the application context reachable from static code and the process-wide
 * authenticating and data-clean flags.
 */
public class MTApp extends Application {

	private static MTApp instance;
	private static Context context;
	private static volatile boolean authenticating = false;

	private volatile boolean dataCleanRunning = false;

	@Override
	public void onCreate() {
		// Set first, so everything the subclass does in onCreate can use getContext().
		instance = this;
		context = getApplicationContext();
		super.onCreate();
	}

	public static Context getContext() {
		return context;
	}

	public static MTApp getInstance() {
		return instance;
	}

	public static boolean isAuthenticating() {
		return authenticating;
	}

	public static void setAuthenticating(boolean isAuthenticating) {
		authenticating = isAuthenticating;
	}

	public void setDataCleanRunningStatus(boolean running) {
		dataCleanRunning = running;
	}

	/**
	 * Starts the app's data clean service (it pushes dirty health data to the server) for a
	 * logged-in user, unless it is running; the service clears the flag when it ends.
	 */
	public synchronized void startDataClean(Class<?> dataCleanServiceClass) {
		if (!dataCleanRunning && MTAccountManager.getInstance().isLoggedIn()) {
			dataCleanRunning = true;
			new MTHapiTracker(this).clean(dataCleanServiceClass);
		}
	}
}
