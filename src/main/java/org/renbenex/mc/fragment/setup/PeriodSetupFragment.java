/*
 * Collects the user's last period start date, usual period length and cycle length during setup,
 * stores them through PreferenceUtil, and then seeds flow records. onActivityCreated makes sure a
 * last-period date exists, wires the views and fills them from preferences through init, while the
 * date dialog writes the chosen day straight to preferences. On Done, the two picker values are
 * checked and saved, then FinishSetUpTask runs in the background to build flow entries for the
 * current and previous period, save them in one batch and refresh the ovulation calculator,
 * finishing the fragment once that completes.
 */
package org.renbenex.mc.fragment.setup;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.mc.R;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.mc.view.MCNumRangePickerView;
import org.renbenex.mc.view.ProcessDialog;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.analytics.MTMixPanel;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTViewUtil;

public class PeriodSetupFragment extends MTSetupFragment {

	ProcessDialog mDialog;
	MCNumRangePickerView mFlowPickerView;
	MCNumRangePickerView mCycleDurationView;
	Button mDoneBtn;
	TextView mLastPeriodFirstDayTV;

	@Override
	public int getLayoutResourceId() {
		return R.layout.setup_period;
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.period_setup_title);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Date lastPeriodDate = PreferenceUtil.getLastPeriodFirstDateInLocal();
		// With no stored date, a default is written before init runs so the label and the date
		// dialog have a value: today minus the average period length, e.g. five days back when the
		// average is 5.
		if (lastPeriodDate == null) {
			PreferenceUtil.setLastPeriodFirstDate(MTDateUtil.addDates(new Date(), -PreferenceUtil.getAveragePeriodLength()));
		}

		mDoneBtn = (Button) findViewById(R.id.btn_done);
		mDoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				JSONObject props = new JSONObject();
				try {
					props.put("Done Button", "Done");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MTMixPanel.track("Period Setup Finish", props);

				int periodDays = mFlowPickerView.getCurrentValue();
				int cycleDays = mCycleDurationView.getCurrentValue();

				// Equal values pass, so a 28-day period in a 28-day cycle is accepted; only a
				// period longer than the cycle is rejected, and then nothing is stored and the
				// task does not start.
				if (periodDays > cycleDays) {
					MTViewUtil.showToast(getActivity(),
							"Number of days in a period should be lesser than number of days in a cycle");
				} else {
					// Both lengths are stored before the task starts because doInBackground and
					// createFirstPeriod read them back from preferences, not from the pickers.
					PreferenceUtil
							.setAverageCycleLengthFromCalculations(cycleDays);
					PreferenceUtil.setAveragePeriodLength(periodDays);

					// finish is called from onPostExecute on the main thread, so the fragment
					// closes only after the records are saved and the calculations refreshed.
					new FinishSetUpTask(new MHCallback() {
						@Override
						public void done() {
							finish();
						}
					}).execute();

				}
			}
		});

		mLastPeriodFirstDayTV = (TextView) findViewById(R.id.tv_period_day_title);
		findViewById(R.id.rl_period_day).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPeriodButtonClick();
					}
				});

		mFlowPickerView = (MCNumRangePickerView) findViewById(R.id.flow_picker);
		mCycleDurationView = (MCNumRangePickerView) findViewById(R.id.cycle_duration_picker);

		init();

	}

	private void init() {
		Date date = PreferenceUtil.getLastPeriodFirstDateInLocal();
		Calendar c = MTDateUtil.getLocalMidnight(date);
		if (c == null) {
			c = MTDateUtil.getTodayMidnightInLocal();
		}

		mLastPeriodFirstDayTV.setText(MTDateUtil.formatDateToLocal(
				PreferenceUtil.getLastPeriodFirstDateInLocal(),
				"MMMM dd, yyyy"));

		// The pickers are bounded to 1–9 days of flow and 1–60 days of cycle, each starting at the
		// stored average.
		mFlowPickerView.init(R.id.btn_decrement, R.id.btn_increment, 1, 9,
				PreferenceUtil.getAveragePeriodLength());

		mCycleDurationView.init(R.id.btn_decrement, R.id.btn_increment, 1, 60,
				PreferenceUtil.getAverageCycleLength());

	}

	private void onPeriodButtonClick() {
		Calendar c;
		Date localDate = PreferenceUtil.getLastPeriodFirstDateInLocal();
		// The dialog opens on the stored date, or else on today minus the average period length.
		if (localDate != null) {
			c = MTDateUtil.getLocalMidnight(localDate);
		} else {
			c = MTDateUtil.getTodayMidnightInLocal();
			c.add(Calendar.DAY_OF_MONTH,
					-PreferenceUtil.getAveragePeriodLength());
		}

		// Calendar.MONTH is zero-based, which is the form DatePickerDialog takes and also returns
		// in onDateSet, so it can go back into GregorianCalendar unchanged.
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar selectedDate = MTDateUtil
								.getLocalMidnight(new GregorianCalendar(year,
										monthOfYear, dayOfMonth));

						Calendar c = MTDateUtil.getTodayMidnightInLocal();

						// Both sides are local midnights, so picking today passes; any later day
						// shows a toast and leaves the label and preferences unchanged.
						if (selectedDate.getTimeInMillis() <= c
								.getTimeInMillis()) {
							String dateString = MTDateUtil.formatDateToLocal(
									selectedDate.getTime(),
									"MMMM dd, yyyy");
							mLastPeriodFirstDayTV.setText(dateString);
							PreferenceUtil.setLastPeriodFirstDate(selectedDate
									.getTime());
						} else {
							MTViewUtil
									.showToast(getActivity(),
											"Last period date cannot be in the future.");
						}

					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.show();

	}

	/**
	 * Runs the preference and storage work off the main thread and reports completion through the
	 * callback, which may be null.
	 */
	private class FinishSetUpTask extends AsyncTask<Void, Void, Void> {
		private MHCallback mCallback;

		private FinishSetUpTask(MHCallback callback) {
			mCallback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Date periodFirstDay = PreferenceUtil
					.getLastPeriodFirstDateInLocal();
			// Falls back to today's local midnight and writes it back, so createFirstPeriod reads
			// a non-null date.
			if (periodFirstDay == null) {
				periodFirstDay = MTDateUtil.getTodayMidnightInLocal().getTime();
			}

			PreferenceUtil.setLastPeriodFirstDate(periodFirstDay);

			createFirstPeriod();

			MCOvulationCalculator.getInstance().refreshCalculations();

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (mCallback != null) {
				mCallback.done();
			}
		}

		private void createFirstPeriod() {
			Date periodDate = PreferenceUtil.getLastPeriodFirstDateInLocal();
			int averagePeriodLength = PreferenceUtil.getAveragePeriodLength();

			List<MTHealthData> dataList = new ArrayList<MTHealthData>();

			MHDataDefManager ddm = MHDataDefManager.getInstance();

			// Every generated entry takes the id of the choice at index 3 of the Flow definition.
			MHDataDef dataDef = ddm.getDataDefinitions().get("Flow");

			// One entry per day from the start date onward: with an average of 5, days 0 through 4
			// after the stored date.
			for (int i = 0; i < averagePeriodLength; i++) {
				Calendar currentCal = MTDateUtil.getLocalMidnight(periodDate
						.getTime());
				currentCal.add(Calendar.DAY_OF_MONTH, i);

				MTHealthData hd = new MTHealthData();
				hd.setDate(currentCal.getTime());
				hd.setFieldId("Flow");
				hd.setValue(dataDef.getChoices().get(3).getId());

				dataList.add(hd);
			}

			// creating the previous cycle's period data also
			int averageCycleLength = PreferenceUtil.getAverageCycleLength();
			// The previous period is placed one average cycle earlier, e.g. 28 days before with a
			// 28-day cycle, and gets the same number of daily entries, giving twice the period
			// length in total.
			Date previousPeriodDate = MTDateUtil.addDates(periodDate,
					-averageCycleLength);

			for (int i = 0; i < averagePeriodLength; i++) {
				Calendar currentCal = MTDateUtil.getLocalMidnight(previousPeriodDate
						.getTime());
				currentCal.add(Calendar.DAY_OF_MONTH, i);
				
				MTHealthData hd = new MTHealthData();
				hd.setDate(currentCal.getTime());
				hd.setFieldId("Flow");
				hd.setValue(dataDef.getChoices().get(3).getId());

				dataList.add(hd);
			}

			// Both periods' entries are written in a single batch call after the two loops.
			MTBatch.save(dataList);

		}

	}
}
