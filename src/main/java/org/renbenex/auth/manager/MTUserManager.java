package org.renbenex.auth.manager;

import android.text.TextUtils;

import org.renbenex.auth.model.MTUser;
import org.renbenex.auth.model.MTUserUtil;

public class MTUserManager {

	private static MTUserManager instance;
	
	
	private MTUserManager(){}
	
	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized MTUserManager getInstance(){
		if(instance==null)
			instance = new MTUserManager();
		return instance;
	}
	
	/**
	 * @return the current user
	 */
	public  MTUser getCurrentUser(){
		
		// getUser must not return null. The fallback user has no secret and is anonymous unless
		// the login manager reports a RenbeNex account.
		MTUser user = MTUserUtil.getUser();
		
		//If the stored user has no id or secret, create a new MTUser object
		//from the user info in MTLoginManager.
		if(TextUtils.isEmpty(user.getId()) || TextUtils.isEmpty(user.getSecret()))
			user = new MTUser(MTLoginManager.getUserId(),MTLoginManager.getUserName(),null,!MTLoginManager.isRenbeNexAccountUser(),null);
		
		return user;
	}
	
	/**
	 * Sets the current user.
	 * @param user
	 */
	public  void setCurrentUser(MTUser user){
		// A null user is stored as an empty MTUser. resetCurrentUser passes a non-null user, so
		// the two methods never recurse.
		if(user==null)
			resetCurrentUser();
		else
			MTUserUtil.setUser(user);
	}
	
	public void resetCurrentUser(){
		setCurrentUser(new MTUser());
	}
	
}
