/*
 * Runs the account manager's login on a background thread and passes its integer result to the
 * response callback on the main thread.
 */
package org.renbenex.auth.manager;

import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.medtracker.thread.MTAsyncTask;
import org.renbenex.medtracker.thread.MTTaskStateListener;

public class MTLoginTask extends MTAsyncTask{
	
	MTAccountManager accountManager;
	MTResponseCallback callBack;
	 
	
	public MTLoginTask (MTAccountManager accountManager,MTResponseCallback callBack){
		this.accountManager = accountManager;
		this.callBack = callBack;
	}
	@Override
	protected Integer doInBackground(Void... params) {
		return accountManager.login();
	}
	
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Any result that is not an Integer is dropped, and the callback is not called.
		if(result instanceof Integer){
			callBack.onResponse((Integer) result);
		} 
	}
	@Override
	public MTTaskStateListener getTaskStateListener() {
		return null;
	}

}
