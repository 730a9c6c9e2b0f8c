/*
 * Builds one entry row per data definition of a section and fills it from the latest record of
 * that definition's field in the shared map. An edit goes to the listener, and the record it
 * returns replaces the map entry, so a row rebuilt later shows the edited value.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.view.dataentry.MTDataEntryView;

/**
 * One entry row per data definition of a section, showing the latest value of its field. An edit
 * goes to the OnUserInputDataChanged listener, which returns the record that now holds the value;
 * nothing is saved here.
 */
public class MTDataDefinitionListAdapter extends BaseAdapter {

	/**
	 * The listener decides how the value is stored and returns the record that now holds it for
	 * the given key.
	 */
	public interface OnUserInputDataChanged {
		MTHealthData onUserInputDataChanged(String key, String value);
	}

	private final Context mContext;
	private final List<MHDataDef> mDataDefs;
	/**
	 * Keyed by data definition id; this is the caller's map, and every edit writes into it.
	 */
	private final Map<String, MTHealthData> mLatestData;
	private final OnUserInputDataChanged mListener;

	public MTDataDefinitionListAdapter(Context context, String section, String appKey, Map<String, MTHealthData> latestData,
			OnUserInputDataChanged listener) {
		mContext = context;
		mDataDefs = MHDataDefManager.getInstance().getSectionDefinitions(section, appKey);
		mLatestData = latestData;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mDataDefs.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataDefs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MHDataDef dataDef = mDataDefs.get(position);
		MTHealthData hd = mLatestData.get(dataDef.getId());
		// A missing or deleted record shows as an empty entry.
		String value = hd == null || hd.isDeleted() ? null : hd.getValueAsStringKey();
		// convertView is never reused, so each call builds a new row.
		return new MTDataEntryView(mContext, dataDef, value, true, new MTDataEntryView.OnValueChangedListener() {
			@Override
			public void onValueChanged(MHDataDef changed, String newValue) {
				// If the listener returns null, this entry is cleared, and the rebuilt row shows
				// no value.
				mLatestData.put(changed.getId(), mListener.onUserInputDataChanged(changed.getId(), newValue));
			}
		});
	}
}
