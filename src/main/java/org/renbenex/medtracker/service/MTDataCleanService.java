/*
 * Uploads locally changed health records to the server in batches, but only while a user is logged
 * in. Each handled intent calls clean with the subclass's batch size. Clean fetches up to that
 * many dirty records and sends non-deleted ones as saves and deleted ones as deletes. It writes
 * each group back locally, then fetches again until none remain or the round cap is hit.
 * Subclasses supply both numbers.
 */
package org.renbenex.medtracker.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.dao.MTClientDAO;
import org.renbenex.medtracker.dao.MTServerDAO;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * MTDataCleanService - the service that pushes dirty local data to the server in batches.
 *
 */
public abstract class MTDataCleanService extends IntentService {

	public MTDataCleanService() {
		super("MTDataCleanService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// When logged out, nothing is sent and dirty records wait for a later intent.
		if( MTAccountManager.getInstance().isLoggedIn() ) {
			clean( getLimit() );
		}
	}

	public void clean(int limit){
		ArrayList<MTHealthData> dataList = MTClientDAO.getDirtyData(limit);
		int requestCount = 0;

		// With limit 50 and getMaxRequests 3, at most 150 records are handled per intent.
		while(dataList.size() > 0 && requestCount < getMaxRequests()){
			ArrayList<MTHealthData> saveList = new ArrayList<MTHealthData>();
			ArrayList<MTHealthData> deleteList = new ArrayList<MTHealthData>();
			for(MTHealthData hd:dataList){
				// Deleted data that never reached the server only needs its local flags cleared.
				if(hd.isDeleted() && TextUtils.isEmpty(hd.getRenbenexId())){
					hd.setSavedWithoutFlags(true);
					MTClientDAO.save(hd);
					continue;
				}

				if(hd.isDeleted()){
					deleteList.add(hd);
				}else{
					saveList.add(hd);
				}
			}
			new MTServerDAO().save(saveList);
			MTClientDAO.save(saveList);
			new MTServerDAO().delete(deleteList);
			MTClientDAO.save(deleteList);
			// The count goes up once per batch, not once per record.
			dataList = MTClientDAO.getDirtyData(limit);
			requestCount++;
		}
	}

	public abstract int getLimit();
	public abstract int getMaxRequests();

}
