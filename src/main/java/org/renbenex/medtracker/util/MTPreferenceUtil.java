/*
 * Static access to SharedPreferences stores opened through the app context in private mode,
 * reopened by name on every call. Generic get/set pairs sit under key-specific helpers that mostly
 * use the default store. Setters take the value first and the key second. Every write uses apply,
 * except migratePreferences, which copies typed values into the default store and commits both
 * stores.
 */
package org.renbenex.medtracker.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;

/**
 * Static settings access. The one- and two-argument forms use the framework's own store
 * ("mt_preferences"); the three-argument forms take the name of the store to use.
 */
public class MTPreferenceUtil {

	/**
	 * Name of the default store, used by the one- and two-argument forms and by every key-specific
	 * helper below.
	 */
	private static final String PREFERENCES_FILE = "mt_preferences";

	private static SharedPreferences getPreferences(String file) {
		// MODE_PRIVATE limits the file to this app; the context returns the same store object for
		// the same name, so repeated lookups are cheap.
		return MTApp.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	private static SharedPreferences getPreferences() {
		return getPreferences(PREFERENCES_FILE);
	}

	// Default store

	public static boolean getBooleanForKey(String key, boolean defaultValue) {
		return getBooleanForKey(key, defaultValue, PREFERENCES_FILE);
	}

	public static void setBooleanForKey(boolean value, String key) {
		setBooleanForKey(value, key, PREFERENCES_FILE);
	}

	public static int getIntForKey(String key, int defaultValue) {
		return getPreferences().getInt(key, defaultValue);
	}

	public static void setIntForKey(int value, String key) {
		getPreferences().edit().putInt(key, value).apply();
	}

	public static String getStringForKey(String key, String defaultValue) {
		return getStringForKey(key, defaultValue, PREFERENCES_FILE);
	}

	public static void setStringForKey(String value, String key) {
		setStringForKey(value, key, PREFERENCES_FILE);
	}

	/**
	 * @return the stored value, or -1 when none is stored
	 */
	public static long getLongForKey(String key) {
		// -1 stands for "not stored", so a stored -1 reads the same as none;
		// getMinLastUpdatedAtForQuery in MTSyncUtil clamps this to 0.
		return getPreferences().getLong(key, -1);
	}

	public static void setLongForKey(long value, String key) {
		// apply updates the in-memory store at once and writes to disk in the background, so a
		// read right after sees the new value.
		getPreferences().edit().putLong(key, value).apply();
	}

	// Named store

	public static boolean getBooleanForKey(String key, boolean defaultValue, String file) {
		return getPreferences(file).getBoolean(key, defaultValue);
	}

	public static void setBooleanForKey(boolean value, String key, String file) {
		getPreferences(file).edit().putBoolean(key, value).apply();
	}

	public static String getStringForKey(String key, String defaultValue, String file) {
		return getPreferences(file).getString(key, defaultValue);
	}

	public static void setStringForKey(String value, String key, String file) {
		getPreferences(file).edit().putString(key, value).apply();
	}

	/**
	 * Moves the given keys, with their types, from the named store into the default store. Keys
	 * the source does not hold are skipped.
	 */
	@SuppressWarnings("unchecked")
	public static void migratePreferences(String sourceFile, List<String> keys) {
		SharedPreferences source = getPreferences(sourceFile);
		// A snapshot of the source taken once, so the loop reads values as they were before any
		// removal.
		Map<String, ?> all = source.getAll();
		SharedPreferences.Editor target = getPreferences().edit();
		SharedPreferences.Editor sourceEditor = source.edit();
		for (String key : keys) {
			// A missing key gives null, which matches no branch below and reaches continue, so it
			// is neither copied nor removed from the source.
			Object value = all.get(key);
			if (value instanceof Boolean) {
				target.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				target.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				target.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				target.putFloat(key, (Float) value);
			} else if (value instanceof String) {
				target.putString(key, (String) value);
			} else if (value instanceof Set) {
				// Stores only hold string sets, so the unchecked cast matches what getAll can
				// return.
				target.putStringSet(key, (Set<String>) value);
			} else {
				continue;
			}
			// Reached only after a put, so a key leaves the source only when its value was copied.
			sourceEditor.remove(key);
		}
		// The target is committed before the source, so a stop between the two commits leaves the
		// key in both stores rather than in neither.
		target.commit();
		sourceEditor.commit();
	}

	// App usage

	public static long getUsageCount() {
		return getPreferences().getLong("usage_count", 0);
	}

	public static void setUsageCount(long usageCount) {
		getPreferences().edit().putLong("usage_count", usageCount).apply();
	}

	public static synchronized void incrementUsageCount() {
		// Read and write together under the class lock, so two calls from this process each count:
		// 4 becomes 5, then 6.
		setUsageCount(getUsageCount() + 1);
	}

	public static boolean isFirstRunTracked() {
		return getBooleanForKey("first_run_tracked", false);
	}

	public static void markFirstRunTracked(boolean firstRunTracked) {
		setBooleanForKey(firstRunTracked, "first_run_tracked");
	}

	/**
	 * @return the time of the first recorded start in milliseconds, or -1 when none is stored
	 */
	public static long getInstallationTime() {
		return getLongForKey("installation_time");
	}

	public static void setInstallationTime() {
		// Each call overwrites the stored time with now.
		setLongForKey(System.currentTimeMillis(), "installation_time");
	}

	public static void setIsAppUpdated(boolean isAppUpdated) {
		setBooleanForKey(isAppUpdated, "is_app_updated");
	}

	public static boolean isSetupComplete() {
		return getBooleanForKey("setup_complete", false);
	}

	public static boolean isTimeOfDayMigrated() {
		return getBooleanForKey("time_of_day_migrated", false);
	}

	public static void setTimeOfDayMigrated(boolean migrated) {
		setBooleanForKey(migrated, "time_of_day_migrated");
	}

	public static void setCalendarIconProperty(int iconNum, String propertyName) {
		// The key carries the icon number, e.g. 3 gives "calendar_icon_3".
		setStringForKey(propertyName, "calendar_icon_" + iconNum);
	}

	/**
	 * @return the stored BBT units, or the first entry of the temperature_units array
	 */
	public static String getBBTUnits() {
		String units = getStringForKey("bbt_units", null);
		// The fallback is read from resources on each call and is not stored.
		return units != null ? units : MTValues.getStringArray(R.array.temperature_units)[0];
	}

	public static void setBBTUnits(String units) {
		setStringForKey(units, "bbt_units");
	}

	public static boolean getIsCommunityForumNotificationEnabled() {
		return getBooleanForKey("community_forum_notification_enabled", true);
	}

	public static int getMaxQueryResultsPerPage() {
		// 100 until a value is set with setIntForKey.
		return getIntForKey("max_query_results_per_page", 100);
	}

	/**
	 * @return an id for this installation, generated and stored on first use
	 */
	public static synchronized String getDeviceId() {
		// Synchronized so two first calls cannot make and store two different ids; later calls
		// return the stored one.
		String deviceId = getStringForKey("device_id", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			setStringForKey(deviceId, "device_id");
		}
		return deviceId;
	}
}
