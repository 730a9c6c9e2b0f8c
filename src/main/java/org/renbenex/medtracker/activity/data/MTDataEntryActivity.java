/*
 * Builds a one-day entry screen. It works out the day, fills the date header, then passes each
 * section of the data definitions to an adapter the app supplies. getAllSectionAdapter is called
 * once per creation, before any section is added. getDefaultFieldIdsBySection is called once per
 * distinct section.
 */
package org.renbenex.medtracker.activity.data;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.adapter.MTDataEntryAllSectionListViewAdapter;
import org.renbenex.medtracker.util.MTDateUtil;

/**
 * The log of one day (extra "date", epoch ms; today without it): a date line with the app's
 * additional information, then every section that has fields, in the order of the data
 * definitions, with the fields the app chooses for it.
 */
public abstract class MTDataEntryActivity extends MTBaseActivity {
	private Date mDate;

	protected abstract MTDataEntryAllSectionListViewAdapter getAllSectionAdapter(Date date);

	protected abstract String getAdditionalDateInfo(Calendar date);

	protected abstract List<MHDataDef> getDefaultFieldIdsBySection(String section);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mt_data_entry);

		// The intent extra takes precedence; saved state is read only when the intent has no
		// "date". Any value of zero or less, including the -1 default, falls back to today.
		long time = getIntent().getLongExtra("date", savedInstanceState != null ? savedInstanceState.getLong("date", -1) : -1);
		// The chosen time is normalised to local midnight, so all later uses refer to the start of
		// that day.
		Calendar day = time > 0 ? MTDateUtil.getLocalMidnight(time) : MTDateUtil.getTodayMidnightInLocal();
		mDate = day.getTime();
		setTitle(getString(R.string.mt_data_entry_title));
		((TextView) findViewById(R.id.tv_data_entry_date)).setText(MTDateUtil.formatDateToLocal(mDate, "EEEE, MMMM d, yyyy"));
		((TextView) findViewById(R.id.tv_data_entry_date_info)).setText(getAdditionalDateInfo(day));

		// A LinkedHashSet keeps the first place each section name appears and drops repeats. For
		// example, five definitions that all name one section produce a single entry.
		Set<String> sections = new LinkedHashSet<String>();
		for (MHDataDef dataDef : MHDataDefManager.getInstance().getDataDefinitions().values()) {
			sections.add(dataDef.getSection());
		}
		MTDataEntryAllSectionListViewAdapter adapter = getAllSectionAdapter(mDate);
		for (String section : sections) {
			List<MHDataDef> dataDefs = getDefaultFieldIdsBySection(section);
			// A section for which the app returns null or an empty list is never added to the
			// adapter.
			if (dataDefs != null && !dataDefs.isEmpty()) {
				adapter.addSection(section, dataDefs);
			}
		}
		((ListView) findViewById(R.id.lv_data_entry)).setAdapter(adapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so that a recreated activity whose intent has no "date" reopens the same day
		// instead of today.
		outState.putLong("date", mDate.getTime());
		super.onSaveInstanceState(outState);
	}
}
