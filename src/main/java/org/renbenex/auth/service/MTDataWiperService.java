/*
 * A started service that does not allow binding, since onBind returns null.
 */
package org.renbenex.auth.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MTDataWiperService extends Service {

	protected MTDataWiperService getDataWiperService(){
		return this;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	

}
