/*
 * Shows cycle statistics for the analysis tab: average period duration, average cycle length, next
 * period, next ovulation date and next fertile window. Each onStart runs a new LoadAnalysisTask,
 * which queries the shared MCOvulationCalculator off the main thread, stores the formatted results
 * in its own fields and applies them to the views in onPostExecute. The views are bound in
 * onActivityCreated, which runs before onStart, so they exist when the task posts its results.
 */
package org.renbenex.mc.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Date;

import org.renbenex.mc.R;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.model.Cycle;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;

public class AnalysisFragment extends MTFragment {

	TextView mAveragePeriod;
	TextView mNextPeriod;
	TextView mOvulationDate;
	TextView mAverageCycleLength;
	TextView mNextFertileWindow;
	
	public int getLayoutResourceId() {
		return R.layout.tab_analysis;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mAveragePeriod = (TextView) findViewById(R.id.tv_average_period_duration);
		mNextPeriod = (TextView) findViewById(R.id.tv_next_period_date);
		mOvulationDate = (TextView) findViewById(R.id.tv_next_ovulation_date);
		mAverageCycleLength = (TextView) findViewById(R.id.tv_average_cycle_length);
		mNextFertileWindow = (TextView) findViewById(R.id.tv_next_fertile_window);
	}
	
	public void onStart() {
		super.onStart();
		
		new LoadAnalysisTask().execute();
	}
	
	/**
	 * A new instance is created on every onStart, so the string fields start as null for each run.
	 */
	private class LoadAnalysisTask extends AsyncTask<Void, Integer, Void> {

		String _averagePeriodDurationString = null;
		String _nextPeriodDateString = null;
		String _nextOvulationDayString = null;
		String _averageCycleLength = null;
		String _nextFertileWindowString = null;

		
		@Override
		protected Void doInBackground(Void... params) {
			init();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Each string stays null when init found no current cycle, and the view then keeps the
			// text it already had.
			if (_averagePeriodDurationString != null) {
				mAveragePeriod.setText(_averagePeriodDurationString);
			}
			
			if (_nextPeriodDateString != null) {
				mNextPeriod.setText(_nextPeriodDateString);
			}

			if (_nextOvulationDayString != null) {
				mOvulationDate.setText(_nextOvulationDayString);
			}

			if (_averageCycleLength != null) {
				mAverageCycleLength.setText(_averageCycleLength);
			}


			if (_nextFertileWindowString != null) {
				mNextFertileWindow.setText(_nextFertileWindowString);
			}

			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		private void init() {
			Date currentDate = new Date();
			
			Cycle cycle = MCOvulationCalculator.getInstance().getCycleForDay(currentDate);

			// Without a cycle covering today, nothing is computed and every string stays null.
			if (cycle != null) {
				
				int averagePeriodDurationInt = MCOvulationCalculator.getInstance().getAveragePeriodDuration();
				int averageCycleLengthInt = MCOvulationCalculator.getInstance().getAverageCycleLength();

				
				Date nextPeriodDate = MCOvulationCalculator.getInstance().getNextPeriodDate();
				MTDebug.log("****************** Next Period Date: " + nextPeriodDate);
				
				Date nextOvulationDate = MCOvulationCalculator.getInstance().getNextOvulationDate();
				MTDebug.log("****************** Next Ovulation Date: " + nextOvulationDate);
				
				Date nextFertileWindowStartDate = MCOvulationCalculator.getInstance().getNextStartOfFertileWindow();
				MTDebug.log("****************** Next Fertile Date: " + nextFertileWindowStartDate);
				
				Date nextFertileWindowEndDate = MCOvulationCalculator.getInstance().getNextEndOfFertileWindow(); 
				
				// Only a value of exactly 1 uses R.string.day, while values such as 0 or 28 use
				// R.string.days; the result is the number, a space, then that string.
				_averagePeriodDurationString = averagePeriodDurationInt + " " + MTValues.getString(averagePeriodDurationInt == 1 ? R.string.day : R.string.days);
				
				_averageCycleLength = averageCycleLengthInt + " " + MTValues.getString(averageCycleLengthInt == 1 ? R.string.day : R.string.days);
				// M/d/yy prints the month and day without zero padding, followed by a two-digit
				// year.
				_nextPeriodDateString = MTDateUtil.formatDateToLocal(nextPeriodDate, "M/d/yy");
				_nextOvulationDayString = MTDateUtil.formatDateToLocal(nextOvulationDate, "M/d/yy");
				// The fertile window shows its start and end as month/day only, joined by " - ",
				// with no year.
				_nextFertileWindowString = MTDateUtil.formatDateToLocal(nextFertileWindowStartDate, "M/d") + " - " + MTDateUtil.formatDateToLocal(nextFertileWindowEndDate, "M/d");
				
			}
			
		}
		
	}
	
}
