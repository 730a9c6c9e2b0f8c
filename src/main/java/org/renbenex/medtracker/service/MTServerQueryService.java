package org.renbenex.medtracker.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;
import java.util.List;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.hd.MHHealthData;
import org.renbenex.medtracker.MTDataChangeListener;
import org.renbenex.medtracker.dao.MTClientDAO;
import org.renbenex.medtracker.dao.MTServerDAO;
import org.renbenex.medtracker.dao.MTSyncDAO;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTListenerManager;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTListUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * MTServerQueryService - This is the service that sends out requests to the server for a date period
 * and for fields.
 *
 */
public class MTServerQueryService extends IntentService {

    public static final String QUERY_KEY = "query_key";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String FIELDS = "fields";

    public MTServerQueryService() {
        super("MTServerQueryService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if( intent != null && intent.getExtras() != null ) {
            Bundle bundle = intent.getExtras();
            String queryKey = bundle.getString(QUERY_KEY);
            // A missing START_DATE or END_DATE means no bound on that side (see MTHapiTracker.query).
            Date startDate = bundle.containsKey(START_DATE) ? new Date(bundle.getLong(START_DATE)) : null;
            Date endDate = bundle.containsKey(END_DATE) ? new Date(bundle.getLong(END_DATE)) : null;
            int perPage = MTPreferenceUtil.getMaxQueryResultsPerPage();
            List<String> fields = MTListUtil.convertToListOfStrings(bundle.getString(FIELDS));

            // When logged out, the answer comes from the client DB alone, with no server call.
            if( ! MTAccountManager.getInstance().isLoggedIn() ) {
                MTDebug.log("User is not logged in");
                MTListenerManager listenerManager = new MTListenerManager();
                MTDataChangeListener listener = listenerManager.getListener(queryKey);

                // Return the data.
                if (listener != null) {
                    listener.onDataChanged(startDate, endDate,
                            MTClientDAO.query(startDate, endDate, null, fields));
                }
                listenerManager.removeListener(queryKey);
            } else {
                MTDebug.log("User is logged in");
                // Else we need to make a call to read the data.
                readAndUpdateData(startDate, endDate, fields, queryKey, perPage);
            }
        }
    }

    private void readAndUpdateData(Date startDate, Date endDate, List<String> fields, String queryKey, int perPage) {
        MTSyncDAO syncDAO = new MTSyncDAO();
		MTListenerManager listenerManager = new MTListenerManager();
        Date lastServerQueryDate = syncDAO.getLastServerQueryTime(
                getApplicationContext(), startDate, endDate, fields);

        // The server is asked only if 30000 ms (30 s) have passed since the last stored query time
        // for this date range and field list. Otherwise the listener gets only what the client DB
        // already holds.
        if (MTDateUtil.hasTimeElapsed(lastServerQueryDate.getTime(), 30000/* *TODO constant */)) {
            // Time to refresh is up.

			Date currentQueryTimeStamp = new Date();
            // Remember the time just before the request, so it can be stored as the last query time for this
            // date range and field list once new data has arrived.
			List<MHHealthData> dataList = new MTServerDAO().queryForAllPages(
                    startDate, endDate, lastServerQueryDate, fields, perPage);
			MTClientDAO.save(dataList);

			// The query time is stored only when rows came back. After an empty result the older
			// time stays, so the next refresh again starts from it.
			if(dataList.size() >0){
				MTHealthDataUtil.updateHealthDataLastUpdatedTime();
				syncDAO.setLastServerQueryTime(getApplicationContext(), startDate, endDate, fields,
						currentQueryTimeStamp);
			}
        }

        // The listener for queryKey is called at most once and then removed, even if none was
        // registered.
        MTDataChangeListener listener = listenerManager.getListener(queryKey);
        if (listener != null ) {
			// Returns the data that is already present in the client DB.
            listener.onDataChanged(startDate, endDate, MTClientDAO.query(startDate, endDate, null, fields));
        }
        listenerManager.removeListener(queryKey);
    }
}
