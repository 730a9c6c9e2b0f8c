package org.renbenex.medtracker.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTHealthDataUtil;

/**
 * Reads health data from the local store, sorted by day. Deleted records are left out; the lists
 * returned can be changed.
 */
public class DBQuery {

	/** Every record of the field. */
	public static List<MTHealthData> queryAll(String fieldId) {
		return queryAll(fieldId, null, null);
	}

	/** The records of the field (every field when null) on the local day of the date. */
	public static List<MTHealthData> queryAll(String fieldId, Date day) {
		return queryAll(fieldId, day, day);
	}

	/** The records of the field (every field when null) from start to end, both days included. */
	public static List<MTHealthData> queryAll(String fieldId, Date start, Date end) {
		List<String> fields = new ArrayList<String>();
		if (fieldId != null)
			fields.add(fieldId);
		return query(fields, start, end);
	}

	/** A null start or end leaves that side open; an empty field list means every field. */
	static List<MTHealthData> query(List<String> fields, Date start, Date end) {
		List<MTHealthData> list = MTClientDAO.query(toStoredDay(start), toStoredDay(end), null, fields);
		for (Iterator<MTHealthData> it = list.iterator(); it.hasNext();) {
			if (it.next().isDeleted())
				it.remove();
		}
		return list;
	}

	private static Date toStoredDay(Date day) {
		return day == null ? null : new Date(MTHealthDataUtil.getUTCDayFromLocal(day));
	}
}
