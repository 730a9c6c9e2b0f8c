/*
 * Reads and writes per-day tracking records in the "main" SQLite table, one row per calendar day
 * keyed by a "date" column in epoch milliseconds. Callers get the single shared instance through
 * getInstance, which wraps DBHelperOld. Range queries normalize both ends to local midnight and
 * compare inclusively. Each returned row is mapped to a KeyValueDayDataOld: fully by
 * mapCursorRowToObject, or partly by the flow, BBT and event scans. Symptom, treatment and event
 * maps are stored as serialized strings, filtered against raw resource lists when loaded and
 * saved. migrateDataOld collapses same-day duplicates and rewrites stored dates to day boundaries.
 */
package org.renbenex.mc.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import org.renbenex.mc.C;
import org.renbenex.mc.R;
import org.renbenex.medtracker.util.MTDataUtilOld;
import org.renbenex.medtracker.util.MTDateUtil;

public class MyCyclesDAOOld implements C.data{

	private static MyCyclesDAOOld dao = null;
	private DBHelperOld				 dbHelper;

	private MyCyclesDAOOld(Context ctx) {
		dbHelper = DBHelperOld.getInstance(ctx);
	}

	/**
	 * Lazily creates the shared instance. Only the first caller's context reaches DBHelperOld;
	 * contexts passed in later calls are ignored.
	 */
	public static MyCyclesDAOOld getInstance(Context ctx) {
		if (dao == null)
			dao = new MyCyclesDAOOld(ctx);

		return dao;
	}

	/**
	 * Returns every full row whose date lies between the local midnights of both dates, inclusive,
	 * ordered by date. A row stored at a later time on the end day falls outside the range.
	 * Returns an empty list when nothing matches.
	 */
	public List<KeyValueDayDataOld> getKeyValueDayData(Date startDate,
			Date endDate) {

		Calendar startCal = new GregorianCalendar();
		Calendar endCal = new GregorianCalendar();
		startCal.setTime(startDate);
		endCal.setTime(endDate);
		startCal = MTDateUtil.getLocalMidnight(startCal);
		endCal = MTDateUtil.getLocalMidnight(endCal);

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		List<KeyValueDayDataOld> retList = new ArrayList<KeyValueDayDataOld>();

		String where = "date >= " + startCal.getTimeInMillis() + " AND "
				+ "date <= " + endCal.getTimeInMillis();

		Cursor cursor = null;
		if(! (db instanceof android.database.sqlite.SQLiteDatabase)){
			cursor = db.query("main", null, where, null,
				null, null, "date");
		}else{
			cursor = SQLiteInstrumentation.query(
				db,"main", null, where, null,
				null, null, "date");
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					KeyValueDayDataOld kvdata = MyCyclesDAOOld
							.mapCursorRowToObject(cursor);
					retList.add(kvdata);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return retList;
	}

	/**
	 * Looks up a day by exact match on its local-midnight value. Returns null if no row matches,
	 * or the first row found if several share that value.
	 */
	public KeyValueDayDataOld getKeyValueDayData(Date date) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal = MTDateUtil.getLocalMidnight(cal);

		KeyValueDayDataOld kvdata = null;
		String where = "date = " + cal.getTimeInMillis();

		Cursor cursor = null;
		if(! (db instanceof android.database.sqlite.SQLiteDatabase)){
			cursor = db.query("main", null, where,
				null, null, null, null);
		}else{
			cursor = SQLiteInstrumentation.query(
			db,"main", null, where,
				null, null, null, null);
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				kvdata = MyCyclesDAOOld.mapCursorRowToObject(cursor);
			}
			cursor.close();
		}

		return kvdata;
	}

	/**
	 * Maps the cursor's current row into a full record. Fields are read by column name, so the
	 * cursor must contain every column read here, as the full-row queries do.
	 */
	public static KeyValueDayDataOld mapCursorRowToObject(Cursor cursor) {
		Date date = new Date(cursor.getLong(cursor.getColumnIndex("date")));

		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal = MTDateUtil.getLocalMidnightCalendarFromUTC(cal);

		KeyValueDayDataOld kvdata = new KeyValueDayDataOld(cal);

		Calendar lastUpdatedCal = new GregorianCalendar();
		lastUpdatedCal.setTimeInMillis(cursor.getLong(cursor
				.getColumnIndex("last_update_timestamp")));
		kvdata.lastUpdateTimestamp = lastUpdatedCal;

		kvdata.id = cursor.getLong(cursor.getColumnIndex("_id"));

		String dataString = cursor.getString(cursor.getColumnIndex("symptoms"));
		// The serialized text is parsed, then passed through the symptoms resource list to produce
		// what the record holds. Treatments and events below follow the same pattern.
		Properties dataProps = MTDataUtilOld
				.getPropertiesFromSerializedString(dataString);
		kvdata.symptoms = MTDataUtilOld
				.getPropertiesToUse(dataProps, R.raw.symptoms);

		dataString = cursor.getString(cursor.getColumnIndex("treatments"));
		dataProps = MTDataUtilOld.getPropertiesFromSerializedString(dataString);
		kvdata.treatments = MTDataUtilOld.getPropertiesToUse(dataProps,
				R.raw.treatments);

		dataString = cursor.getString(cursor.getColumnIndex("events"));
		dataProps = MTDataUtilOld.getPropertiesFromSerializedString(dataString);
		kvdata.events = MTDataUtilOld.getPropertiesToUse(dataProps, R.raw.events);

		kvdata.notes = cursor.getString(cursor.getColumnIndex("notes"));
		kvdata.flow = cursor.getString(cursor.getColumnIndex("flow"));
		kvdata.mood = cursor.getString(cursor.getColumnIndex("mood"));

		// Only a positive temperature is copied. Zero or less leaves the record's field as its
		// constructor set it, which mirrors the save side writing NULL for such values.
		double bbt = cursor.getDouble(cursor.getColumnIndex("bbt"));
		if (bbt > 0)
			kvdata.bbt = bbt;

		kvdata.cervicalMucous = cursor.getString(cursor
				.getColumnIndex("cervical_mucous"));
		kvdata.cervixPosition = cursor.getString(cursor
				.getColumnIndex("cervix_position"));
		kvdata.cervixTexture = cursor.getString(cursor
				.getColumnIndex("cervix_texture"));
		kvdata.cervixOpening = cursor.getString(cursor
				.getColumnIndex("cervix_opening"));

		String ovulationDay = cursor.getString(cursor
				.getColumnIndex("ovulation_day"));
		boolean isOvulationDay = false;
		// Only the text "true", ignoring surrounding spaces, marks an ovulation day; null or any
		// other text gives false.
		if (ovulationDay != null && ovulationDay.trim().equals("true"))
			isOvulationDay = true;

		kvdata.ovulationDay = isOvulationDay;

		return kvdata;
	}

	/**
	 * Saves a record as the single row for its day. The existence check runs before the write, so
	 * a new record for a day that already has a row overwrites that row instead of adding a second
	 * one.
	 */
	public void saveOrUpdateKeyValueDayData(KeyValueDayDataOld kvdata) {
		Date updateTimeStamp = new Date();

		ContentValues cv = new ContentValues();
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(kvdata.cal.getTimeInMillis());
		// The stored date is always the local midnight of the record's day, matching the equality
		// lookup used below.
		cv.put("date",
				MTDateUtil.getLocalMidnight(cal).getTimeInMillis());
		
		cv.put("last_update_timestamp", updateTimeStamp.getTime());
		cv.put("symptoms", MTDataUtilOld
				.getSerializedPropertyString(
						MTDataUtilOld.getPropertiesToSave(kvdata.symptoms, R.raw.symptoms)));
		cv.put("treatments", MTDataUtilOld
				.getSerializedPropertyString(
						MTDataUtilOld.getPropertiesToSave(kvdata.treatments, R.raw.treatments)));
		cv.put("events", MTDataUtilOld
				.getSerializedPropertyString(
					MTDataUtilOld.getPropertiesToSave(kvdata.events, R.raw.events)));
		cv.put("notes", kvdata.notes);
		cv.put("flow", kvdata.flow);
		cv.put("mood", kvdata.mood);

		// Temperatures of zero or below are stored as NULL, which keeps them out of getBBTData's
		// "bbt NOT NULL" filter.
		if (kvdata.bbt <= 0)
			cv.putNull("bbt");
		else
			cv.put("bbt", kvdata.bbt);

		cv.put("cervical_mucous", kvdata.cervicalMucous);
		cv.put("cervix_position", kvdata.cervixPosition);
		cv.put("cervix_texture", kvdata.cervixTexture);
		cv.put("cervix_opening", kvdata.cervixOpening);

		// Stored as the text "true" or "false", the only forms that mapCursorRowToObject and
		// getFirstOvulationDay test for.
		String ovulationDay = "false";
		if (kvdata.ovulationDay) {
			ovulationDay = "true";
		}

		cv.put("ovulation_day", ovulationDay);

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		KeyValueDayDataOld existingKVData = getKeyValueDayData(kvdata.cal.getTime());

		// Insert only when the record has no id and nothing is stored for that day. The returned
		// row id is written back into kvdata.id, so a later save of the same object takes the
		// update-by-id branch.
		if (kvdata.id < 0 && existingKVData == null) // insert here
		{
			if(! (db instanceof android.database.sqlite.SQLiteDatabase))
				kvdata.id = db.insert("main", null, cv);
			else
				kvdata.id =  SQLiteInstrumentation.insert(
					  db,"main", null, cv);
		} else if (kvdata.id > 0) // update
		{
			String where = "_id = " + kvdata.id;

			if (!(db instanceof android.database.sqlite.SQLiteDatabase))
				db.update("main", cv, where, null);
			else
				SQLiteInstrumentation.update(
						db, "main", cv, where,
						null);

		} else {// update existing row with the data

			// Reached when the record has no positive id but a row for that day already exists;
			// that row's id is the update target.
			String where = "_id = " + existingKVData.id;

			if (!(db instanceof android.database.sqlite.SQLiteDatabase))
				db.update("main", cv, where, null);
			else
				SQLiteInstrumentation.update(
						db, "main", cv, where,
						null);
		}
	}

	/**
	 * Returns only the days whose flow is one of four texts (Light, Medium, Heavy or Spotting),
	 * ordered by date. Each returned record has only its date and flow set.
	 */
	public List<KeyValueDayDataOld> getFlowData(Date startDate, Date endDate) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<KeyValueDayDataOld> retList = new ArrayList<KeyValueDayDataOld>();

		Calendar startCal = new GregorianCalendar();
		Calendar endCal = new GregorianCalendar();
		startCal.setTime(startDate);
		endCal.setTime(endDate);
		startCal = MTDateUtil.getLocalMidnight(startCal);
		endCal = MTDateUtil.getLocalMidnight(endCal);

		String[] columns = new String[] { "date", "flow" };

		String where = "date >= " + startCal.getTimeInMillis() + " AND "
				+ "date <= " + endCal.getTimeInMillis() + " AND "
				+ "(flow = 'Light' OR flow = 'Medium'" +
				" OR flow = 'Heavy' OR " + " flow = 'Spotting')";

		Cursor cursor = null;
		if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
			cursor = db.query("main", columns, where, null, null, null,
					"date ");
		} else {
			cursor = SQLiteInstrumentation.query(
					db, "main", columns, where,
					null, null, null, "date ");
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {

					Calendar cal = new GregorianCalendar();
					cal.setTimeInMillis(cursor.getLong(cursor
							.getColumnIndex("date")));
					cal = MTDateUtil.getLocalMidnightCalendarFromUTC(cal);

					KeyValueDayDataOld kvdata = new KeyValueDayDataOld(cal);
					kvdata.flow = cursor.getString(cursor
							.getColumnIndex("flow"));

					retList.add(kvdata);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return retList;
	}

	/**
	 * Returns the days with a stored temperature in the range, ordered by date. Each returned
	 * record has only its date and bbt set.
	 */
	public List<KeyValueDayDataOld> getBBTData(Date startDate, Date endDate) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<KeyValueDayDataOld> retList = new ArrayList<KeyValueDayDataOld>();

		Calendar startCal = new GregorianCalendar();
		Calendar endCal = new GregorianCalendar();
		startCal.setTime(startDate);
		endCal.setTime(endDate);
		startCal = MTDateUtil.getLocalMidnight(startCal);
		endCal = MTDateUtil.getLocalMidnight(endCal);

		String[] columns = new String[] { "date", "bbt" };

		String where = "date >= " + startCal.getTimeInMillis() + " AND "
				+ "date <= " + endCal.getTimeInMillis() + " AND "
				+ "bbt NOT NULL ";

		Cursor cursor = null;
		if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
			cursor = db.query("main", columns, where, null, null, null,
					"date");
		} else {
			cursor = SQLiteInstrumentation.query(
					db, "main", columns, where,
					null, null, null, "date");
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {

					Calendar cal = new GregorianCalendar();
					cal.setTimeInMillis(cursor.getLong(cursor
							.getColumnIndex("date")));
					cal = MTDateUtil.getLocalMidnightCalendarFromUTC(cal);

					KeyValueDayDataOld kvdata = new KeyValueDayDataOld(cal);
					kvdata.bbt = cursor.getDouble(cursor.getColumnIndex("bbt"));

					retList.add(kvdata);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return retList;
	}

	/**
	 * The date ordering makes the first row the earliest flagged day in the range. Returns null
	 * when no day is flagged.
	 */
	public Date getFirstOvulationDay(Date startDate, Date endDate) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Calendar startCal = new GregorianCalendar();
		Calendar endCal = new GregorianCalendar();
		startCal.setTime(startDate);
		endCal.setTime(endDate);
		startCal = MTDateUtil.getLocalMidnight(startCal);
		endCal = MTDateUtil.getLocalMidnight(endCal);

		String[] columns = new String[] { "date" };

		String where = "date >= " + startCal.getTimeInMillis() + " AND "
				+ "date <= " + endCal.getTimeInMillis() + " AND "
				+ "ovulation_day = 'true' ";

		Cursor cursor = null;
		if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
			cursor = db.query("main", columns, where, null, null, null,
					"date");
		} else {
			cursor = SQLiteInstrumentation.query(
					db, "main", columns, where,
					null, null, null, "date");
		}

		Date ovulationDay = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				Calendar cal = new GregorianCalendar();
				cal.setTimeInMillis(cursor.getLong(cursor
						.getColumnIndex("date")));
				cal = MTDateUtil.getLocalMidnightCalendarFromUTC(cal);

				ovulationDay = new Date(cal.getTimeInMillis());
			}
			cursor.close();
		}

		return ovulationDay;
	}

	/**
	 * Scans days in date order and returns the first one whose events hold "OPK" set to
	 * "Positive", ignoring case. Returns null if no day qualifies. The events are parsed without
	 * the resource filtering that full loads apply.
	 */
	public Date getFirstValidOPKDay(Date startDate, Date endDate) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Calendar startCal = new GregorianCalendar();
		Calendar endCal = new GregorianCalendar();
		startCal.setTime(startDate);
		endCal.setTime(endDate);
		startCal = MTDateUtil.getLocalMidnight(startCal);
		endCal = MTDateUtil.getLocalMidnight(endCal);

		String[] columns = new String[] { "date", "events" };

		String where = "date >= " + startCal.getTimeInMillis() + " AND "
				+ "date <= " + endCal.getTimeInMillis();

		Cursor cursor = null;
		if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
			cursor = db.query("main", columns, where, null, null, null,
					"date ");
		} else {

			cursor = SQLiteInstrumentation.query(
					db, "main", columns, where,
					null, null, null, "date ");
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					Calendar cal = new GregorianCalendar();
					cal.setTimeInMillis(cursor.getLong(cursor
							.getColumnIndex("date")));
					cal = MTDateUtil.getLocalMidnightCalendarFromUTC(cal);

					KeyValueDayDataOld kvdata = new KeyValueDayDataOld(cal);

					String dataString = cursor.getString(cursor
							.getColumnIndex("events"));
					kvdata.events = MTDataUtilOld
							.getPropertiesFromSerializedString(dataString);

					if (kvdata.events.containsKey("OPK")) {
						String opkValue = kvdata.events.getProperty("OPK");
						if (opkValue != null && opkValue.equalsIgnoreCase("Positive")) {
							// Closed before the early return, because the close after the loop is
							// skipped on this path.
							cursor.close();
							return cal.getTime();
						}
					}

				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return null;
	}

	public double getMinBBT(Date startDate, Date endDate) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Calendar startCal = new GregorianCalendar();
		Calendar endCal = new GregorianCalendar();
		startCal.setTime(startDate);
		endCal.setTime(endDate);
		startCal = MTDateUtil.getLocalMidnight(startCal);
		endCal = MTDateUtil.getLocalMidnight(endCal);

		String q = null;
		// SQL min skips NULL temperatures. -1 is returned only if no result row comes back.
		q = "SELECT min(bbt) as min FROM main WHERE date >= "
				+ startCal.getTimeInMillis()
				+ " AND date <= "
				+ endCal.getTimeInMillis() + ";";

		Cursor cursor = null;
		if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
			cursor = db.rawQuery(q, null);
		} else {
			cursor = SQLiteInstrumentation.rawQuery(
					db, q, null);
		}

		double minBBT = -1;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				minBBT = cursor.getDouble(cursor.getColumnIndex("min"));
			}
			cursor.close();
		}

		return minBBT;
	}

	public double getMaxBBT(Date startDate, Date endDate) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Calendar startCal = new GregorianCalendar();
		Calendar endCal = new GregorianCalendar();
		startCal.setTime(startDate);
		endCal.setTime(endDate);
		startCal = MTDateUtil.getLocalMidnight(startCal);
		endCal = MTDateUtil.getLocalMidnight(endCal);

		String q = null;
		// Same as getMinBBT with max; -1 is returned only when the cursor yields no row.
		q = "SELECT max(bbt) as max FROM main WHERE date >= "
				+ startCal.getTimeInMillis()
				+ " AND date <= "
				+ endCal.getTimeInMillis() + ";";

		Cursor cursor = null;
		if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
			cursor = db.rawQuery(q, null);
		} else {
			cursor = SQLiteInstrumentation.rawQuery(
					db, q, null);
		}

		double maxBBT = -1;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				maxBBT = cursor.getDouble(cursor.getColumnIndex("max"));
			}
			cursor.close();
		}

		return maxBBT;
	}

	/**
	 * Scans newest first and returns true on the first day whose events contain a "Miscarriage"
	 * key, whatever its value.
	 */
	public boolean hasMiscarriage(Date startDate, Date endDate) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Calendar startCal = new GregorianCalendar();
		Calendar endCal = new GregorianCalendar();
		startCal.setTime(startDate);
		endCal.setTime(endDate);
		startCal = MTDateUtil.getLocalMidnight(startCal);
		endCal = MTDateUtil.getLocalMidnight(endCal);

		String[] columns = new String[] { "date", "events" };

		String where = "date >= " + startCal.getTimeInMillis() + " AND "
				+ "date <= " + endCal.getTimeInMillis();

		Cursor cursor = null;
		if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
			cursor = db.query("main", columns, where, null, null, null,
					"date DESC");
		} else {
			cursor = SQLiteInstrumentation.query(
					db, "main", columns, where,
					null, null, null, "date DESC");
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					Calendar cal = new GregorianCalendar();
					cal.setTimeInMillis(cursor.getLong(cursor
							.getColumnIndex("date")));
					cal = MTDateUtil.getLocalMidnightCalendarFromUTC(cal);

					KeyValueDayDataOld kvdata = new KeyValueDayDataOld(cal);

					String dataString = cursor.getString(cursor
							.getColumnIndex("events"));
					kvdata.events = MTDataUtilOld
							.getPropertiesFromSerializedString(dataString);

					if (kvdata.events.containsKey("Miscarriage")) {
						cursor.close();
						return true;
					}

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return false;
	}

	/**
	 * Synchronized on the shared instance. Returns the total row count, or -1 if the query yields
	 * no row.
	 */
	public synchronized long getDataCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
			cursor = db.rawQuery("select count(*) as count from main", null);
		} else {
			cursor = SQLiteInstrumentation.rawQuery(
					db, "select count(*) as count from main", null);
		}

		long count = -1;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getLong(cursor.getColumnIndex("count"));
			}
			cursor.close();
		}

		return count;
	}

	/**
	 * Runs two separate transactions. The first commits even if the second fails.
	 */
	public void migrateDataOld()
	{
		//Remove duplicate entries
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			db.beginTransaction();
			
			if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
				// Groups rows by local calendar day, taking the date in milliseconds, dividing it
				// to seconds and formatting it in local time. Only the lowest _id in each group is
				// kept, so each day has one row before dates are rewritten.
				db.delete("main", "_id NOT IN ( SELECT MIN(_id) as _id FROM main GROUP BY date(main.date/1000, 'unixepoch', 'localtime'))", null);
			} else {
				SQLiteInstrumentation.delete(
						db, "main", "_id NOT IN ( SELECT MIN(_id) as _id FROM main GROUP BY date(main.date/1000, 'unixepoch', 'localtime'))", null);
			}
			
			db.setTransactionSuccessful();
		}
		finally{
			db.endTransaction();
		}
		
		//update bad entries to  midnight millis 
		db = dbHelper.getWritableDatabase();
		// date(...) yields the local calendar day as text. strftime('%s') then reads that text as
		// a UTC date, so every row becomes that day's 00:00 UTC, in milliseconds.
		String query = "UPDATE main SET date = (strftime('%s', date(main.date/1000, 'unixepoch', 'localtime')) * 1000)";
		try{
			db.beginTransaction();
			
			if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
				db.execSQL(query);
			} else {
				SQLiteInstrumentation.execSQL(
						db, query);
			}
			
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
}
