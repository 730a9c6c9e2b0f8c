package org.renbenex.medtracker.hd;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.dao.MTClientDAO;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * Saves and deletes lists of health data. The local store is written before the server is asked.
 * When a user is logged in the batch then goes to the server, blocking: the records get their
 * server ids and are marked saved in place, and are stored again. When that fails (or nobody is
 * logged in) they stay unsaved (dirty) for the data clean service.
 */
public class MTBatch {

	public static void save(List<MTHealthData> dataList) {
		MTClientDAO.save(dataList);
		if (dataList.isEmpty() || !MTAccountManager.getInstance().isLoggedIn())
			return;
		try {
			JSONArray records = new JSONArray();
			for (MTHealthData hd : dataList)
				records.put(hd.toJSONObject());
			JSONArray saved = new MHHttpConnection().doUserRequest(MTC.url.getHealthDataUrl(), "POST", null,
					new JSONObject().put("data", records)).getJSONArray("data");
			for (int i = 0; i < dataList.size(); i++) {
				MTHealthData hd = dataList.get(i);
				hd.setRenbenexId(saved.getJSONObject(i).getString("id"));
				hd.setUpdatedAtWithoutFlags(saved.getJSONObject(i).getLong("updated_at"));
				hd.setSavedWithoutFlags(true);
			}
			MTClientDAO.save(dataList);
		} catch (MHHapiException e) {
			MTDebug.log("Health data not sent: " + e.getMessage());
		} catch (JSONException e) {
			MTDebug.log("Health data not sent: " + e.getMessage());
		}
	}

	/** Marks every record deleted and stores it; the server deletes the records it has. */
	public static void delete(List<MTHealthData> dataList) {
		for (MTHealthData hd : dataList)
			hd.setDeleted(true);
		MTClientDAO.save(dataList);
		if (dataList.isEmpty() || !MTAccountManager.getInstance().isLoggedIn())
			return;
		try {
			JSONArray ids = new JSONArray();
			for (MTHealthData hd : dataList) {
				if (!TextUtils.isEmpty(hd.getRenbenexId()))
					ids.put(hd.getRenbenexId());
			}
			if (ids.length() > 0)
				new MHHttpConnection().doUserRequest(MTC.url.getHealthDataDeleteUrl(), "POST", null,
						new JSONObject().put("ids", ids));
			for (MTHealthData hd : dataList)
				hd.setSavedWithoutFlags(true);
			MTClientDAO.save(dataList);
		} catch (MHHapiException e) {
			MTDebug.log("Health data deletion not sent: " + e.getMessage());
		} catch (JSONException e) {
			MTDebug.log("Health data deletion not sent: " + e.getMessage());
		}
	}
}
