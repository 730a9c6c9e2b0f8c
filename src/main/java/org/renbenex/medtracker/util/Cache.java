package org.renbenex.medtracker.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept in memory for this process.
 */
public class Cache {

	private static final Map<String, String> values = new HashMap<String, String>();

	public static synchronized void setValue(String key, String value) {
		values.put(key, value);
	}
}
