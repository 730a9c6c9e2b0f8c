package org.renbenex.medtracker.util;

import android.content.Context;
import android.content.pm.PackageManager;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;

/**
 * App configuration and strings, read from resources.
 */
public class MTValues {

	public static String getString(int resId) {
		return MTApp.getContext().getString(resId);
	}

	public static String[] getStringArray(int resId) {
		return MTApp.getContext().getResources().getStringArray(resId);
	}

	/**
	 * @return the key of this app's data definitions
	 */
	public static String getAppKey() {
		return getString(R.string.app_key);
	}

	public static String getAppName() {
		return getString(R.string.app_name);
	}

	public static String getDomainId() {
		return getString(R.string.domain_id);
	}

	/**
	 * @return the Facebook app id, empty when none is configured
	 */
	public static String getFacebookID() {
		return getString(R.string.facebook_app_id);
	}

	/**
	 * @return the authority of the health-data content provider
	 */
	public static String getHealthDataAuthority() {
		return getString(R.string.health_data_authority);
	}

	public static String getNewRelicAuthToken() {
		return getString(R.string.newrelic_auth_token);
	}

	public static String getVersionName() {
		Context context = MTApp.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
