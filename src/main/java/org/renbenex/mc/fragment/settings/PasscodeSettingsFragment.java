/*
 * Builds the passcode screen, used to set, change or remove the app passcode held in
 * PreferenceUtil. init() picks a layout based on whether a passcode is in force. The save button
 * then goes through onSaveClick, which checks the current passcode first if one is required, and
 * then setPasscode. The delete button goes through onClickDisablePasscode, which checks the
 * old-passcode field before clearing the required flag.
 */
package org.renbenex.mc.fragment.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.renbenex.mc.R;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTConfirmationDialog;

public class PasscodeSettingsFragment extends MTFragment implements View.OnClickListener {

	/**
	 * mOldPasscode is checked when deleting, and it also fills in for mChangePasscodeCurrent when
	 * that field is left empty during a save.
	 */
	EditText mOldPasscode, mChangePasscodeCurrent, mNewPasscode1, mNewPasscode2;

	@Override
	public int getLayoutResourceId() {
		return R.layout.settings_passcode;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mOldPasscode = (EditText) findViewById(R.id.et_passcode_old);
		mChangePasscodeCurrent = (EditText) findViewById(R.id.et_passcode_change_current);
		mNewPasscode1 = (EditText) findViewById(R.id.et_passcode_new_1);
		mNewPasscode2 = (EditText) findViewById(R.id.et_passcode_new_2);

		findViewById(R.id.btn_delete_passcode).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// The soft-input state is set to hidden when the fragment pauses, so the keyboard is not
		// left open.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	
	public void onClick(View v) {
		int id = v.getId();

		if(id == R.id.btn_save){
			onSaveClick();
		}
		else if(id == R.id.btn_delete_passcode){
			onClickDisablePasscode();
		}
	}

	private void init(){

		TextView tv = (TextView)findViewById(R.id.tv_passcode_header);
		// The change-and-delete layout needs the required flag and a stored passcode longer than 3
		// characters, which matches the minimum of 4 in setPasscode. Otherwise only the plain
		// header and the new-passcode fields are shown.
		if(PreferenceUtil.getIsPasscodeRequired() && PreferenceUtil.getPasscode().length()>3)
		{
			tv.setVisibility(View.GONE);
			findViewById(R.id.tv_confirm_passcode_header).setVisibility(View.VISIBLE);
			findViewById(R.id.v_confirm_passcode_underline).setVisibility(View.VISIBLE);
			findViewById(R.id.et_passcode_old).setVisibility(View.VISIBLE);
			findViewById(R.id.et_passcode_change_current).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_delete_passcode).setVisibility(View.VISIBLE);
			
		}
		else
		{
			tv.setText(MTValues.getString(R.string.passcode_header));
			findViewById(R.id.tv_confirm_passcode_header).setVisibility(View.GONE);
			findViewById(R.id.v_confirm_passcode_underline).setVisibility(View.GONE);
			findViewById(R.id.et_passcode_old).setVisibility(View.GONE);
			findViewById(R.id.et_passcode_change_current).setVisibility(View.GONE);
			findViewById(R.id.btn_delete_passcode).setVisibility(View.GONE);
		}
	}

	private synchronized void onSaveClick(){
		boolean isOldPasscodePresent = PreferenceUtil.getIsPasscodeRequired();
		if(isOldPasscodePresent){
			// An empty current field takes its text from the old-passcode field. The check below
			// then runs in both cases, because only the setText line depends on this if.
			if(mChangePasscodeCurrent.getText().toString().equals(""))
				mChangePasscodeCurrent.setText(mOldPasscode.getText().toString());

				/*
				 * Old passcode must exist and match with the one in preferences
				 * */
				if(mChangePasscodeCurrent.getText().toString().equals(PreferenceUtil.getPasscode()))
					setPasscode();
				else
					MTViewUtil.showToast(getActivity(), R.string.enter_correct_passcode);
		}
		else
			setPasscode();
		
	}

	/**
	 * The length is checked before the match, so "12" with "12" shows the too-short toast, and
	 * "1234" with "1235" shows the mismatch toast. Only a passcode of at least 4 characters that
	 * matches both fields is stored, and the required flag is then set.
	 */
	private void setPasscode(){
		/*
		 * New Passcode must be at least 4 characters long
		 * */
		if(mNewPasscode1.getText().toString().length() < 4)
			MTViewUtil.showToast(getActivity(), R.string.passcode_is_short);
		/*
		 * Both passcode must match
		 * */
		else if(mNewPasscode1.getText().toString().equals(mNewPasscode2.getText().toString()))
		{
			PreferenceUtil.setPasscode(mNewPasscode1.getText().toString());
			PreferenceUtil.setIsPasscodeRequired(true);
			showPasscodeSavedDialog();
		}
		else
			MTViewUtil.showToast(getActivity(), R.string.passcode_confirmation_mismatch);
	}

	private void showPasscodeSavedDialog(){
		// The confirmation dialog's OK button closes the screen, so the user sees the saved
		// message before leaving.
		MTConfirmationDialog.Confirm(getActivity(), MTValues.getString(R.string.passcode_saved), 
				MTValues.getString(R.string.passcode_saved_message), "OK", 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}

	/**
	 * When no passcode is required, there is nothing to check, so the toast shows and the screen
	 * closes without any change to storage.
	 */
	private void onClickDisablePasscode(){
		boolean isOldPasscodePresent = PreferenceUtil.getIsPasscodeRequired();
		/* 
		 * Old passcode should match with the one in preferences if a passcode is required.
		 * */

		if(isOldPasscodePresent){
			/*
			 * Entered passcode must match the stored one
			 * */
			if(mOldPasscode.getText().toString().equals(PreferenceUtil.getPasscode())){
				MTViewUtil.showToast(getActivity(), R.string.passcode_deleted_message);
				// The screen is closed with finish() and then the required flag is cleared. The
				// stored passcode string is left as it is.
				finish();
				PreferenceUtil.setIsPasscodeRequired(false);
			}
			else
				MTViewUtil.showToast(getActivity(), R.string.enter_correct_passcode);
		}
		else{
			MTViewUtil.showToast(getActivity(), R.string.passcode_deleted_message);
			finish();
		}
	}

}
