package org.renbenex.medtracker.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTCalendarDayItem;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * A month calendar. Each day gets an MTCalendarDayItem that the app decorates in
 * updateMTCalendarDayItemWithTopBar from the day's latest health data, plus the icons of the legend
 * slots whose field is logged that day. A tap on a day opens its details; the month reloads on every
 * start, so changes made there show on return.
 */
public class MTCalendarFragment extends MTFragment implements View.OnClickListener {

	/**
	 * The app's legend screens keep the slots ("calendar_icon_" + slot) in this file; the splash's
	 * one-time copy in the default store stands in for a slot not there.
	 */
	private static final String LEGEND_PREFERENCES = "mh_preferences";
	private static final int[] LEGEND_ICONS = { R.drawable.mt_legend_icon_0, R.drawable.mt_legend_icon_1,
			R.drawable.mt_legend_icon_2, R.drawable.mt_legend_icon_3, R.drawable.mt_legend_icon_4,
			R.drawable.mt_legend_icon_5, R.drawable.mt_legend_icon_6, R.drawable.mt_legend_icon_7,
			R.drawable.mt_legend_icon_8 };

	private Calendar mMonth;
	private TextView mMonthTitle;
	private LoadMonthTask mTask;

	@Override
	public int getLayoutResourceId() {
		return R.layout.mt_calendar;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMonth = MTDateUtil.getTodayMidnightInLocal();
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		mMonthTitle = (TextView) findViewById(R.id.tv_calendar_month);
		findViewById(R.id.btn_calendar_previous).setOnClickListener(this);
		findViewById(R.id.btn_calendar_next).setOnClickListener(this);

		View legendButton = findViewById(R.id.btn_calendar_edit_legend);
		legendButton.setOnClickListener(this);
		legendButton.setVisibility(getLegendEditorIntent().resolveActivity(getActivity().getPackageManager()) != null
				? View.VISIBLE : View.GONE);

		ViewGroup weekdays = (ViewGroup) findViewById(R.id.ll_calendar_weekdays);
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			TextView name = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.mt_calendar_label, weekdays, false);
			name.setText(names[(mMonth.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
			weekdays.addView(name);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		loadMonth();
	}

	@Override
	public void onDestroyView() {
		if (mTask != null) {
			mTask.cancel(false);
		}
		super.onDestroyView();
	}

	/**
	 * Lets the app set the day's top bar (colour or image) from the day's latest data, keyed by
	 * field id. The base leaves the item undecorated.
	 */
	public void updateMTCalendarDayItemWithTopBar(Calendar day, Map<String, MTHealthData> dayData, MTCalendarDayItem dayItem) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_calendar_previous || id == R.id.btn_calendar_next) {
			mMonth.add(Calendar.MONTH, id == R.id.btn_calendar_next ? 1 : -1);
			loadMonth();
		} else if (id == R.id.btn_calendar_edit_legend) {
			startActivity(getLegendEditorIntent());
		} else if (v.getTag() instanceof Date) {
			MTNavigation.showDayDetails((MTBaseActivity) getActivity(), (Date) v.getTag(), null);
		}
	}

	/** The app's legend editor, declared in the manifest under the action "<package>.edit_legend". */
	private Intent getLegendEditorIntent() {
		Intent intent = new Intent(getActivity().getPackageName() + ".edit_legend");
		intent.setPackage(getActivity().getPackageName());
		return intent;
	}

	private void loadMonth() {
		if (mTask != null) {
			mTask.cancel(false);
		}
		mMonthTitle.setText(MTDateUtil.formatDateToLocal(mMonth.getTime(), "MMMM yyyy"));
		mTask = new LoadMonthTask((Calendar) mMonth.clone());
		mTask.execute();
	}

	/** A day is marked with a slot's icon when the slot's field has a value other than empty, "false" or "None". */
	private static boolean isLogged(MTHealthData hd) {
		if (hd == null || hd.isDeleted()) {
			return false;
		}
		String value = hd.getValueAsStringValue();
		return !TextUtils.isEmpty(value) && !value.equalsIgnoreCase("false") && !value.equalsIgnoreCase("None");
	}

	private static class Day {
		Calendar day;
		MTCalendarDayItem item = new MTCalendarDayItem();
		List<Integer> slots = new ArrayList<Integer>();
	}

	private class LoadMonthTask extends AsyncTask<Void, Void, List<Day>> {
		private final Calendar month;
		private final String[] slotIds = new String[LEGEND_ICONS.length];
		private final String[] slotNames = new String[LEGEND_ICONS.length];

		LoadMonthTask(Calendar month) {
			this.month = month;
		}

		@Override
		protected List<Day> doInBackground(Void... params) {
			for (int i = 0; i < slotIds.length; i++) {
				String key = "calendar_icon_" + i;
				slotIds[i] = MTPreferenceUtil.getStringForKey(key, MTPreferenceUtil.getStringForKey(key, null), LEGEND_PREFERENCES);
				MHDataDef def = slotIds[i] == null ? null : MHDataDefManager.getInstance().getDataDefinitionByFieldId(slotIds[i]);
				slotNames[i] = def != null ? def.getName() : slotIds[i];
			}
			List<Day> days = new ArrayList<Day>();
			Calendar c = (Calendar) month.clone();
			while (c.get(Calendar.MONTH) == month.get(Calendar.MONTH) && !isCancelled()) {
				Day day = new Day();
				day.day = (Calendar) c.clone();
				Map<String, MTHealthData> dayData = MTHealthDataUtil.getHealthDataMapWithLatestData(DBQuery.queryAll(null, c.getTime()));
				updateMTCalendarDayItemWithTopBar(day.day, dayData, day.item);
				for (int i = 0; i < slotIds.length; i++) {
					if (slotIds[i] != null && isLogged(dayData.get(slotIds[i]))) {
						day.slots.add(i);
					}
				}
				days.add(day);
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			return days;
		}

		@Override
		protected void onPostExecute(List<Day> days) {
			if (getView() == null) {
				return;
			}
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			ViewGroup grid = (ViewGroup) findViewById(R.id.ll_calendar_grid);
			grid.removeAllViews();
			// Blanks up to the month's first weekday, the days, blanks to the end of the week; rows of seven.
			int lead = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
			LinearLayout row = null;
			for (int cell = 0; cell < (lead + days.size() + 6) / 7 * 7; cell++) {
				if (cell % 7 == 0) {
					row = (LinearLayout) inflater.inflate(R.layout.mt_calendar_week, grid, false);
					grid.addView(row);
				}
				View dayView = inflater.inflate(R.layout.mt_calendar_day, row, false);
				row.addView(dayView);
				if (cell < lead || cell - lead >= days.size()) {
					dayView.setVisibility(View.INVISIBLE);
				} else {
					bindDay(dayView, days.get(cell - lead), inflater);
				}
			}

			ViewGroup legend = (ViewGroup) findViewById(R.id.ll_calendar_legend);
			legend.removeAllViews();
			for (int i = 0; i < slotNames.length; i++) {
				if (i % 3 == 0) {
					row = (LinearLayout) inflater.inflate(R.layout.mt_calendar_week, legend, false);
					legend.addView(row);
				}
				TextView entry = (TextView) inflater.inflate(R.layout.mt_calendar_label, row, false);
				entry.setText(slotNames[i]);
				entry.setCompoundDrawablesWithIntrinsicBounds(LEGEND_ICONS[i], 0, 0, 0);
				row.addView(entry);
			}
		}

		private void bindDay(View dayView, Day day, LayoutInflater inflater) {
			dayView.setTag(day.day.getTime());
			dayView.setOnClickListener(MTCalendarFragment.this);
			dayView.setSelected(MTDateUtil.isToday(day.day));
			((TextView) dayView.findViewById(R.id.tv_calendar_day_number)).setText(String.valueOf(day.day.get(Calendar.DAY_OF_MONTH)));

			// An opaque colour (logged flow, fertility) wins over an image (a predicted period).
			View topBar = dayView.findViewById(R.id.v_calendar_day_top_bar);
			if (!day.item.isTopBarRequired) {
				topBar.setVisibility(View.INVISIBLE);
			} else if (day.item.topBarImage != 0 && Color.alpha(day.item.topBarColor) == 0) {
				topBar.setBackgroundResource(day.item.topBarImage);
			} else {
				topBar.setBackgroundColor(day.item.topBarColor);
			}

			ViewGroup icons = (ViewGroup) dayView.findViewById(R.id.ll_calendar_day_icons);
			for (int slot : day.slots) {
				ImageView icon = (ImageView) inflater.inflate(R.layout.mt_calendar_day_icon, icons, false);
				icon.setImageResource(LEGEND_ICONS[slot]);
				icons.addView(icon);
			}
		}
	}
}
