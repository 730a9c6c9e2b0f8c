package org.renbenex.auth.model;

/**
 * A user together with its domain. Either may be null: no user signed in, or no domain known
 * (the domain list was not loaded).
 */
public class MTAccount {

	private final MTUser user;
	private final MTDomain domain;

	public MTAccount(MTUser user, MTDomain domain) {
		this.user = user;
		this.domain = domain;
	}

	public MTUser getUser() {
		return user;
	}

	public MTDomain getDomain() {
		return domain;
	}

	/**
	 * For logs: the user id and the domain id, never the secret.
	 */
	@Override
	public String toString() {
		return "MTAccount[user=" + (user == null ? null : user.getId()) + (user != null && user.isAnonymous() ? " (anonymous)" : "")
				+ ", domain=" + (domain == null ? null : domain.getId()) + "]";
	}
}
