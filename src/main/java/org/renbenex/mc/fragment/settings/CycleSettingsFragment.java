/*
 * Lets the user edit cycle settings: whether the average cycle length is calculated automatically,
 * a custom cycle length, the luteal phase length and the cycle length above which cycles are
 * ignored. onActivityCreated binds the views, attaches a validating TextWatcher to each number
 * field and loads stored values from PreferenceUtil through init. The switch writes its preference
 * at once, while the numbers are written only in onStop through onSaveClick, which then asks
 * MCOvulationCalculator to recalculate in the background behind a loading dialog. The luteal phase
 * is read-only text when PreferenceUtil.isTTC() is true.
 */
package org.renbenex.mc.fragment.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renbenex.mc.R;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTSwitch;

public class CycleSettingsFragment extends MTFragment {
	
	MTSwitch mAutoCalculateCycleLengthSwitch; 
	EditText mLutealPhaseEditText;
	EditText mIgnoreCyclesEditText; 
	TextView mLutealPhaseTextView;
	EditText mCustomCycleLengthEditText;
	LinearLayout mLutealPhaseEditTextLayout;
	LinearLayout mCustomCycleDurationLayout;

	@Override
	public int getLayoutResourceId() {
		return R.layout.settings_cycle;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mLutealPhaseEditText = (EditText) findViewById(R.id.et_luteal_phase_days);
		mIgnoreCyclesEditText = (EditText) findViewById(R.id.et_ignore_cycle_length);
		mLutealPhaseEditTextLayout = (LinearLayout) findViewById(R.id.ll_luteal_phase_days);
		mLutealPhaseTextView = (TextView) findViewById(R.id.tv_luteal_phase_days);
		mCustomCycleDurationLayout = (LinearLayout) findViewById(R.id.ll_cycle_duration_days);
		mAutoCalculateCycleLengthSwitch = (MTSwitch) findViewById(R.id.switch_auto_calculate);
		mCustomCycleLengthEditText = (EditText) findViewById(R.id.et_cycle_duration_days);
		mCustomCycleLengthEditText.addTextChangedListener(new CustomCycleLengthValidator());
		
		mLutealPhaseEditText.addTextChangedListener(new LutealPhaseDaysValidator());
		mIgnoreCyclesEditText.addTextChangedListener(new IgnoreCycleLengthValidator());
		
		// init runs before the switch listener is attached, so its setChecked call only updates
		// the view and does not write the auto-calculate preference back.
		init();
		
		mAutoCalculateCycleLengthSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceUtil.setAutoCalculateCycleLength(isChecked);
				// When turned on, the field shows the stored average length and stops taking
				// focus; turning it off makes it editable again but keeps the displayed number.
				if( isChecked ){	
					mCustomCycleLengthEditText.setText(PreferenceUtil.getAverageCycleLength()+"");
					mCustomCycleLengthEditText.setFocusable(false);
				}else{	
					mCustomCycleLengthEditText.setFocusableInTouchMode(true);
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saving reads the views and shows toasts through the activity, so it is skipped once the
		// fragment is detached or has no view.
		if (getActivity() != null && getView() != null) {
			onSaveClick();
		}
	}
	
	private void init(){
		refreshCycleLengthViews(PreferenceUtil.isAutoCalculateCycleLength());		
		// Only one of the two luteal phase views is shown: the plain text when isTTC() is true,
		// the editable field otherwise; both are still filled below.
		if (PreferenceUtil.isTTC()) {
			mLutealPhaseEditTextLayout.setVisibility(View.GONE);
			mLutealPhaseTextView.setVisibility(View.VISIBLE);
		} else {
			mLutealPhaseEditTextLayout.setVisibility(View.VISIBLE);
			mLutealPhaseTextView.setVisibility(View.GONE);
		}
		
		setLutealPhaseDisplay(PreferenceUtil.getLutealPhaseDuration());
		setIgnoreCycleLengthDisplay(PreferenceUtil.getIgnoreCyclesGreaterThan());
	}
	
	private void refreshCycleLengthViews(boolean autoCalculate) {
		mCustomCycleLengthEditText.setText(PreferenceUtil.getAverageCycleLength()+"");
		
		if(autoCalculate) {
			mCustomCycleLengthEditText.setText(PreferenceUtil.getAverageCycleLength()+"");
			mCustomCycleLengthEditText.setFocusable(false);
			mAutoCalculateCycleLengthSwitch.setChecked(true);
		} else {
			mCustomCycleLengthEditText.setFocusableInTouchMode(true);
			mAutoCalculateCycleLengthSwitch.setChecked(false);
		}
	}
	
	private void setLutealPhaseDisplay(int days) {
		mLutealPhaseTextView.setText(days+" "+MTValues.getString(R.string.days));
		mLutealPhaseEditText.setText(days+"");
		// Moves the cursor to the end so typing appends, e.g. after setting "14" the cursor sits
		// after the 4.
		mLutealPhaseEditText.setSelection(mLutealPhaseEditText.getText().length());
	}
	private void setIgnoreCycleLengthDisplay(int days) {
		mIgnoreCyclesEditText.setText(days+"");
		mIgnoreCyclesEditText.setSelection(mIgnoreCyclesEditText.getText().length());
	}
	
	private void onSaveClick() {
		try{
			// The luteal phase is saved only when its field is editable, that is when isTTC() is
			// false.
			if (!PreferenceUtil.isTTC()) {
				String lutealPhaseText = mLutealPhaseEditText.getText().toString();
				int lutealPhase = Integer.valueOf(lutealPhaseText);			
				PreferenceUtil.setLutealPhaseDuration(lutealPhase);
			}
			// A manual cycle length below 20 shows a toast and returns before the ignore-cycles
			// value is saved and before any recalculation; values saved above that point stay
			// saved.
			if(!mAutoCalculateCycleLengthSwitch.isChecked() ) {
				String cycleDuration = mCustomCycleLengthEditText.getText().toString();
				int cycleDurationDays = Integer.valueOf(cycleDuration);
				
				if(cycleDurationDays < 20){
					MTViewUtil.showToast(getActivity(), getResources().getString(R.string.cycle_duration_at_least));
					return;
				}else{
					PreferenceUtil.setCustomCycleLength(cycleDurationDays);
				}
			}
				
			String ignoreCycleDaystext = mIgnoreCyclesEditText.getText().toString();
			// An empty or non-numeric field throws NumberFormatException here or in the parses
			// above, which skips the rest of the method and shows a toast; nothing saved earlier
			// is rolled back.
			int ignoreCycleDays = Integer.valueOf(ignoreCycleDaystext);
			PreferenceUtil.setIgnoreCyclesGreaterThan(ignoreCycleDays);
			
			showLoadingDialog();
			MCOvulationCalculator.getInstance().refreshCalculationsInBackground(new MCOvulationCalculator.MCOvulationCalculationListener() {
				@Override
				public void calculationsDidFinish() {
					hideLoadingDialog();
				}
			});
		}catch(NumberFormatException ex){
			MTViewUtil.showToast(getActivity(), MTValues.getString(R.string.only_numeric_values));
		}
	}
	
	/**
	 * Clamps the luteal phase to the stored average cycle length as the user types. Example: with
	 * an average of 28, typing "30" replaces the text with "28" and shows a toast; setText runs
	 * this watcher again with "28", which passes, so it ends there.
	 */
	private class LutealPhaseDaysValidator implements TextWatcher
	{
		CharSequence _oldSequence;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if(s != null && s.length() > 0){
				_oldSequence = s.toString(); // a copy: a keyboard edits the field's text in place
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// An empty field is left alone so the user can delete all digits before typing new
			// ones.
			if(str != null && str.length() > 0){
				try{
					int value = Integer.valueOf(str);
					int CYCLE_LENGTH = PreferenceUtil.getAverageCycleLength();
					
					if(value > CYCLE_LENGTH){
						mLutealPhaseEditText.setText(""+ CYCLE_LENGTH);
						mLutealPhaseEditText.setSelection(mLutealPhaseEditText.getText().length());
						MTViewUtil.showToast(getActivity(), getResources().getString(R.string.luteal_phase_cannot_be_longer_than_avg_cycle_length)+" "+CYCLE_LENGTH);
					}
				}catch(NumberFormatException ex){
					// Text that will not parse as an int, including a number too large for int
					// such as 99999999999, is replaced by the last non-empty text seen before an
					// edit.
					mLutealPhaseEditText.setText(_oldSequence);
					mLutealPhaseEditText.setSelection(mLutealPhaseEditText.getText().length());
					MTViewUtil.showToast(getActivity(),getResources().getString(R.string.only_numeric_values));
				}
			}			
		}
	
	}
	
	/**
	 * Rejects zero or negative cycle lengths by restoring the previous text; it sets no upper
	 * bound.
	 */
	private class CustomCycleLengthValidator implements TextWatcher
	{
		CharSequence _oldSequence;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if(s != null && s.length() > 0){
				_oldSequence = s.toString(); // a copy: a keyboard edits the field's text in place
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if(str != null && str.length() > 0){
				try{
					int value = Integer.valueOf(str);
					
					// For example, clearing "28" and typing "0" restores "28", since the empty
					// state in between is never recorded as the old text.
					if(value <= 0){
						mCustomCycleLengthEditText.setText(_oldSequence);
						mCustomCycleLengthEditText.setSelection(mCustomCycleLengthEditText.getText().length());
						MTViewUtil.showToast(getActivity(), getResources().getString(R.string.avg_cycle_length_greater_than));
					}
				}catch(NumberFormatException ex){
					mCustomCycleLengthEditText.setText(_oldSequence);
					mCustomCycleLengthEditText.setSelection(mCustomCycleLengthEditText.getText().length());					
					MTViewUtil.showToast(getActivity(), getResources().getString(R.string.only_numeric_values));
				}
			}			
		}	
	}
	
	/**
	 * Caps the ignore-cycles threshold at 365: typing "400" becomes "365" with a toast, and the
	 * nested watcher call with "365" leaves it unchanged.
	 */
	private class IgnoreCycleLengthValidator implements TextWatcher{
		CharSequence _oldSequence;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if(s != null && s.length() > 0){
				_oldSequence = s.toString(); // a copy: a keyboard edits the field's text in place
			}		
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if(str != null && str.length() > 0){
				try{
					int value = Integer.valueOf(str);
					
					if(value > 365){
						mIgnoreCyclesEditText.setText("365");
						mIgnoreCyclesEditText.setSelection(mIgnoreCyclesEditText.getText().length());
						MTViewUtil.showToast(getActivity(), getResources().getString(R.string.ignore_cycle_length_no_longer_than));
					}
				}catch(NumberFormatException ex){
					mIgnoreCyclesEditText.setText(_oldSequence);
					mIgnoreCyclesEditText.setSelection(mIgnoreCyclesEditText.getText().length());					
					MTViewUtil.showToast(getActivity(), getResources().getString(R.string.only_numeric_values));
				}
			}
		}
		
	}
}
