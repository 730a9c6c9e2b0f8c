/*
 * Base activity that, on each start, hands itself to
 * PasscodeAuthenticationActivity.displayPasscodeActivity, and on each pause stores the current
 * epoch-millisecond time in MCApplication.
 */
package org.renbenex.mc.activity;

import java.util.Calendar;

import org.renbenex.mc.MCApplication;
import org.renbenex.mc.activity.password.PasscodeAuthenticationActivity;
import org.renbenex.medtracker.activity.MTBaseActivity;

public class BaseActivity extends MTBaseActivity {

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
