package org.renbenex.auth.model;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of a domain. An empty id means "no user". The secret is the credential sent with every
 * request made for the user (header X-MT-Secret, beside X-MT-User with the id).
 */
public class MTUser {

	private String id;
	private String name;
	private String secret;
	private boolean anonymous;
	private String domainId;

	public MTUser() {
	}

	public MTUser(String id, String name, String secret, boolean anonymous, String domainId) {
		this.id = id;
		this.name = name;
		this.secret = secret;
		this.anonymous = anonymous;
		this.domainId = domainId;
	}

	/**
	 * Reads the "user" object of an account (id, name) and the stored form, which also holds
	 * secret, anonymous and domain_id.
	 */
	public MTUser(JSONObject json) {
		this(json.optString("id", null), json.optString("name", null), json.optString("secret", null),
				json.optBoolean("anonymous", false), json.optString("domain_id", null));
	}

	/**
	 * A user made on this device, with its own id and secret, so that it counts as a user at once
	 * and keeps its credentials; the server learns it at the next login (MTAccountManager.login).
	 */
	public static MTUser anonymousUser(String domainId) {
		return new MTUser(UUID.randomUUID().toString(), null, UUID.randomUUID().toString(), true, domainId);
	}

	public String getId() {
		return id;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	/**
	 * The stored form read back by MTUser(JSONObject). Null members are left out.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id).put("name", name).put("secret", secret).put("anonymous", anonymous)
					.put("domain_id", domainId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
