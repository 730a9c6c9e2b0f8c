package org.renbenex.medtracker.util;

import org.json.JSONObject;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.loader.MTDataLoader;

/**
 * Fetches the server config and keeps the last one received.
 */
public class MTAdminControlManager {

	static final String SERVER_CONFIG = "server_config";

	private static MTAdminControlManager instance;

	public static synchronized MTAdminControlManager getInstance() {
		if (instance == null) {
			instance = new MTAdminControlManager();
		}
		return instance;
	}

	/**
	 * When no config comes back the stored one stays as it is.
	 */
	public void getServerConfigInBackground() {
		MTDataLoader.getInstance().getJSONData(MTC.url.getConfigUrl(), 0, 0,
				new MTDataLoader.MTDataListener<JSONObject>() {
					@Override
					public void onNewDataReceived(String url, JSONObject data) {
						if (data != null) {
							MTPreferenceUtil.setStringForKey(data.toString(), SERVER_CONFIG);
						}
					}
				});
	}
}
