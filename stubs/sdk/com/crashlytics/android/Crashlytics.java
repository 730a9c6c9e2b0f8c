/*
 * Stand-in for Crashlytics' crash reporter, which no public registry serves (stubs/, named in the README).
 * Only the member the app calls: the crash report keys, kept in memory for this process.
 */
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public final class Crashlytics {
    private static final Map<String, String> keys = new HashMap<String, String>();

    private Crashlytics() {
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }
}
