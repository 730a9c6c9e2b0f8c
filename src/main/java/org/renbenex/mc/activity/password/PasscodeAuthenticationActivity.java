/*
 * Lock screen that asks for the stored passcode once the app has gone unused for too long. Other
 * activities call displayPasscodeActivity, which measures the time since the last recorded visible
 * time and opens this screen when that gap reaches a timeout. The timeout is chosen by whether the
 * last activity came from an external intent. A correct entry records the current time and closes
 * the screen. A wrong entry clears the field, and Back is blocked.
 */
package org.renbenex.mc.activity.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import org.renbenex.mc.C;
import org.renbenex.mc.MCApplication;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.BaseActivity;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTViewUtil;

public class PasscodeAuthenticationActivity extends BaseActivity implements View.OnClickListener {

	private EditText mPasscodeText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.passcode_authentication);

		mPasscodeText = (EditText) findViewById(R.id.et_passcode);

		findViewById(R.id.btn_confirm).setOnClickListener(this);

		// Clearing the flag makes the next timeout check use the normal timeout rather than the
		// external one.
		MCApplication.isLastActivityExternalIntent = false;

		setTitle(R.string.passcode);

		getPreviousButton().setVisibility(View.INVISIBLE);
		enablePreviousAsBack(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirm) {
			onConfirmClick();
		}
	}
	
	@Override
	public void onBackPressed() {
		MTViewUtil.showToast(this, "Please enter Passcode");
	}

	private synchronized void onConfirmClick() {
		String passcode = mPasscodeText.getText().toString();

		if (passcode.equals(PreferenceUtil.getPasscode())) {
			// Recording now makes the next check see a near-zero gap, so the lock screen is not
			// reopened straight away.
			MCApplication.setLastActivityVisibleTime(Calendar.getInstance().getTimeInMillis());
			finish();
		} else {
			MTViewUtil.showToast(this, "Incorrect Passcode");
			mPasscodeText.setText("");
		}

	}

	@Override
	public void onPause() {
		// Keep the last visible time unchanged so this screen does not count as app activity
		long last_activity = MCApplication.getLastActivityVisibleTime();
		// The value is read before super.onPause and written back after it; writing it back before
		// the call would let super overwrite it.
		super.onPause();
		MCApplication.setLastActivityVisibleTime(last_activity);
	}

	public static void displayPasscodeActivity(Activity activity) {
		// Prevents the lock screen from launching another copy of itself.
		if (activity instanceof PasscodeAuthenticationActivity) {
			return;
		}

		if (PreferenceUtil.getIsPasscodeRequired()) {
			Calendar cal = Calendar.getInstance();
			long now = cal.getTimeInMillis();
			long timeout;

			long last_activity = MCApplication.getLastActivityVisibleTime();

			if (MCApplication.isLastActivityExternalIntent) {
				timeout = C.passcode.ACTIVITY_TIMEOUT_EXTERNAL;
			} else {
				timeout = C.passcode.ACTIVITY_TIMEOUT_NORMAL;
			}

			MTDebug.log("Timeout: " + timeout);
			MTDebug.log("Now: " + now);
			MTDebug.log("Last Visible Time: " + last_activity);

			// For example, with a timeout of 60000, last 1000 and now 61000, the gap equals the
			// timeout and the screen opens.
			if (now - last_activity >= timeout) {
				Intent i = new Intent(activity, PasscodeAuthenticationActivity.class);
				activity.startActivity(i);
			}
		}
	}

}
