/*
 * Creates an anonymous user in the background and, if that works, fetches the account for the
 * current domain and installs it. While the service exists it marks the app as authenticating, and
 * MTAccountUtil.shouldStartAuthentication returns false during that time.
 */
package org.renbenex.auth.service;

import android.app.IntentService;
import android.content.Intent;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTDataWiper;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;

public class MTAnonymousUserCreationService extends IntentService {

	public MTAnonymousUserCreationService() {
		super("MTAnonymousUserCreationService");
	
	}
	@Override
	public void onCreate() {
		
			MTDebug.log("onCreate");
			super.onCreate();

			// The flag is set before any intent is handled and cleared in onDestroy, so it covers
			// the whole time work is queued.
			MTApp.setAuthenticating(true);
	
	}
	
	@Override
	public void onDestroy() {
		MTDebug.log("onDestroy");

		MTApp.setAuthenticating(false);
		
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent,int startId) {
		super.onStart(intent,startId);
		
		
	}

	public MTDataWiper getDataWiper(){
		// Each call returns a new wiper, so no wiper state is kept between intents.
		return new MTDataWiper();
	}
	
	@Override
	protected synchronized  void onHandleIntent(Intent intent) {
		
			MTDebug.log("onHandleIntent : threadId : "+android.os.Process.myTid());
			MTAccountManager am = MTAccountManager.getInstance();
		
			int result = am.createAnonymousUser();
			
			// Only a result of 0 leads to fetching the account, and any other result ends the
			// intent without further work.
			if(result == 0){
			
				MTDebug.log("GETTING THE ACCOUNT");
				MTAccount account = MTAccountManager.getAccountInfoFromServer(am.getDomainManager().getCurrentDomain());
		
				am.handleNewAccount(account,getDataWiper());
			}
			

	}

}
