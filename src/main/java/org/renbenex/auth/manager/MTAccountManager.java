package org.renbenex.auth.manager;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTAccountUtil;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTDomainUtil;
import org.renbenex.auth.model.MTUser;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTHttpUtil;

/**
 * The current account and its calls to the server. The user is kept by MTUserManager (MTUserUtil),
 * the domain by MTDomainManager (MTDomainUtil). The server calls block, so they run on worker
 * threads; the int ones return 0 on success and -1 on any failure.
 */
public class MTAccountManager {

	private static MTAccountManager instance;

	private MTAccountManager() {
	}

	public static synchronized MTAccountManager getInstance() {
		if (instance == null)
			instance = new MTAccountManager();
		return instance;
	}

	public MTUserManager getUserManager() {
		return MTUserManager.getInstance();
	}

	public MTDomainManager getDomainManager() {
		return MTDomainManager.getInstance();
	}

	/**
	 * Never null. Its user is null while nobody, not even an anonymous user, is signed in (a user
	 * with no id counts as none); its domain is the stored current domain, or null.
	 */
	public MTAccount getAccount() {
		MTUser user = getUserManager().getCurrentUser();
		return new MTAccount(TextUtils.isEmpty(user.getId()) ? null : user, MTDomainUtil.getDomain());
	}

	/**
	 * Stores the account's user and domain; a null domain falls back to the default domain.
	 */
	public void setAccount(MTAccount account) {
		getUserManager().setCurrentUser(account.getUser());
		getDomainManager().setCurrentDomain(account.getDomain());
	}

	public boolean isLoggedIn() {
		return getAccount().getUser() != null;
	}

	/**
	 * Signs the current user in again with its stored id and secret. A user the server does not
	 * know yet (an anonymous user made on this device) is registered by it.
	 */
	public int login() {
		MTUser user = getAccount().getUser();
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("anonymous", user != null && user.isAnonymous());
		return signIn(body);
	}

	/**
	 * Signs in with an e-mail address and password; the new account replaces the current one
	 * (see handleNewAccount).
	 */
	public int login(String email, String password) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("email", email);
		body.put("password", password);
		return signIn(body);
	}

	private int signIn(Map<String, Object> body) {
		MTAccount account = requestAccount("POST", "/auth/login", new JSONObject(body).toString());
		if (account == null)
			return -1;
		handleNewAccount(account, new MTDataWiper());
		return 0;
	}

	/**
	 * Has the server make an anonymous user and makes it the current user (see handleNewAccount:
	 * it replaces a signed-in user, whose data is wiped).
	 */
	public int createAnonymousUser() {
		MTAccount account = requestAccount("POST", "/auth/anonymous", "{}");
		if (account == null)
			return -1;
		handleNewAccount(account, new MTDataWiper());
		return 0;
	}

	/**
	 * Signs the current user out at the server. It stays the current user here until the
	 * anonymous user that MTLogoutTask then has made replaces it.
	 */
	public int logout() {
		return request("POST", "/auth/logout", "{}") == null ? -1 : 0;
	}

	/**
	 * @return the current user's account in the given domain (or in its own when null), as the
	 *         server has it; null when that fails
	 */
	public static MTAccount getAccountInfoFromServer(MTDomain domain) {
		return requestAccount("GET", "/auth/account" + (domain == null ? "" : "?domain_id=" + domain.getId()), null);
	}

	/**
	 * Takes an account from the server: when it belongs to another signed-in (not anonymous) user,
	 * the data of the current one is wiped first. A null account changes nothing.
	 */
	public synchronized void handleNewAccount(MTAccount account, MTDataWiper dataWiper) {
		if (account == null)
			return;
		MTAccount current = new MTAccount(getUserManager().getCurrentUser(), MTDomainUtil.getDomain());
		if (MTAccountUtil.shouldSwitchAccounts(current, account)) {
			MTDebug.log("Switching accounts, wiping the data of " + current);
			dataWiper.wipeData();
		}
		setAccount(account);
	}

	private static MTAccount requestAccount(String method, String path, String body) {
		String response = request(method, path, body);
		return response == null ? null : MTAccountUtil.getAccount(response);
	}

	/**
	 * A request to MTC.url's server, made for the current user (MTHttpUtil adds its headers).
	 * 
	 * @return the response body, or null when the request failed
	 */
	private static String request(String method, String path, String body) {
		try {
			return MTHttpUtil.request(method, MTC.url.getBaseUrl() + path, body);
		} catch (IOException e) {
			MTDebug.log(method + " " + path + " failed: " + e.getMessage());
			return null;
		}
	}
}
