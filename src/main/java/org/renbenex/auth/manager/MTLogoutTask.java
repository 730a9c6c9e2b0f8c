/*
 * Logs out through the shared account manager off the main thread, then starts the anonymous-user
 * service and reports the logout result to the callback.
 */
package org.renbenex.auth.manager;

import android.content.Intent;
import android.os.AsyncTask;

import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.service.MTAnonymousUserCreationService;
import org.renbenex.medtracker.MTApp;

public class MTLogoutTask extends AsyncTask<Void,Integer,Integer> {

	private MTResponseCallback mCallback;
	
	
	public MTLogoutTask(MTResponseCallback mCallback) {
		this.mCallback = mCallback;
	}

	@Override
	protected void onPreExecute() {
	
		super.onPreExecute();
	}
	
	@Override
	protected synchronized Integer doInBackground(Void... params) {
		
		return MTAccountManager.getInstance().logout();	
	}
	
	@Override
	protected void onPostExecute(Integer response) {
		super.onPostExecute(response);

		// The service is started before the callback, so a new anonymous user is already being
		// created when the caller learns of the logout.
		MTApp.getContext().startService(new Intent(MTApp.getContext(),MTAnonymousUserCreationService.class));
		mCallback.onResponse(response);
	}
	
}
