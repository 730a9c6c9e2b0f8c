package org.renbenex.auth.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * The store of the current user (a preference holding the user's JSON).
 */
public class MTUserUtil {

	private static final String KEY_USER = "mt_user";

	/**
	 * @return the stored user, or an empty MTUser (no id) when none is stored; never null
	 */
	public static MTUser getUser() {
		String json = MTPreferenceUtil.getStringForKey(KEY_USER, null);
		if (!TextUtils.isEmpty(json)) {
			try {
				return new MTUser(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new MTUser();
	}

	public static void setUser(MTUser user) {
		MTPreferenceUtil.setStringForKey(user.toJSON().toString(), KEY_USER);
	}
}
