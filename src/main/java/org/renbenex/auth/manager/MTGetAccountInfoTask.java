/*
 * Fetches account info for one domain off the main thread and hands any account it gets to the
 * account manager together with a data wiper. The callback runs back on the main thread.
 */
package org.renbenex.auth.manager;

import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.thread.MTAsyncTask;
import org.renbenex.medtracker.thread.MTTaskStateListener;

public class MTGetAccountInfoTask extends MTAsyncTask{
	
	MTAccountManager accountManager;
	MTDomain domain;
	MTAccountInfoResponse callback;
	MTDataWiper dataWiper;
	
	public MTGetAccountInfoTask(MTAccountManager accountManager,MTDomain domain, MTDataWiper dataWiper, MTAccountInfoResponse callback){
		this.accountManager = accountManager;
		this.domain = domain;
		this.dataWiper = dataWiper;
		this.callback = callback;
	}
	
	@Override
	public MTTaskStateListener getTaskStateListener() {
		return null;
	}
	
	@Override
	protected MTAccount doInBackground(Void... params) {
		
		// The server call and handleNewAccount both run on the background thread, so any data wipe
		// triggered there is finished before the callback fires.
		MTAccount account = MTAccountManager.getAccountInfoFromServer(domain);
		
		if(account!=null){
			MTDebug.log("ACCOUNT: "+account.toString());
			accountManager.handleNewAccount(account,dataWiper);
		}
		
		return account;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		
		if(callback!=null){
			// A null account fails the instanceof test, so the callback is never told about a
			// failed lookup.
			if(result instanceof MTAccount)
				callback.onAccountResponse((MTAccount) result);
		}
				
	}
	
	public interface MTAccountInfoResponse{
		
		public void onAccountResponse(MTAccount account);
	}

}
