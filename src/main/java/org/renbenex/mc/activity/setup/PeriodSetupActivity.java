/*
 * Setup screen where the user enters average period length, average cycle length and the first day
 * of the last period. Watchers on the two text fields cap values and undo non-numeric input while
 * typing. The date picker writes the chosen date to preferences at once. Done checks that period
 * is not longer than cycle, saves both lengths and the setup flag, then runs FinishSetUpTask. That
 * task writes a Flow record for each day of the average period, refreshes ovulation calculations
 * and opens HomeActivity. Skip only marks setup as skipped before going home.
 */
package org.renbenex.mc.activity.setup;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.mc.C;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.BaseActivity;
import org.renbenex.mc.activity.HomeActivity;
import org.renbenex.mc.analytics.MCMixpanel;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.util.DateUtil;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.mc.view.ProcessDialog;
import org.renbenex.medtracker.analytics.MTMixPanel;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTViewUtil;

public class PeriodSetupActivity extends BaseActivity implements View.OnClickListener {

	MixpanelAPI mMixPanelAPI;

	EditText mPeriodDays;
	EditText mCycleDays;

	Button mLastPeriodFirstDay;

	/**
	 * Null until the first FinishSetUpTask runs; dismissLoadingDialog checks for that.
	 */
	ProcessDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_period);
		// setup_period is shared with PeriodSetupFragment: this screen shows its own fields
		// instead of the fragment's pickers.
		for (int shown : new int[] { R.id.et_period_days, R.id.et_cycle_days, R.id.btn_skip }) {
			findViewById(shown).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.flow_picker).setVisibility(View.GONE);
		findViewById(R.id.cycle_duration_picker).setVisibility(View.GONE);

		mMixPanelAPI = MCMixpanel.getMixPanelInstance(this);

		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_skip).setOnClickListener(this);

		mLastPeriodFirstDay = (Button) findViewById(R.id.btn_period_day);
		mLastPeriodFirstDay.setOnClickListener(this);

		mPeriodDays = (EditText) findViewById(R.id.et_period_days);
		mPeriodDays.addTextChangedListener(new PeriodDaysValidator());

		mCycleDays = (EditText) findViewById(R.id.et_cycle_days);
		mCycleDays.addTextChangedListener(new CycleDaysValidator());

		// Listeners are attached before init, so the text set in init also passes through the
		// validators.
		init();
	}

	@Override
	public void onDestroy() {
		// Dismissed here so a dialog still showing when the activity goes away is closed with it.
		dismissLoadingDialog();
		super.onDestroy();
	}

	/* 
	 * Fills the ui with the saved values, or defaults if none are saved.
	 */
	private void init() {

		//PeriodDays
		int days = PreferenceUtil.getAveragePeriodLength();

		// Converted to a String because setText(int) would treat the number as a resource id.
		mPeriodDays.setText("" + days);
		// setText puts the cursor at the start; this moves it after the digits.
		mPeriodDays.setSelection(mPeriodDays.getText().length());

		//CycleDays
		days = PreferenceUtil.getAverageCycleLength();

		mCycleDays.setText("" + days);
		mCycleDays.setSelection(mCycleDays.getText().length());

		// Last day
		Date date = PreferenceUtil.getLastPeriodFirstDateInLocal();

		// The null check below falls back to today when no local midnight comes back for the saved
		// date.
		Calendar c = DateUtil.getLocalMidnight(date);

		if (c == null) {
			c = DateUtil.getTodayMidnightInLocal();
		}

		mLastPeriodFirstDay.setText(DateUtil.formatDateToLocal(c.getTime(), 
				"MMMM dd, yyyy"));

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btn_period_day) {
			onPeriodButtonClick();
		}

		else if (id == R.id.btn_done) {

			//Mix panel Tracking for Done button start...	
			JSONObject props = new JSONObject();
			try {
				props.put("Done Button", "Done");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MTMixPanel.track(MCMixpanel.getMixPanelInstance(this),
					"Period Setup Finish", props);
			//Mix panel Tracking for Done button end...	

			//Grab the number of period days from the input field

			String daysString = mPeriodDays.getText().toString();

			// Used when the field is empty: a blank period field saves 4, a blank cycle field
			// saves 28.
			int periodDays = 4;

			if (daysString != null && daysString.length() > 0) {
				// Parses text the watcher has already held to the period cap.
				periodDays = Integer.valueOf(daysString);
			}

			// Grab Cycle Days
			daysString = mCycleDays.getText().toString();

			int cycleDays = 28;

			if(daysString != null && daysString.length() > 0) {
				cycleDays = Integer.valueOf(daysString);
			}

			// Equal lengths pass, so 28 and 28 is saved; 30 and 28 only shows the toast and saves
			// nothing.
			if(periodDays > cycleDays) {
				MTViewUtil.showToast(this, "Number of days in a period " +
						"should be lesser than number of days in a cycle");
			}

			else {
				// Saved before the task starts because createFirstPeriod reads the period length
				// back from preferences.
				PreferenceUtil.setAverageCycleLengthFromCalculations(cycleDays);
				PreferenceUtil.setAveragePeriodLength(periodDays);
				PreferenceUtil.setSetupDone(true);

				//Save flow data for the average period length from the 
				//entered last period start date
				//asynchronously and redirect to home 
				new FinishSetUpTask().execute();
			}
		}

		else if (id == R.id.btn_skip) {
			//Mix panel Tracking for Skip button start...	
			JSONObject props = new JSONObject();
			try {
				props.put("Skip Button", "Skip");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MTMixPanel.track(MCMixpanel.getMixPanelInstance(this),
					"Period Setup Finish", props);
			//Mix panel Tracking for Skip button end...	

			PreferenceUtil.setSkipSetup(true);
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}
	}    

	private class FinishSetUpTask 
	extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground, so the dialog is up before
			// any work begins.
			displayLoadingDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// The date picker saves its choice straight to preferences, so this is the user's pick
			// if one was made.
			Date periodFirstDay = 
					PreferenceUtil.getLastPeriodFirstDateInLocal();

			//Use Todays data as the first day of the period if older date is not saved

			if(periodFirstDay == null){
				periodFirstDay = 
						DateUtil.getTodayMidnightInLocal().getTime();
			}

			//Save the first day of the period explicitly
			PreferenceUtil.setLastPeriodFirstDate(periodFirstDay);			

			createFirstPeriod();
			
			// Runs last so the calculations see the saved lengths, start date and new Flow
			// records.
			MCOvulationCalculator.getInstance().refreshCalculations();

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dismissLoadingDialog();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground returns.
			dismissLoadingDialog();
			startActivity(new Intent(PeriodSetupActivity.this, 
					HomeActivity.class));
			finish();
		}

		private void createFirstPeriod(){

			Date periodDate = PreferenceUtil.getLastPeriodFirstDateInLocal();

			int averagePeriodLength = PreferenceUtil.getAveragePeriodLength();

			List<MTHealthData> dataList = new ArrayList<MTHealthData>();

			MHDataDefManager ddm = MHDataDefManager.getInstance();

			MHDataDef dataDef = ddm.getDataDefinitions().get("Flow");

			for(int i=0;i<averagePeriodLength;i++){

				// Recomputed from the start date on each pass, so day i is start plus i days; a
				// length of 4 gives the start day through start plus 3.
				Calendar currentCal = DateUtil.getLocalMidnight(
						periodDate.getTime());

				currentCal.add(Calendar.DATE, i);

				MTHealthData hd = new MTHealthData();
				hd.setDate(currentCal.getTime());
				hd.setFieldId("Flow");
				// Every day gets the same value, the choice at index 3 of the Flow definition.
				hd.setValue(dataDef.getChoices().get(3).getId());

				dataList.add(hd);
			}

			// All days are saved together in one batch call.
			MTBatch.save(dataList);
		}

	}

	private class PeriodDaysValidator implements TextWatcher {

		/**
		 * Last non-empty text, restored when new text fails to parse; it stays null until the
		 * field has held text.
		 */
		CharSequence _oldSequence;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, 
				int count) {
			// Nothing to do here
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, 
				int after) {
			if(s != null && s.length() > 0) {
				_oldSequence = s.toString(); // a copy: a keyboard edits the field's text in place
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

			String str = s.toString();

			if(str != null && str.length() > 0) {
				try {
					// Parsed as a long, so a digit string too large for an int is still caught by
					// the cap, while one past the long range throws and is reverted.
					if(Long.valueOf(str) > C.pref.MAX_PERIOD_LENGTH) {
						mPeriodDays.setText("100");

						// Without this, the cursor would jump to the start after the replaced
						// text.
						mPeriodDays.setSelection
						(mPeriodDays.getText().length());

						MTViewUtil.showToast(PeriodSetupActivity.this,
								"The maximum value for days in period is 100");
					}

				} catch (NumberFormatException e) {

					// Runs for text that does not parse, such as letters, and puts back the
					// previous value.
					mPeriodDays.setText(_oldSequence);

					mPeriodDays.setSelection
					(mPeriodDays.getText().length());

					MTViewUtil.showToast(
							PeriodSetupActivity.this, 
							"Only numeric values are allowed");
				}
			}

		}
	}

	private class CycleDaysValidator implements TextWatcher {

		CharSequence _oldSequence;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, 
				int count) {
			// Nothing to do here
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, 
				int after) {
			if(s != null && s.length() > 0) {
				_oldSequence = s.toString(); // a copy: a keyboard edits the field's text in place
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

			String str = s.toString();

			if(str != null && str.length() > 0) {
				try {
					// Same scheme as the period field, with the cycle cap and a replacement of
					// "300".
					if(Long.valueOf(str) > C.pref.MAX_CYCLE_LENGTH) {
						mCycleDays.setText("300");

						mCycleDays.setSelection
						(mCycleDays.getText().length());

						MTViewUtil.showToast(PeriodSetupActivity.this,
								"The maximum value for cycle length is 300");
					}

				} catch (NumberFormatException e) {

					mCycleDays.setText(_oldSequence);

					mCycleDays.setSelection
					(mCycleDays.getText().length());

					MTViewUtil.showToast(
							PeriodSetupActivity.this, 
							"Only numeric values are allowed");
				}
			}

		}
	}

	/**
	 * Opens the picker at the saved start date, or at today if none is saved.
	 */
	private void onPeriodButtonClick() {  

		Date localDate = PreferenceUtil.getLastPeriodFirstDateInLocal();

		Calendar c = null;


		if(localDate != null){

			c = DateUtil.getLocalMidnight(localDate);

		} else {

			c = DateUtil.getTodayMidnightInLocal();

		}
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

				// Set to local midnight so it compares with today by day, not by time.
				Calendar selectedDate = 
						DateUtil.getLocalMidnight(new GregorianCalendar(year, 
								monthOfYear,
								dayOfMonth));

				Calendar c = DateUtil.getTodayMidnightInLocal();

				// Today is accepted; picking tomorrow shows the toast and leaves the previous date
				// in place.
				if (selectedDate.getTimeInMillis() <= c.getTimeInMillis()) {

					// Update UI
					String dateString = 
							DateUtil.formatDateToLocal(selectedDate.getTime(), 
									"MMMM dd, yyyy");
					mLastPeriodFirstDay.setText(dateString);
					// Saved at once, before Done is pressed, which is why FinishSetUpTask reads
					// the date from preferences.
					PreferenceUtil.setLastPeriodFirstDate(selectedDate.getTime());

				} else {
					MTViewUtil.showToast(PeriodSetupActivity.this, 
							"Last period date cannot be in the future.");
				}

			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

		dialog.show();
	}

	private void displayLoadingDialog() {
		// A new dialog is built on each call and replaces the reference in mDialog.
		mDialog = 
				new ProcessDialog(this, 
						R.style.Theme_CustomDialogPinkBorder);
		String message = "Loading data. This will be quick";
		TextView messageText = 
				(TextView) mDialog.findViewById(R.id.tv_message);
		messageText.setText(message);
		mDialog.show();
	}

	private void dismissLoadingDialog() {
		if(mDialog != null) {
			mDialog.dismiss();
		}
	}

}
