package org.renbenex.medtracker.util;

import android.app.Activity;

import com.tomorrownetworks.wrapper.TNSpotView;

/**
 * The ad spot view of each screen.
 */
public class MTAnalyticsUtil {

	public static TNSpotView registerTNSpotView(Activity activity) {
		return new TNSpotView(activity);
	}

	/**
	 * Tells the spot that the screen (with the given title, may be null) changed.
	 */
	public static void notifyTNSpotViewUpdated(Activity activity, TNSpotView spotView, String title) {
		if (spotView != null) {
			spotView.setContentDescription(title);
			spotView.resetSpot();
		}
	}
}
