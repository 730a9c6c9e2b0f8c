/*
 * Wraps the batch save and delete calls and the paged server query, logging their inputs. Each of
 * them catches MHHapiException and drops it. The query turns its two dates into UTC calendar-day
 * strings and turns updatedAfter into epoch seconds before it calls MTQuery.
 */
package org.renbenex.medtracker.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.hd.MHHealthData;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.hd.MTQuery;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTListUtil;

public class MTServerDAO {

	public void save(List<MTHealthData> dataList) {

		// A null list logs the " empty dataList" text instead of a size.
		MTDebug.log("save : datalist size " + (dataList!=null?dataList.size():" empty dataList"));

		try {
			// An MHHapiException here is caught and discarded, so the caller can't tell whether
			// the batch reached the server.
			MTBatch.save(dataList);
		} catch (MHHapiException e) {
		}

	}

	public void delete(List<MTHealthData> dataList) {

		MTDebug.log("datalist size " + (dataList!=null?dataList.size():" empty dataList"));

		try {
			
			MTBatch.delete(dataList);
			
		} catch (MHHapiException e) {
		}

	}

	/**
	 * Both dates are sent as UTC calendar days, so any time of day is dropped; a null date leaves
	 * that side open.
	 */
	public List<MHHealthData> queryForAllPages(Date startDate, Date endDate,
			Date updatedAfter, List<String> fields, int perPage) {

		String startDateStr = startDate == null ? null : MTDateUtil.formatDateToUTC(startDate,
				"yyyy-MM-dd");
		String endDateStr = endDate == null ? null : MTDateUtil.formatDateToUTC(endDate, "yyyy-MM-dd");

		if (startDate != null) MTDebug.log("startDate " + startDate.getTime()+" : "+MTDateUtil.formatDateToUTC(startDate,
						"yyyy-MM-dd HH:mm:ss"));
		
		if (endDate != null) MTDebug.log("endDate " + endDate.getTime()+" : "+MTDateUtil.formatDateToUTC(endDate,
				"yyyy-MM-dd HH:mm:ss"));
				
		if (updatedAfter != null){
			MTDebug.log("updatedAfter " + updatedAfter.getTime()+"  : "+MTDateUtil.formatDateToUTC(updatedAfter,
					"yyyy-MM-dd HH:mm:ss"));
		}else {
			MTDebug.log("updatedAfter is null");
		}
		
		MTDebug.log("fields : "
				+ MTListUtil.convertToJSONArrayOfStrings(fields));

		// Milliseconds are cut to whole seconds, so 1500 ms becomes 1. A null updatedAfter is sent
		// as 0.
		long updatedAfterTime = 0;
		if (updatedAfter != null)
			updatedAfterTime = updatedAfter.getTime() / 1000;
		
		// This empty list is returned if the query throws MHHapiException; on success the query's
		// own list replaces it.
		List<MHHealthData> dataList = new ArrayList<MHHealthData>();
		try {
			dataList = MTQuery.queryForAllPages(startDateStr, endDateStr, updatedAfterTime,
					fields, perPage);
		} catch (MHHapiException e) {
		}
		
		return dataList;
	}
}
