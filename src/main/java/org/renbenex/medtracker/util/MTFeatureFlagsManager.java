package org.renbenex.medtracker.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feature flags from the last server config (see MTAdminControlManager). Without one, every flag
 * has its default.
 */
public class MTFeatureFlagsManager {

	private static MTFeatureFlagsManager instance;

	public static synchronized MTFeatureFlagsManager getInstance() {
		if (instance == null) {
			instance = new MTFeatureFlagsManager();
		}
		return instance;
	}

	/**
	 * @return whether community forum notifications are on; false by default
	 */
	public boolean getFlagForNotification() {
		return getFlag("notification", false);
	}

	private boolean getFlag(String name, boolean defaultValue) {
		String config = MTPreferenceUtil.getStringForKey(MTAdminControlManager.SERVER_CONFIG, null);
		if (config == null) {
			return defaultValue;
		}
		try {
			JSONObject flags = new JSONObject(config).optJSONObject("feature_flags");
			return flags == null ? defaultValue : flags.optBoolean(name, defaultValue);
		} catch (JSONException e) {
			return defaultValue;
		}
	}
}
