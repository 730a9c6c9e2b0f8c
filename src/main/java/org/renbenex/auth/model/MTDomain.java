package org.renbenex.auth.model;

import org.json.JSONObject;

/**
 * A domain (a tenant of the server) as the server describes it: id, name, hostname, logo_url.
 */
public class MTDomain {

	private final JSONObject json;

	public MTDomain(JSONObject json) {
		this.json = json;
	}

	public String getId() {
		return json.optString("id");
	}

	public String getLogoUrl() {
		return json.optString("logo_url");
	}

	/**
	 * The domain's JSON, which is also its stored form (MTDomainUtil).
	 */
	@Override
	public String toString() {
		return json.toString();
	}
}
