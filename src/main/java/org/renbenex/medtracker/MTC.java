package org.renbenex.medtracker;

import android.text.TextUtils;

import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Framework constants. Every server URL is built from one base URL: the preference
 * "server_base_url", or the string resource server_base_url when it is not set.
 */
public class MTC {

	public static class url {

		public static String getBaseUrl() {
			String base = MTPreferenceUtil.getStringForKey("server_base_url", null);
			if (TextUtils.isEmpty(base)) {
				base = MTApp.getContext().getString(R.string.server_base_url);
			}
			return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
		}

		public static String getDomainsUrl() {
			return getBaseUrl() + "/domains";
		}

		public static String getConfigUrl() {
			return getBaseUrl() + "/config";
		}

		public static String getAppUsageUrl() {
			return getBaseUrl() + "/analytics/app_usage";
		}

		public static String getRegisterDeviceUrl() {
			return getBaseUrl() + "/notifications/register";
		}

		public static String getHealthDataUrl() {
			return getBaseUrl() + "/health_data";
		}

		public static String getHealthDataDeleteUrl() {
			return getBaseUrl() + "/health_data/delete";
		}
	}

	/**
	 * Marks the health-data database helper.
	 */
	public interface db {
	}
}
