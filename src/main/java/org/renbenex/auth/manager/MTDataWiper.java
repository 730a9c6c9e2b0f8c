/*
 * Clears locally stored health and sync records and resets the health data last-updated time.
 * Callers run wipeData, which wipes user data first and then app data.
 */
package org.renbenex.auth.manager;

import android.content.Context;
import android.text.TextUtils;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.dao.MTClientDAO;
import org.renbenex.medtracker.dao.MTSyncDAO;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTDataWiper {
	
	public void wipeData(){
		wipeUserData();
		wipeAppData();
	}
	
	private void wipeUserData(){
		
		Context c = MTApp.getContext();
		// The two content URIs are only queried when a health data authority is set, while the
		// timestamp reset below always runs.
		if(!TextUtils.isEmpty(MTValues.getHealthDataAuthority())){
			// The selection "_id > 0" matches every row with a positive id, for example ids 1 to
			// 50 when there are 50 rows.
			c.getContentResolver().delete(MTClientDAO.getHealthDataUri(),"_id> ?",new String[] {"0"});
			c.getContentResolver().delete(MTSyncDAO.getSyncUri(),"_id> ?",new String[] {"0"});
		}
		MTHealthDataUtil.resetHealthDataLastUpdatedTime();
	}
	
	
	public void wipeAppData(){
		//TODO: wipe app-specific data here
	}
}
