package org.renbenex.mc.activity.account;

import java.util.Calendar;

import org.renbenex.auth.activity.MTLogoutActivity;
import org.renbenex.mc.MCApplication;
import org.renbenex.mc.activity.password.PasscodeAuthenticationActivity;

/**
 * @summary This is a customization for MC, as opposed to the base SDK class.
 *          On start it always calls
 *          PasscodeAuthenticationActivity.displayPasscodeActivity()
 */
public class LogoutActivity extends MTLogoutActivity {

	/**
	 * Every start, including a return from the background, shows the passcode screen after the
	 * base logout screen has started.
	 */
	@Override
	public void onStart() {
		super.onStart();

		PasscodeAuthenticationActivity.displayPasscodeActivity(this);
	}

	@Override
	public void onPause() {
		// Records when this screen was last visible, before the base class pauses.
		MCApplication.setLastActivityVisibleTime(Calendar.getInstance().getTimeInMillis());
		super.onPause();
	}
}
