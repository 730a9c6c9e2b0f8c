/*
 * Sends events and super properties to Mixpanel through the instance for the app context and the
 * mixpanel_token string resource.
 */
package org.renbenex.medtracker.analytics;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;

/**
 * Mixpanel events. Mixpanel queues them and sends them when it can.
 */
public class MTMixPanel {

	/**
	 * Looked up again on every track and register call rather than kept in a field.
	 */
	private static MixpanelAPI getInstance() {
		return MixpanelAPI.getInstance(MTApp.getContext(), MTApp.getContext().getString(R.string.mixpanel_token));
	}

	/**
	 * @param properties
	 *            may be null
	 */
	public static void track(String event, JSONObject properties) {
		track(getInstance(), event, properties);
	}

	public static void track(MixpanelAPI mixpanel, String event, JSONObject properties) {
		// A null instance drops the event silently.
		if (mixpanel != null) {
			mixpanel.track(event, properties);
		}
	}

	public static void registerSuperProps(JSONObject properties) {
		MixpanelAPI mixpanel = getInstance();
		// As with tracking, a null instance means nothing is registered.
		if (mixpanel != null) {
			mixpanel.registerSuperProperties(properties);
		}
	}
}
