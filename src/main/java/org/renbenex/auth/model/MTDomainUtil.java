package org.renbenex.auth.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTDomainManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * The one store of the current domain (a preference holding the domain's JSON): MTDomainManager
 * writes it, MTAccountManager.getAccount reads it.
 */
public class MTDomainUtil {

	private static final String KEY_DOMAIN = "mt_domain";
	private static final String DEFAULT_DOMAIN_ID = "1";

	/**
	 * A null domain removes the stored one.
	 */
	public static void setDomain(MTDomain domain) {
		MTPreferenceUtil.setStringForKey(domain == null ? null : domain.toString(), KEY_DOMAIN);
	}

	/**
	 * @return the stored domain, or null when none is stored
	 */
	public static MTDomain getDomain() {
		String json = MTPreferenceUtil.getStringForKey(KEY_DOMAIN, null);
		if (!TextUtils.isEmpty(json)) {
			try {
				return new MTDomain(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * @return domain "1" of the loaded list, or null while the list is not loaded
	 */
	public static MTDomain getDefaultDomain() {
		return MTDomainManager.getInstance().getDomain(DEFAULT_DOMAIN_ID);
	}

	/**
	 * Reads {"domains":[{...}, ...]}; null or other input gives an empty list.
	 */
	public static List<MTDomain> getDomains(JSONObject data) {
		List<MTDomain> domains = new ArrayList<MTDomain>();
		JSONArray array = data == null ? null : data.optJSONArray("domains");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject domain = array.optJSONObject(i);
			if (domain != null) {
				domains.add(new MTDomain(domain));
			}
		}
		return domains;
	}
}
