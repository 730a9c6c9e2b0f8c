package org.renbenex.medtracker.dataentry;

import android.app.Activity;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.dataentry.MTDataEntryView;

/**
 * Builds the data-entry views of the all-sections log: one entry view per data definition (its kind
 * decides the control, see MTDataEntryView) that saves each change at once, and a header icon per
 * section.
 */
public class MTDataEntryFactoryManager {
	private static MTDataEntryFactoryManager instance;

	private final Map<String, Integer> sectionIcons = new HashMap<String, Integer>();

	public static synchronized MTDataEntryFactoryManager getInstance() {
		if (instance == null) {
			instance = new MTDataEntryFactoryManager();
		}
		return instance;
	}

	private MTDataEntryFactoryManager() {
		sectionIcons.put("Flow", R.drawable.mt_section_flow);
		sectionIcons.put("Mood", R.drawable.mt_section_mood);
		sectionIcons.put("BBT", R.drawable.mt_section_bbt);
		sectionIcons.put("Weight", R.drawable.mt_section_weight);
		sectionIcons.put("Fertility", R.drawable.mt_section_fertility);
		sectionIcons.put("Notes", R.drawable.mt_section_notes);
		sectionIcons.put("Symptoms", R.drawable.mt_section_symptoms);
		sectionIcons.put("Treatments", R.drawable.mt_section_treatments);
		sectionIcons.put("Events", R.drawable.mt_section_events);
	}

	/** The drawable of a section's header; sections without their own get a plain one. */
	public int getSectionHeaderIcon(String section) {
		Integer icon = sectionIcons.get(section);
		return icon != null ? icon : R.drawable.mt_section_other;
	}

	/**
	 * The entry view of one field on one day. dayData holds the day's latest record per field id
	 * (null: read from the database); a record made here is added to it. An empty value, "None" or
	 * an unticked box deletes the day's record, any other value saves it.
	 */
	public MTDataEntryView getDataEntryViewByDataDef(MHDataDef dataDef, final Date date, Activity activity, boolean showTitle,
			Map<String, MTHealthData> dayData) {
		final Map<String, MTHealthData> data = dayData != null ? dayData
				: MTHealthDataUtil.getHealthDataMapWithLatestData(DBQuery.queryAll(dataDef.getId(), date));
		MTHealthData current = data.get(dataDef.getId());
		String value = current == null || current.isDeleted() ? null : current.getValueAsStringKey();
		// BBT is stored in Fahrenheit; in Celsius it is shown and typed in Celsius.
		final boolean celsius = "BBT".equals(dataDef.getId())
				&& !MTPreferenceUtil.getBBTUnits().equalsIgnoreCase(MTValues.getStringArray(R.array.temperature_units)[0]);
		final DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		if (celsius && !TextUtils.isEmpty(value)) {
			value = df.format((Double.parseDouble(value) - 32) * 5 / 9);
		}

		return new MTDataEntryView(activity, dataDef, value, showTitle, new MTDataEntryView.OnValueChangedListener() {
			@Override
			public void onValueChanged(MHDataDef def, String newValue) {
				if (celsius && !TextUtils.isEmpty(newValue)) {
					newValue = df.format(Double.parseDouble(newValue) * 9 / 5 + 32);
				}
				MTHealthData hd = data.get(def.getId());
				if (hd == null) {
					hd = new MTHealthData(date, def.getId(), newValue);
					data.put(def.getId(), hd);
				}
				hd.setValue(newValue);
				if (TextUtils.isEmpty(newValue) || newValue.equalsIgnoreCase("None") || newValue.equalsIgnoreCase("false")) {
					hd.deleteInBackground();
				} else {
					hd.setDeleted(false);
					hd.saveInBackground();
				}
			}
		});
	}
}
