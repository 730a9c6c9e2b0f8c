package org.renbenex.auth.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.MTApp;

public class MTAccountUtil {

	/**
	 * Gets an MTAccount object from a JSON string.

	 * @param accountJSON a string of json representing the account object
	 * @return an MTAccount object
	 */
	public static MTAccount getAccount(String  accountJSON){
		
		MTAccount account = null;
		
		// Null or empty input returns null without parsing.
		if(!TextUtils.isEmpty(accountJSON)){
			
			JSONObject accountJson;
			// user, domain and secret are required; any missing one throws JSONException and null
			// is returned. anonymous defaults to false.
			try {
				accountJson = new JSONObject(accountJSON);
				
				JSONObject userJson = accountJson.getJSONObject("user");
				JSONObject domainJson = accountJson.getJSONObject("domain");
				
				MTUser user = new MTUser(userJson);
				user.setSecret(accountJson.getString("secret"));
				user.setAnonymous(accountJson.optBoolean("anonymous",false));
				
				account = new MTAccount(user, new MTDomain(domainJson));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return account;
	}
	
	/**
	 * Based on the following criteria, determine if we switch from the current account to the given account.
	 * <br> 
	 * @param currentAccount
	 * @param otherAccount
	 * @return true if we should switch accounts to the other account
	 */
	public static boolean shouldSwitchAccounts(MTAccount currentAccount, MTAccount otherAccount){
		
		// currentAccount must not be null. otherAccount is read only when the current user has an
		// id, so it must not be null then.
		MTUser currentUser = currentAccount.getUser();
		
		//Should not switch accounts if there is no current logged in user
		
		if(!TextUtils.isEmpty(currentUser.getId())){
			
			
			MTUser otherUser = otherAccount.getUser();
			
			//1) If the given account's user object has data and the user ids are different,
			//	 we should switch accounts.
			//2) Should not switch if current user is anonymous.
			
			if(otherUser!=null && !currentUser.isAnonymous() && !currentUser.getId().equals(otherUser.getId()))
				return true;
		}
		
		
		return false;
	}
	
	public static boolean shouldStartAuthentication(){
		// True only when no user id is stored and no authentication, such as anonymous user
		// creation, is already running.
		return !userExists()&&!MTApp.isAuthenticating();
	}
	
	public static boolean userExists(){
		
		MTUser user = MTAccountManager.getInstance().getUserManager().getCurrentUser();
		
		// A user with an empty id counts as absent.
		if(user!=null && !TextUtils.isEmpty(user.getId()))
			return true;
		
		return false;
		
	}
}
