package org.renbenex.hapi.hd;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One health data record with every stored column. The day is held as the UTC midnight of the
 * calendar day (epoch ms), the time of day as ms after midnight, and created/updated times in epoch
 * seconds. The ordinary setters mark the record changed (not saved, updated now); the
 * *WithoutFlags setters do not.
 */
public class MHHealthData {
	private String renbenexId;
	private String clientId;
	private String fieldId;
	private String value;
	private long dateUTC;
	private long time;
	private boolean deleted;
	private boolean immutable;
	private long createdAt;
	private long updatedAt;
	private boolean saved;
	private String userId;
	private String relativeId;

	public MHHealthData() {
		createdAt = updatedAt = System.currentTimeMillis() / 1000;
	}

	/**
	 * A record as the server sends it (see toJSONObject); it is saved, as the server has it.
	 */
	public MHHealthData(JSONObject json) throws JSONException {
		renbenexId = json.optString("id", null);
		fieldId = json.getString("field_id");
		value = json.optString("value", null);
		try {
			dateUTC = dayFormat().parse(json.getString("date")).getTime();
		} catch (ParseException e) {
			throw new JSONException("Bad date " + json.optString("date"));
		}
		time = json.optLong("time");
		deleted = json.optBoolean("deleted");
		createdAt = json.optLong("created_at");
		updatedAt = json.optLong("updated_at");
		saved = true;
	}

	private static DateFormat dayFormat() {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * The record as the server takes it: the server id (once it has one), the day as "yyyy-MM-dd",
	 * the time of day in ms, created/updated times in seconds.
	 */
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", renbenexId);
			json.put("field_id", fieldId);
			json.put("value", value);
			json.put("date", dayFormat().format(new Date(dateUTC)));
			json.put("time", time);
			json.put("deleted", deleted);
			json.put("created_at", createdAt);
			json.put("updated_at", updatedAt);
		} catch (JSONException e) {
			// only thrown for non-finite numbers, which there are none of here
		}
		return json;
	}

	private void markChanged() {
		saved = false;
		updatedAt = System.currentTimeMillis() / 1000;
	}

	/** The server's id, empty until the server has the record. */
	public String getRenbenexId() {
		return renbenexId;
	}

	public void setRenbenexId(String renbenexId) {
		this.renbenexId = renbenexId;
		markChanged();
	}

	/** The local id: a prefix plus the row id, set when the record is first stored. */
	public String getClientId() {
		return clientId;
	}

	public void setClientIdWithoutFlags(String clientId) {
		this.clientId = clientId;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
		markChanged();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		markChanged();
	}

	/** The day as the epoch ms of its UTC midnight. */
	public long getDateUTC() {
		return dateUTC;
	}

	public void setDateUTC(long dateUTC) {
		this.dateUTC = dateUTC;
		markChanged();
	}

	/** The time of day, ms after midnight. */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
		markChanged();
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
		markChanged();
	}

	public boolean isImmutable() {
		return immutable;
	}

	public void setImmutable(boolean immutable) {
		this.immutable = immutable;
		markChanged();
	}

	/** Epoch seconds. */
	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAtWithoutFlags(long createdAt) {
		this.createdAt = createdAt;
	}

	/** Epoch seconds. */
	public long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAtWithoutFlags(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	/** True once the server has this state of the record. */
	public boolean isSaved() {
		return saved;
	}

	public void setSavedWithoutFlags(boolean saved) {
		this.saved = saved;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		markChanged();
	}

	public String getRelativeId() {
		return relativeId;
	}

	public void setRelativeId(String relativeId) {
		this.relativeId = relativeId;
		markChanged();
	}
}
