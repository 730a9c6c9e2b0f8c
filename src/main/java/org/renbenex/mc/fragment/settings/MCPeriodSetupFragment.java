/*
 * Drives a setup step where the user enters the usual period length, the average cycle length and
 * the first day of the last period. onActivityCreated binds the fields, attaches watchers that cap
 * each length, and fills all three from PreferenceUtil through refreshDisplay. Tapping the date
 * opens DatePickerFragment, which stores a chosen date at once and refreshes the label through the
 * target fragment; tapping Done checks the two lengths, stores them and finishes the step.
 */
package org.renbenex.mc.fragment.settings;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.renbenex.mc.C;
import org.renbenex.mc.R;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.mc.view.ProcessDialog;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

public class MCPeriodSetupFragment extends MTSetupFragment implements View.OnClickListener {
    ProcessDialog mProgressDialog;

    EditText etLastPeriodLength;
    TextView tvLastPeriodStartDate;
    EditText etAverageCycleLength;

    @Override
    public String getTitle() {
        return MTValues.getString(R.string.set_up_your_calendar);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_setup_mc_cycle_length;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        etLastPeriodLength = (EditText) findViewById(R.id.et_period_days);
        tvLastPeriodStartDate = (TextView) findViewById(R.id.tv_last_cycle_first_day);
        etAverageCycleLength = (EditText) findViewById(R.id.et_cycle_days);

        etLastPeriodLength
                .addTextChangedListener(new PeriodDaysValidator());
		etAverageCycleLength.addTextChangedListener(new CycleDaysValidator());

        etLastPeriodLength.setOnClickListener(this);
        tvLastPeriodStartDate.setOnClickListener(this);
        etAverageCycleLength.setOnClickListener(this);

        findViewById(R.id.btn_done).setOnClickListener(this);

        refreshDisplay();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_last_cycle_first_day) {
            onClickLastPeriodFirstDay();
        } else if (id == R.id.btn_done) {
            onClickDone();
        }
    }

    private void onClickLastPeriodFirstDay() {
        DialogFragment dateFragment = new DatePickerFragment();
        // Setting this fragment as target is what lets onDateSet reach back and refresh the date
        // label.
        dateFragment.setTargetFragment(this, 0);
        dateFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    private void onClickDone() {
    	String daysString = etLastPeriodLength.getText().toString();
        
        // Empty fields fall back to 4 period days and 28 cycle days. Example: period "5" and an
        // empty cycle field give 5 and 28, which pass the check below.
        int periodDays = 4;
        if (daysString != null && daysString.length() > 0) {
        	periodDays = Integer.valueOf(daysString);
        }
        daysString = etAverageCycleLength.getText().toString();
        int cycleDays = 28;
        if (daysString != null && daysString.length() > 0) {
        	cycleDays = Integer.valueOf(daysString);
        }
        
        // A period longer than the cycle, e.g. 30 days against 28, shows a toast and keeps the
        // user on this step with nothing saved.
        if (periodDays > cycleDays) {
            MTViewUtil.showToast(getActivity(), R.string.period_days_should_be_less_than_cycle_days);
        } else {
            // Both lengths are written only after the check passes.
            PreferenceUtil.setAverageCycleLengthFromCalculations(cycleDays);
            PreferenceUtil.setAveragePeriodLength(periodDays);

            Date periodFirstDay = PreferenceUtil.getLastPeriodFirstDateInLocal();
            // If the user never picked a date, today's local midnight is stored, matching the date
            // the label showed by default.
            if (periodFirstDay == null) {
                PreferenceUtil.setLastPeriodFirstDate(MTDateUtil.getTodayMidnightInLocal().getTime());
            }
            super.finish();
        }
    }
    
    /**
     * setText in each refresh also runs the watchers, so a stored value above a cap is clamped as
     * it is displayed.
     */
    private void refreshDisplay() {
    	refreshLastPeriodDuration();
    	refreshLastPeriodStartDate();
    	refreshAverageCyclelength();
    }
    
    private void refreshLastPeriodDuration() {
    	// Shows the stored average period length as text so the user edits from it.
    	int days = PreferenceUtil.getAveragePeriodLength();
    	etLastPeriodLength.setText(days + "");
    	etLastPeriodLength.setSelection(etLastPeriodLength.getText().length());
    }
    
    private void refreshLastPeriodStartDate() {
    	Date date = PreferenceUtil.getLastPeriodFirstDateInLocal();
    	Calendar c = MTDateUtil.getLocalMidnight(date);
    	// When no calendar is produced for the stored date, the label shows today instead.
    	if (c == null) {
    		c = MTDateUtil.getTodayMidnightInLocal();
    	}
    	// The pattern gives the full month name, a two-digit day and a four-digit year.
    	tvLastPeriodStartDate.setText(MTDateUtil.formatDateToLocal(
    			c.getTime(), "MMMM dd, yyyy"));
    }
    
    private void refreshAverageCyclelength() {
    	int days = PreferenceUtil.getAverageCycleLength();
    	etAverageCycleLength.setText(days + "");
    	etAverageCycleLength.setSelection(etAverageCycleLength.getText().length());
    }
    
    /**
     * Caps the period length: any value above MAX_PERIOD_LENGTH is replaced with the text "100"
     * and a toast naming 100. Parsing as long means digit strings too large for int are still
     * compared and replaced, not rejected; only text beyond the long range or with non-digits is
     * reverted to the previous text.
     */
    private class PeriodDaysValidator implements TextWatcher {
        CharSequence _oldSequence;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (s != null && s.length() > 0) {
                _oldSequence = s.toString(); // a copy: a keyboard edits the field's text in place
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (str != null && str.length() > 0) {
                try {
                    long value = Long.valueOf(str);

                    if (value > C.pref.MAX_PERIOD_LENGTH) {
                    	etLastPeriodLength.setText("100");
                    	etLastPeriodLength.setSelection(etLastPeriodLength.getText().length());
                        MTViewUtil.showToast(getActivity(), getString(R.string.maximum_days_for_period_is) + " 100");
                    }
                } catch (NumberFormatException ex) {
                	etLastPeriodLength.setText(_oldSequence);
                	etLastPeriodLength.setSelection(etLastPeriodLength.getText().length());
                    MTViewUtil.showToast(getActivity(), R.string.only_numeric_values_are_allowed);
                }
            }
        }
    }

	/**
	 * Same pattern for the cycle length, capped at MAX_CYCLE_LENGTH: a longer value is replaced by
	 * that constant, and the re-run of the watcher on the capped text passes the check, so it ends
	 * there.
	 */
	private class CycleDaysValidator implements TextWatcher {
		CharSequence _oldSequence;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (s != null && s.length() > 0) {
				_oldSequence = s.toString(); // a copy: a keyboard edits the field's text in place
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if (str != null && str.length() > 0) {
				try {
					long value = Long.valueOf(str);
					if (value > C.pref.MAX_CYCLE_LENGTH) {
						etAverageCycleLength.setText("" + C.pref.MAX_CYCLE_LENGTH);
						etAverageCycleLength
								.setSelection(etAverageCycleLength.getText()
										.length());
						MTViewUtil.showToast(getActivity(),
								getString(R.string.max_cycle_length_is) + " "
										+ C.pref.MAX_CYCLE_LENGTH);
					}
				} catch (NumberFormatException ex) {
					etAverageCycleLength.setText(_oldSequence);
					etAverageCycleLength
							.setSelection(etAverageCycleLength.getText()
									.length());
					MTViewUtil.showToast(getActivity(),
							R.string.only_numeric_values_are_allowed);
				}
			}
		}
	}
	
    /**
     * date picker dialog
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Default to the stored last period start date, or today if none is set
            Date localDate = PreferenceUtil.getLastPeriodFirstDateInLocal();
            Calendar c;
            if (localDate != null) {
                c = MTDateUtil.getLocalMidnight(localDate);
            } else {
                c = MTDateUtil.getTodayMidnightInLocal();
            }

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker reports months counted from 0, the same base GregorianCalendar uses, so
            // month passes through unchanged; e.g. March arrives as 2.
            Calendar selectedDate = MTDateUtil.getLocalMidnight(new GregorianCalendar(year, month, day));
            Calendar c = MTDateUtil.getTodayMidnightInLocal();
            // Today or earlier is accepted, compared at local midnight. A future date keeps the
            // stored date. The label refresh calls the fragment that opened the picker.
            if (selectedDate.getTimeInMillis() <= c.getTimeInMillis()) {
                // The chosen date is stored here immediately rather than in onClickDone, which
                // only fills in today when nothing is stored; the cast below needs the target set
                // in onClickLastPeriodFirstDay.
                PreferenceUtil.setLastPeriodFirstDate(selectedDate.getTime());
                ((MCPeriodSetupFragment) getTargetFragment()).refreshLastPeriodStartDate();
            } else {
                MTViewUtil.showToast(getActivity(), R.string.last_period_date_cannot_be_in_the_future);
            }
        }
    }
}
