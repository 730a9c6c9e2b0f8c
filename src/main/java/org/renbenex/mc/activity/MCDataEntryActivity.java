/*
 * Data-entry screen that plugs this app's own pieces into MTDataEntryActivity: the section list
 * adapter, the default fields per section (which depend on the TTC preference), and a date
 * caption. The caption picks a cycle with getCycleForDisplay and turns it into text with
 * getMCAdditionalDateInfo. That text gives the cycle day and, for today or past dates in TTC mode,
 * the days since ovulation. It shares the passcode-on-start and pause-time hooks of the other
 * activities.
 */
package org.renbenex.mc.activity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.mc.MCApplication;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.adapter.MCDataEntryAllSectionListViewAdapter;
import org.renbenex.mc.activity.password.PasscodeAuthenticationActivity;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.model.Cycle;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.activity.data.MTDataEntryActivity;
import org.renbenex.medtracker.adapter.MTDataEntryAllSectionListViewAdapter;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;

public class MCDataEntryActivity extends MTDataEntryActivity {

	@Override
	protected MTDataEntryAllSectionListViewAdapter getAllSectionAdapter(Date input_date) {
		return new MCDataEntryAllSectionListViewAdapter(this, -1, input_date, this);
	}

	@Override
	protected String getAdditionalDateInfo(Calendar newDate) {
		Cycle cycle = getCycleForDisplay(newDate.getTime());
		return getMCAdditionalDateInfo(newDate, cycle);
	}

	@Override
	protected List<MHDataDef> getDefaultFieldIdsBySection(String section) {
		return MHDataDefManager.getInstance().getSectionDefaultDefinitions(section, MTValues.getAppKey(), PreferenceUtil.isTTC());
	}

	/**
	 * A past date other than today resolves to its own cycle. Today, any future date or a same-day
	 * time all resolve to today's cycle. A null date returns null, which then yields an empty
	 * caption.
	 */
	public static Cycle getCycleForDisplay(Date date) {
		Date today = new Date();

		if (date == null) {
			return null;
		} else if ((date.after(today) == false) && (MTDateUtil.getDifferenceInDays(today, date) != 0)) {
			return MCOvulationCalculator.getInstance().getCycleForDay(date);
		} else {
			return MCOvulationCalculator.getInstance().getCycleForDay(today);
		}
	}

	/**
	 * Returns an empty string when there is no cycle, no start day, or a cycle day above the
	 * ignore threshold. Otherwise it returns "cycle days N", optionally followed by the
	 * post-ovulation count.
	 */
	public static String getMCAdditionalDateInfo(Calendar newDate, Cycle cycle) {
		long cycleDateCount;
		long postOvulationDateCount = 0;
		String displayStr;

		if ((cycle == null) || (cycle.startDay == null)) {
			return "";
		} else {
			Calendar today = Calendar.getInstance();

			Calendar cycleStartDate = MTDateUtil.dateToCalendar(cycle.startDay);
			cycleDateCount = MTDateUtil.getDifferenceInDays(newDate, cycleStartDate);
			// The added 1 makes the count one-based: when newDate is the start day itself, a zero
			// difference shows as day 1.
			cycleDateCount += 1;
			
			if( cycleDateCount > PreferenceUtil.getIgnoreCyclesGreaterThan()){
				return "";
			}

			displayStr = MTValues.getString(R.string.cycle_days) + " " + cycleDateCount;

			if (cycle.ovulationDay != null) {
				Calendar ovulationDate = MTDateUtil.dateToCalendar(cycle.ovulationDay);

				// The post-ovulation count is only measured when ovulation falls strictly before
				// newDate; otherwise it stays 0 and no suffix is added.
				if (ovulationDate.before(newDate)) {
					postOvulationDateCount = MTDateUtil.getDifferenceInDays(newDate, ovulationDate);
				}
			}
				
			// The suffix is limited to today or earlier dates, TTC mode, and a count of at least
			// 1. So a future date in a TTC cycle shows only the cycle day.
			if (MTDateUtil.isToday(newDate) || today.after(newDate)) {
				if (PreferenceUtil.isTTC() && postOvulationDateCount >= 1) {
					displayStr += " " + MTValues.getString(R.string.days_post_ovulation) + " " + postOvulationDateCount;
				}
			}
		}
		return displayStr;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		PasscodeAuthenticationActivity.displayPasscodeActivity(this);
	}

	@Override
	public void onPause() {
		MCApplication.setLastActivityVisibleTime(Calendar.getInstance().getTimeInMillis());
		super.onPause();
	}

}
