package org.renbenex.medtracker.util;

import android.text.TextUtils;

import java.util.Date;
import java.util.List;

/**
 * Keys and bounds for server queries.
 */
public class MTSyncUtil {
	private static final String MIN_LAST_UPDATED_AT_KEY = "min_last_updated_at_for_query";

	/** The same key for the same dates (null for no bound) and fields in the same order. */
	public static String generateQueryHash(Date startDate, Date endDate, List<String> fields) {
		return (startDate == null ? "" : startDate.getTime()) + "_" + (endDate == null ? "" : endDate.getTime())
				+ "_" + (fields == null ? "" : TextUtils.join(",", fields));
	}

	/** The earliest update time (epoch ms) to ask the server from, 0 when none was set. */
	public static long getMinLastUpdatedAtForQuery() {
		return Math.max(0, MTPreferenceUtil.getLongForKey(MIN_LAST_UPDATED_AT_KEY));
	}

	public static void setMinLastUpdatedAtForQuery(long lastUpdatedAt) {
		MTPreferenceUtil.setLongForKey(lastUpdatedAt, MIN_LAST_UPDATED_AT_KEY);
	}
}
