package org.renbenex.medtracker.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTSyncUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * Keeps one last-query timestamp per distinct query, keyed by date range plus fields, in the
 * mt_sync table of the health data provider.
 */
public class MTSyncDAO {
	public static Uri getSyncUri() {
		return Uri.parse("content://" + MTValues.getHealthDataAuthority() + "/mt_sync");
	}

	/**
	 * Retrieves the last server query time from the MTSyncData table. Returns
	 * the last possible date to query from the server if none is found.
	 */
	public Date getLastServerQueryTime(Context c, Date startDate, Date endDate, List<String> fields) {
		// The key covers both dates and the fields, so the same range asked with different fields
		// is tracked separately.
		String syncKey = MTSyncUtil.generateQueryHash(startDate, endDate, fields);
		
		// Query MTSyncData table
		Cursor cursor = c.getContentResolver().query(getSyncUri(), null, "sync_key = ?",
				new String[] { syncKey }, null);
		
		// -1 marks that no row was found; any value at or below zero falls back to the minimum
		// update time below.
		long lastSyncTime = -1;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				lastSyncTime = cursor.getLong(cursor.getColumnIndex("updated_at"));
			}
			cursor.close();
		}
		
		// Always return a Date object. Default to good unix time if database
		// doesn't have last update time.
		if(lastSyncTime <= 0) {
			lastSyncTime = MTSyncUtil.getMinLastUpdatedAtForQuery();
		}
		
		Date lastSyncDate = new Date(lastSyncTime);
		MTDebug.log("GETTING LAST SYNC TIME: " + lastSyncDate);
		return lastSyncDate;
	}

	/**
	 * Saves a server time stamp for a related syncKey in to MTSyncData table in
	 * the db
	 */
	public void setLastServerQueryTime(Context c, Date startDate, Date endDate,
			List<String> fields, Date lastSyncTime) {
		MTDebug.log("SETTING LAST SYNC TIME: " + lastSyncTime);
		String syncKey = MTSyncUtil.generateQueryHash(startDate, endDate, fields);

		// Check for existing sync data in database
		Cursor cursor = c.getContentResolver().query(getSyncUri(), null, "sync_key = ?",
				new String[] { syncKey }, null);

		ContentValues cv = new ContentValues();
		cv.put("sync_key", syncKey);
		// Stored as epoch milliseconds, which is how getLastServerQueryTime rebuilds the Date.
		cv.put("updated_at", lastSyncTime.getTime());

		if (cursor != null) {
			// An existing row for this key is updated rather than a second one inserted; a null
			// cursor is handled the same as no row.
			if (cursor.moveToFirst()) {
				// Update if cursor is more than empty
				c.getApplicationContext().getContentResolver().update(getSyncUri(), cv,
						"sync_key = ?", new String[] { syncKey });
				
				MTDebug.log("UPDATE CURSOR");
			} else {
				// Cursor is empty, let's insert
				c.getApplicationContext().getContentResolver().insert(getSyncUri(), cv);
			}

			cursor.close();
		} else {
			// Cursor is null, let's insert
			c.getApplicationContext().getContentResolver().insert(getSyncUri(), cv);
		}
	}

	public void clearSyncData(Context c) {
		// The selection "1" matches every row, so sync times for all queries are cleared.
		c.getContentResolver().delete(getSyncUri(), "1", null);
	}

}
