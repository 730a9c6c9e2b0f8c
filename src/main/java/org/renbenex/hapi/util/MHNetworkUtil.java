/*
 * Reports whether the device has a connected network, as read from the system connectivity
 * service.
 */
package org.renbenex.hapi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MHNetworkUtil {

	/**
	 * @return whether the device has a connected network
	 */
	public static boolean canMakeRequests(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If there is no connectivity service or no active network, the result is false instead of
		// a null dereference.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
