package org.renbenex.medtracker.hd;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.MTDataChangeListener;
import org.renbenex.medtracker.dao.MTClientDAO;
import org.renbenex.medtracker.dao.MTServerDAO;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTListUtil;

public class MTHapiTracker implements MTHapiTrackerInterface {
	/**
	 * Static, so every instance shares the context of the most recently constructed one.
	 */
	private static Context mContext = null;

	/**
	 * This class use local app context for update data via HAPI.
	 * 
	 * @param context
	 *            - current Application Context
	 */
	public MTHapiTracker(Context context) {
		// The application context is held rather than the caller's, so an Activity is not kept
		// alive by this static field.
		mContext = context.getApplicationContext();
	}

	/**
	 * Does a query for all the data rows that is requested
	 * 
	 * @param startDate
	 *            - The minimum start date of the {date_logged} field. If left
	 *            blank, then all dates up to the beginning of time will be
	 *            searched.
	 * @param endDate
	 *            - The maximum end date of the {date_logged} duration field. If
	 *            left blank, then all dates into the future will be searched.
	 *            e.g. entries = days loaded
	 * @param fields
	 *            - the fields from data row that is responsible for syncing. It
	 *            should be synced with the server.
	 * @param queryServiceIntent
	 *            - Intent to the service responsible for fetching data from
	 *            server.
	 * @param listener
	 *            - Callback interface
	 * @return the list of data, it may be null
	 */
	@Override
	public ArrayList<MTHealthData> query(Date startDate, Date endDate,
			List<String> fields, Intent queryServiceIntent,
			MTDataChangeListener listener) {

		// Local dates are shifted to UTC before both the local query and the service extras, so
		// both use the same instants.
		if (startDate != null)
			startDate = MTDateUtil.getUTCFromLocal(
					MTDateUtil.dateToCalendar(startDate)).getTime();

		if (endDate != null)
			endDate = MTDateUtil.getUTCFromLocal(
					MTDateUtil.dateToCalendar(endDate)).getTime();

		// Do the local data fetch
		ArrayList<MTHealthData> dataList = MTClientDAO.query(startDate,
				endDate, null, fields);

		// A fresh key per call ties this listener to the service run started below. The listener
		// registry is static, so this short-lived manager still leaves it visible to others.
		String queryKey = MTHealthDataUtil.generateQueryKey();

		MTListenerManager listenerManager = new MTListenerManager();
		listenerManager.addListener(queryKey, listener);

		queryServiceIntent.putExtra("query_key", queryKey);

		// Null dates are left out of the intent, so a missing extra means no bound was given.
		if (startDate != null)
			queryServiceIntent.putExtra("start_date", startDate.getTime());
		if (endDate != null)
			queryServiceIntent.putExtra("end_date", endDate.getTime());

		queryServiceIntent.putExtra("fields",
				MTListUtil.convertToJSONArrayOfStrings(fields).toString());
		// The service runs after this method returns, so the returned list holds local data only.
		mContext.startService(queryServiceIntent);

		return dataList;
	}

	/**
	 * Save's the data in the local database and, if the user is logged in,
	 * also saves it to the server and then updates the data in the client
	 * local database again.
	 * 
	 * @param dataList
	 *            - List of all data items need to be saved.
	 */
	@Override
	public void save(List<MTHealthData> dataList) {
		// Saved locally first so the data exists even when logged out or before the server
		// responds.
		MTClientDAO.save(dataList);

		if (MTAccountManager.getInstance().isLoggedIn()) {
			MTServerDAO serverDao = new MTServerDAO();
			serverDao.save(dataList);

			// Saved again after the server call so the local rows reflect the objects' state after
			// the batch.
			MTClientDAO.save(dataList);

		}
	}

	/**
	 * Marks the provided data as deleted in the client local database and, if
	 * the user is logged in, deletes it on the server and then saves it to the
	 * client local database again.
	 * 
	 * @param dataList
	 *            - List of MHHealthData objects
	 * 
	 * @return - always 0
	 */
	@Override
	public int delete(List<MTHealthData> dataList) {

		// Items are flagged rather than removed, so the local save records them as deleted;
		// dataList must be non-null.
		for (MTHealthData hd : dataList) {
			if (!(hd.isDeleted()))
				hd.setDeleted(true);
		}

		MTClientDAO.save(dataList);

		if (MTAccountManager.getInstance().isLoggedIn()) {
			MTServerDAO serverDao = new MTServerDAO();
			serverDao.delete(dataList);

			MTClientDAO.save(dataList);

		}

		// Returns 0 on every path.
		return 0;
	}

	/**
	 * Starts the given data clean service if the user is logged in.
	 * 
	 * @param dataCleanServiceClass
	 *            - service class needs to be started
	 */
	public void clean(Class<?> dataCleanServiceClass) {
		// Cleaning is only started for a logged-in user.
		if (MTAccountManager.getInstance().isLoggedIn()) {

			Intent cleanDataIntent = new Intent(mContext,
					dataCleanServiceClass);
			mContext.startService(cleanDataIntent);
		}
	}
}
