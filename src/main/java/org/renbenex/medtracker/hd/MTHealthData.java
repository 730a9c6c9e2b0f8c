package org.renbenex.medtracker.hd;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.hapi.hd.MHHealthData;
import org.renbenex.medtracker.util.MTHealthDataUtil;

/**
 * A health data record as the app sees it: the day is a local-midnight Date, and the value can be
 * read as its stored key, display text, boolean or number.
 */
public class MTHealthData extends MHHealthData {

	public MTHealthData() {
	}

	public MTHealthData(Date day, String fieldId, String value) {
		setDate(day);
		setFieldId(fieldId);
		setValue(value);
	}

	/** The day at local midnight. */
	public Date getDate() {
		return MTHealthDataUtil.getLocalDayFromUTC(getDateUTC());
	}

	/** Keeps the local calendar day of the given date. */
	public void setDate(Date day) {
		setDateUTC(MTHealthDataUtil.getUTCDayFromLocal(day));
	}

	/** The day plus the time of day. */
	public Date getDateTime() {
		return new Date(getDate().getTime() + getTime());
	}

	/** The stored value: the choice id for choice fields. */
	public String getValueAsStringKey() {
		return getValue();
	}

	/** The display value: the choice name for choice fields, otherwise the stored value. */
	public String getValueAsStringValue() {
		MHDataDef dataDef = MHDataDefManager.getInstance().getDataDefinitionByFieldId(getFieldId());
		if (dataDef != null) {
			for (MHDataDef.MHDataDefChoice choice : dataDef.getChoices()) {
				if (choice.getId().equalsIgnoreCase(getValue()))
					return choice.getName();
			}
		}
		return getValue();
	}

	public boolean getValueAsBoolean() {
		return "true".equalsIgnoreCase(getValue());
	}

	/** The value as a number, 0 when it is none. */
	public double getValueAsDouble() {
		try {
			return Double.parseDouble(getValue().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Stores the record (see MTBatch.save). */
	public void save() {
		List<MTHealthData> dataList = new ArrayList<MTHealthData>();
		dataList.add(this);
		MTBatch.save(dataList);
	}

	/**
	 * Saves on AsyncTask's serial executor, so work queued after it on that executor reads the
	 * saved record.
	 */
	public void saveInBackground() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				save();
				return null;
			}
		}.execute();
	}

	/** Marks the record deleted now and saves it in the background. */
	public void deleteInBackground() {
		setDeleted(true);
		saveInBackground();
	}
}
