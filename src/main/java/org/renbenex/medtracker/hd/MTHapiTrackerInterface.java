package org.renbenex.medtracker.hd;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.MTDataChangeListener;

/**
 * Entry point for reading and writing tracked health data. Save and delete act on the local store
 * and also on the server when a user is logged in. Query returns local data at once and hands
 * server fetching to the given service intent, with changes reported through the listener.
 */
public interface MTHapiTrackerInterface {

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
	 *            - Intent to the service resposible for fetching data from
	 *            server.
	 * @param listener
	 *            - Callback interface
	 * @return the list of data, it may be null
	 */

	public ArrayList<MTHealthData> query(Date startDate, Date endDate, List<String> fields,
			Intent queryServiceIntent, MTDataChangeListener listener);

	/**
	 * Save's the data in the database and updates it on the server if the
	 * user is logged in.
	 * 
	 * @param dataList
	 *            - List of all data items need to be saved.
	 */

	public void save(List<MTHealthData> dataList);

	/**
	 * Marks the provided data as deleted in the client local database and on
	 * the server if the user is logged in.
	 * 
	 * @param dataList
	 *            - List of MHHealthData objects
	 * 
	 * @return - Integer
	 */

	public int delete(List<MTHealthData> dataList);

}
