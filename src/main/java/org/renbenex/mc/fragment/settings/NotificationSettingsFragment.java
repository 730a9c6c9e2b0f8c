/*
 * Builds the notification settings screen, where the user turns period, ovulation, fertile-window
 * and birth-control-pill reminders on or off, sets how many days ahead each alert comes, edits
 * alert messages and picks the pill time. onActivityCreated binds the views and hides some of them
 * by feature flag and TTC mode. It then attaches listeners and seeds the pill time, and init()
 * loads the stored values last. The switches and time picker write to storage straight away. The
 * day counts and messages are only saved in onStop, which then asks MCNotificationUtil to
 * reschedule all four reminders.
 */
package org.renbenex.mc.fragment.settings;

import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import org.renbenex.mc.C;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.notification.MCNotificationUtil;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.mc.view.ProcessDialog;
import org.renbenex.medtracker.GCM.MTGCMNotificationTypeView;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTSwitch;

public class NotificationSettingsFragment extends MTFragment{

	/**
	 * The three day-count fields hold free text that onSaveClick parses as integers, and each
	 * message field is shown only while its matching switch is on.
	 */
	EditText mPeriodNotificationDays, mOvulationNotificationDays,
	mFertileWindowNotificationDays, mBirthControlPillTime,
	mPeriodNotificationMessage, mOvulationNotificationMessage,
	mFertileWindowNotificationMessage;
	MTSwitch mOvulationSwitch, mFertileWindowSwitch, mPeriodSwitch,
	mBirthControlPillSwitch;

	TextView mBirthControlPillTitle, mBirthControlPillTimeText;
	LinearLayout mBirthControlPillContainer;
	View mBirthControlPillDivider;

	/**
	 * Hour of day (0 to 23) and minute of the pill reminder, used as the starting time of the
	 * picker. They come from the stored offset in onActivityCreated and are replaced by each time
	 * the user picks.
	 */
	long birthControlPillHour, birthControlPillMinute;

	ProcessDialog pDialog;

	@Override
	public int getLayoutResourceId() {
		return R.layout.mc_settings_notifications;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mPeriodNotificationDays =  (EditText) findViewById(R.id.et_period_notification_days);
		mOvulationNotificationDays =  (EditText) findViewById(R.id.et_ovulation_notification_days);
		mFertileWindowNotificationDays =  (EditText) findViewById(R.id.et_fertile_window_notification_days);
		mBirthControlPillTime = (EditText) findViewById(R.id.et_birth_control_pill);

		mPeriodNotificationMessage = (EditText) findViewById(R.id.et_period_notification_message);
		mOvulationNotificationMessage = (EditText) findViewById(R.id.et_ovulation_notification_message);
		mFertileWindowNotificationMessage = (EditText) findViewById(R.id.et_fertile_window_notification_message);


		mPeriodSwitch = (MTSwitch) findViewById(R.id.switch_period_notification_days);
		mOvulationSwitch = (MTSwitch) findViewById(R.id.switch_ovulation_notification_days);
		mFertileWindowSwitch = (MTSwitch) findViewById(R.id.switch_fertile_window_notification_days);
		mBirthControlPillSwitch = (MTSwitch) findViewById(R.id.switch_birth_control_pill);

		mBirthControlPillTitle = (TextView) findViewById(R.id.birth_control_pill_title);
		mBirthControlPillTimeText = (TextView) findViewById(R.id.birth_control_pill_time_text);
		mBirthControlPillDivider = findViewById(R.id.birth_control_pill_divider);
		mBirthControlPillContainer = (LinearLayout) findViewById(R.id.birth_control_pill_container);

		// When the notification feature flag is off, the notification-type view and the separator
		// below it are both removed with GONE.
		MTGCMNotificationTypeView mNotificationSwitch=(MTGCMNotificationTypeView)findViewById(R.id.notification_switch);
		View lastSepView= findViewById(R.id.notification_switch_sep);
		if(!MTFeatureFlagsManager.getInstance().getFlagForNotification()){
			mNotificationSwitch.setVisibility(View.GONE);
			lastSepView.setVisibility(View.GONE);
		}

		// In TTC mode the pill views use INVISIBLE rather than GONE, so they keep their layout
		// space, and any pill notification already posted is cancelled by its id.
		if(PreferenceUtil.isTTC())
		{
			mBirthControlPillContainer.setVisibility(View.INVISIBLE);

			mBirthControlPillDivider.setVisibility(View.INVISIBLE);

			mBirthControlPillTitle.setVisibility(View.INVISIBLE);

			// Drop any pending birth control pill notification
			NotificationManager mNotificationManager= (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(C.notifications.NOTIFICATION_BIRTH_CONTROL_PILL_ID);
		}
		else
		{
			mBirthControlPillContainer.setVisibility(View.VISIBLE);

			mBirthControlPillDivider.setVisibility(View.VISIBLE);

			mBirthControlPillTitle.setVisibility(View.VISIBLE);
		}

		// Each of these listeners stores the new flag and shows or hides the message field. They
		// are attached before init(), so a setChecked call in init() that changes a switch also
		// runs its listener, which writes back the value that was just read.
		mPeriodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MCNotificationUtil.setPeriodNotificationRequired(isChecked);
				mPeriodNotificationMessage.setVisibility(isChecked?View.VISIBLE:View.GONE);
			}
		});

		mOvulationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MCNotificationUtil.setOvulationNotificationRequired(isChecked);
				mOvulationNotificationMessage.setVisibility(isChecked?View.VISIBLE:View.GONE);
			}
		});

		mFertileWindowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MCNotificationUtil.setFertileWindowNotificationRequired(isChecked);
				mFertileWindowNotificationMessage.setVisibility(isChecked?View.VISIBLE:View.GONE);
			}
		});

		// The pill switch has no message field, so its listener only stores the flag.
		mBirthControlPillSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MCNotificationUtil.setBirthControlPillNotificationRequired(isChecked);
			}
		});

		// Each day-count field gets its own validator, which caps the value at 30 and rejects text
		// that is not a number as the user types.
		mPeriodNotificationDays.addTextChangedListener(new PeriodNotificationDaysValidator());

		mOvulationNotificationDays.addTextChangedListener(new OvulationNotificationDaysValidator());

		mFertileWindowNotificationDays.addTextChangedListener(new FertileWindowNotificationDaysValidator());

		// The stored value is milliseconds after local midnight. A value of -1 means none is
		// stored, and then 72000000 ms, which is 20 hours, is used.
		long bcpNotificationTimeInDay = PreferenceUtil.getBirthControlPillNotificationTimeInDay();
		if(bcpNotificationTimeInDay==-1)
		{
			// Default to 20:00
			bcpNotificationTimeInDay = 72000000L;
		}
		// For the 20:00 default, hour = 72000000/3600000 = 20 and minute = (72000000 -
		// 20*3600000)/60000 = 0. For 30600000 ms, hour = 8 and minute = 1800000/60000 = 30.
		this.birthControlPillHour = bcpNotificationTimeInDay/3600000;
		this.birthControlPillMinute = (bcpNotificationTimeInDay - (this.birthControlPillHour * 1000 * 60 * 60))/1000/60;

		// Adding the offset to today's local midnight gives a real timestamp, so the shared
		// formatter can show the hour and minute.
		long timeForDisplay = MTDateUtil.getTodayMidnightInLocal().getTimeInMillis() + bcpNotificationTimeInDay;
		mBirthControlPillTime.setText(MTDateUtil.convertHourAndMinuteToString(timeForDisplay));

		mBirthControlPillTime.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The picker opens at the hour and minute worked out above, or last chosen. The false
				// argument selects the 12-hour picker.
				TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// The picked time becomes milliseconds after midnight. For example, 8:30
						// gives 8*3600000 + 30*60000 = 30600000, the same format that
						// onActivityCreated reads back.
						long settingTime = hourOfDay*1000*60*60 + minute*1000*60;
						long displayTime = MTDateUtil.getTodayMidnightInLocal().getTimeInMillis() + settingTime;
						String displayText = MTDateUtil.convertHourAndMinuteToString(displayTime);

						mBirthControlPillTime.setText(displayText);
						PreferenceUtil.setBirthControlPillNotificationTimeInDay(settingTime);
						// The next tap opens the picker at the time just chosen.
						birthControlPillHour = hourOfDay;
						birthControlPillMinute = minute;

						// Once the new time is stored, the current switch state is passed to the
						// same call the switch listener uses.
						MCNotificationUtil.setBirthControlPillNotificationRequired(mBirthControlPillSwitch.isChecked());
					}
				}, (int)birthControlPillHour, (int)birthControlPillMinute, false);

				mTimePicker.setTitle(MTValues.getString(R.string.select_time));
				mTimePicker.show();
			}
		});
		// init() runs last, after every view is bound and every listener is attached.
		init();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Saving runs before the four reschedule calls, so those calls come after the new days and
		// messages are written. They still run if saving stopped early on text that is not a
		// number.
		onSaveClick();

		MCNotificationUtil.setPeriodNotification();
		MCNotificationUtil.setFertileWindowNotification();
		MCNotificationUtil.setOvulationNotification();
		MCNotificationUtil.setBirthControlPillNotification();
	}

	private void init()
	{
		// The day counts are turned into strings by joining them to an empty string, so a stored
		// value of 5 shows as "5".
		mPeriodNotificationDays.setText( "" + MCNotificationUtil.getPeriodNotificationDays());

		mOvulationNotificationDays.setText( "" + MCNotificationUtil.getOvulationNotificationDays());

		mFertileWindowNotificationDays.setText( "" + MCNotificationUtil.getFertileWindowNotificationDays());

		mPeriodNotificationMessage.setText(MCNotificationUtil.getPeriodNotificationMessage());
		mOvulationNotificationMessage.setText(MCNotificationUtil.getOvulationNotificationMessage());
		mFertileWindowNotificationMessage.setText(MCNotificationUtil.getFertileWindowNotificationMessage());

		// Each switch is set to its stored flag, and its message field is shown only when that
		// flag is true.
		if(MCNotificationUtil.isPeriodNotificationRequired()){
			mPeriodSwitch.setChecked(true);
			mPeriodNotificationMessage.setVisibility(View.VISIBLE);
		}
		else
		{
			mPeriodSwitch.setChecked(false);
			mPeriodNotificationMessage.setVisibility(View.GONE);
		}

		if(MCNotificationUtil.isOvulationNotificationRequired()){
			mOvulationSwitch.setChecked(true);
			mOvulationNotificationMessage.setVisibility(View.VISIBLE);
		}
		else
		{
			mOvulationSwitch.setChecked(false);
			mOvulationNotificationMessage.setVisibility(View.GONE);
		}

		if(MCNotificationUtil.isFertileWindowNotificationRequired()){
			mFertileWindowSwitch.setChecked(true);
			mFertileWindowNotificationMessage.setVisibility(View.VISIBLE);
		}
		else
		{
			mFertileWindowSwitch.setChecked(false);
			mFertileWindowNotificationMessage.setVisibility(View.GONE);
		}

		if(MCNotificationUtil.isBirthControlPillNotificationRequired()){
			mBirthControlPillSwitch.setChecked(true);
		}
		else
		{
			mBirthControlPillSwitch.setChecked(false);
		}
	}

	/**
	 * The six values are saved in order inside one try block, so a field that cannot be parsed
	 * stops the rest. For example, an empty period field saves nothing, while an empty ovulation
	 * field saves only the period days and message. In both cases a toast appears.
	 */
	private synchronized void onSaveClick()
	{
		try
		{
			int days = Integer.valueOf(mPeriodNotificationDays.getText().toString());
			MCNotificationUtil.setPeriodNotificationDays(days);
			MCNotificationUtil.setPeriodNotificationMessage(mPeriodNotificationMessage.getText().toString());

			MCNotificationUtil.setOvulationNotificationDays(Integer.valueOf(mOvulationNotificationDays.getText().toString()));
			MCNotificationUtil.setOvulationNotificationMessage(mOvulationNotificationMessage.getText().toString());

			MCNotificationUtil.setFertileWindowNotificationDays(Integer.valueOf(mFertileWindowNotificationDays.getText().toString()));
			MCNotificationUtil.setFertileWindowNotificationMessage(mFertileWindowNotificationMessage.getText().toString());
		}
		catch(NumberFormatException e)
		{
			MTViewUtil.showToast(getActivity(), "Only numeric values are allowed");
		}
	}

	/**
	 * Checks the period day field after each edit, and uses setText to replace bad input with a
	 * valid value.
	 */
	private class PeriodNotificationDaysValidator implements TextWatcher{
		
		/**
		 * Holds the last non-empty text seen before an edit, and is used to undo input that cannot
		 * be parsed.
		 */
		CharSequence _oldSequence;
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Only non-empty text is kept, so clearing the field leaves the older value in place
			// for the next undo.
			if(s!=null && s.length()>0)
				_oldSequence=s.toString();
		}

		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if(str != null && str.length() > 0)
			{
				try {
					int num = Integer.valueOf(str);
					// A value above 30 is replaced with "30" and the cursor moves to the end. The
					// setText call runs this watcher again, but "30" is not above 30, so it does
					// not loop.
					if(num >30)
					{
						mPeriodNotificationDays.setText("30");
						mPeriodNotificationDays.setSelection(mPeriodNotificationDays.getText().length());
						MTViewUtil.showToast(getActivity(), "The maximum number of days before which you can see an alert is 30");
					}
				}
				catch(NumberFormatException e) 
				{
					// Text that Integer.valueOf rejects, including numbers too large for an int,
					// is replaced with the last non-empty text, and a toast appears.
					mPeriodNotificationDays.setText(_oldSequence);
					mPeriodNotificationDays.setSelection(mPeriodNotificationDays.getText().length());
					MTViewUtil.showToast(getActivity(), "Only numeric values are allowed");
				}
			}
		}

	}

	/**
	 * Applies the same cap of 30 and the same undo rules as the period validator, to the ovulation
	 * day field.
	 */
	private class OvulationNotificationDaysValidator implements TextWatcher {
		CharSequence _oldSequence;
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if(s!=null && s.length()>0)
				_oldSequence=s.toString();
		}

		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if(str != null && str.length() > 0)
			{
				try {
					int num = Integer.valueOf(str);
					if(num >30)
					{
						mOvulationNotificationDays.setText("30");
						mOvulationNotificationDays.setSelection(mOvulationNotificationDays.getText().length());
						MTViewUtil.showToast(getActivity(), "The maximum number of days before which you can see an alert is 30");
					}
				}
				catch(NumberFormatException e) 
				{
					mOvulationNotificationDays.setText(_oldSequence);
					mOvulationNotificationDays.setSelection(mOvulationNotificationDays.getText().length());
					MTViewUtil.showToast(getActivity(), "Only numeric values are allowed");
				}
			}
		}
	}

	/**
	 * Applies the same cap of 30 and the same undo rules as the period validator, to the
	 * fertile-window day field.
	 */
	private class FertileWindowNotificationDaysValidator implements TextWatcher
	{	
		CharSequence _oldSequence;
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if(s!=null && s.length()>0)
				_oldSequence=s.toString();
		}

		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if(str != null && str.length() > 0)
			{
				try {
					int num = Integer.valueOf(str);
					if(num >30)
					{
						mFertileWindowNotificationDays.setText("30");
						mFertileWindowNotificationDays.setSelection(mFertileWindowNotificationDays.getText().length());
						MTViewUtil.showToast(getActivity(), "The maximum number of days before which you can see an alert is 30");
					}
				}
				catch(NumberFormatException e) 
				{
					mFertileWindowNotificationDays.setText(_oldSequence);
					mFertileWindowNotificationDays.setSelection(mFertileWindowNotificationDays.getText().length());
					MTViewUtil.showToast(getActivity(), "Only numeric values are allowed");
				}
			}
		}
	}

}
