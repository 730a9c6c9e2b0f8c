package org.renbenex.medtracker.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.hd.MHHealthData;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * Helpers for health data: conversions between records, rows and maps, and the day conversion
 * between a local-midnight Date and the stored UTC midnight.
 */
public class MTHealthDataUtil {
	private static final String LAST_UPDATED_TIME_KEY = "health_data_last_updated_time";
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	public static String generateQueryKey() {
		return UUID.randomUUID().toString();
	}

	/** Keyed by definition id, in list order. */
	public static Map<String, MHDataDef> getDataDefMap(List<MHDataDef> dataDefList) {
		Map<String, MHDataDef> map = new LinkedHashMap<String, MHDataDef>();
		for (MHDataDef dd : dataDefList)
			map.put(dd.getId(), dd);
		return map;
	}

	public static List<MHDataDef> getDataDefList(Map<String, MHDataDef> dataDefMap) {
		return new ArrayList<MHDataDef>(dataDefMap.values());
	}

	/** Keyed by display name, in list order. */
	public static Map<String, MHDataDef> getDataDefMapWithDisplayNameAsKey(List<MHDataDef> dataDefList) {
		Map<String, MHDataDef> map = new LinkedHashMap<String, MHDataDef>();
		for (MHDataDef dd : dataDefList)
			map.put(dd.getName(), dd);
		return map;
	}

	/** Every column of mt_health_data except _id. */
	public static ContentValues getHealthDataAsContentValues(MHHealthData hd) {
		ContentValues cv = new ContentValues();
		cv.put("renbenex_id", hd.getRenbenexId());
		cv.put("field_id", hd.getFieldId());
		cv.put("value", hd.getValue());
		cv.put("date", hd.getDateUTC());
		cv.put("time", hd.getTime());
		cv.put("deleted", hd.isDeleted() ? 1 : 0);
		cv.put("immutable", hd.isImmutable() ? 1 : 0);
		cv.put("created_at", hd.getCreatedAt());
		cv.put("updated_at", hd.getUpdatedAt());
		cv.put("synced", hd.isSaved() ? 1 : 0);
		cv.put("user_id", hd.getUserId());
		cv.put("relative_id", hd.getRelativeId());
		return cv;
	}

	public static String getHealthDataClientIDPrefix() {
		return "local_";
	}

	/** Reads every row of the cursor and closes it. A null cursor gives an empty list. */
	public static ArrayList<MTHealthData> getHealthDataList(Cursor cursor) {
		ArrayList<MTHealthData> list = new ArrayList<MTHealthData>();
		if (cursor == null)
			return list;

		while (cursor.moveToNext()) {
			MTHealthData hd = new MTHealthData();
			hd.setClientIdWithoutFlags(getHealthDataClientIDPrefix() + cursor.getLong(cursor.getColumnIndex("_id")));
			hd.setRenbenexId(cursor.getString(cursor.getColumnIndex("renbenex_id")));
			hd.setFieldId(cursor.getString(cursor.getColumnIndex("field_id")));
			hd.setValue(cursor.getString(cursor.getColumnIndex("value")));
			hd.setDateUTC(cursor.getLong(cursor.getColumnIndex("date")));
			hd.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			hd.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
			hd.setImmutable(cursor.getInt(cursor.getColumnIndex("immutable")) == 1);
			hd.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			hd.setRelativeId(cursor.getString(cursor.getColumnIndex("relative_id")));
			// The flags last, as the setters above mark the record changed.
			hd.setCreatedAtWithoutFlags(cursor.getLong(cursor.getColumnIndex("created_at")));
			hd.setUpdatedAtWithoutFlags(cursor.getLong(cursor.getColumnIndex("updated_at")));
			hd.setSavedWithoutFlags(cursor.getInt(cursor.getColumnIndex("synced")) == 1);
			list.add(hd);
		}
		cursor.close();
		return list;
	}

	public static List<MTHealthData> getHealthDataList(Map<String, MTHealthData> healthDataMap) {
		return new ArrayList<MTHealthData>(healthDataMap.values());
	}

	/**
	 * Keyed by field id, the record updated last for each field, deleted or not. On equal update
	 * times the later one in the list wins.
	 */
	public static Map<String, MTHealthData> getHealthDataMapWithLatestData(List<MTHealthData> healthDataList) {
		Map<String, MTHealthData> map = new HashMap<String, MTHealthData>();
		for (MTHealthData hd : healthDataList) {
			MTHealthData latest = map.get(hd.getFieldId());
			if (latest == null || hd.getUpdatedAt() >= latest.getUpdatedAt())
				map.put(hd.getFieldId(), hd);
		}
		return map;
	}

	/** Records now as the time the stored health data last changed. */
	public static void updateHealthDataLastUpdatedTime() {
		MTPreferenceUtil.setLongForKey(System.currentTimeMillis(), LAST_UPDATED_TIME_KEY);
	}

	public static void resetHealthDataLastUpdatedTime() {
		MTPreferenceUtil.setLongForKey(-1, LAST_UPDATED_TIME_KEY);
	}

	/** The UTC midnight (epoch ms) of the local calendar day of the date. */
	public static long getUTCDayFromLocal(Date day) {
		Calendar local = Calendar.getInstance();
		local.setTime(day);
		Calendar utc = Calendar.getInstance(UTC);
		utc.clear();
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		return utc.getTimeInMillis();
	}

	/** The local midnight of the UTC calendar day of the epoch ms. */
	public static Date getLocalDayFromUTC(long utcDay) {
		Calendar utc = Calendar.getInstance(UTC);
		utc.setTimeInMillis(utcDay);
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
		return local.getTime();
	}
}
