/*
 * True when the running device's API level equals or exceeds the given one.
 */
package org.renbenex.medtracker.util;

import android.os.Build;

public class MTUtil {

	public static boolean isAndroidOSAtLeast(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}
