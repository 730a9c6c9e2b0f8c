/*
 * Sets the shared data-clean service to a limit of 200 and at most 2 requests, and clears the
 * application's data-clean running flag when the service is destroyed.
 */
package org.renbenex.mc.service;

import org.renbenex.mc.MCApplication;
import org.renbenex.medtracker.service.MTDataCleanService;

public class MCDataCleanService extends MTDataCleanService {
	
	@Override
	public int getLimit() {
		return 200;
	}

	@Override
	public int getMaxRequests() {
		return 2;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		((MCApplication) getApplicationContext()).setDataCleanRunningStatus(false);
	}
}
