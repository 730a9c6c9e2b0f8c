package org.renbenex.auth.manager;

import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * The login store of older versions, read by MTUserManager when no current user is stored.
 */
public class MTLoginManager {

	public static String getUserId() {
		return MTPreferenceUtil.getStringForKey("user_id", null);
	}

	public static String getUserName() {
		return MTPreferenceUtil.getStringForKey("username", null);
	}

	public static boolean isRenbeNexAccountUser() {
		return MTPreferenceUtil.getBooleanForKey("renbenex_account_user", false);
	}
}
