/*
 * Main container screen. On first creation it opens one of two "what's new" screens a single time,
 * and it can jump to the home page. Like BaseActivity, it calls the passcode check on every start
 * and records the pause time. It also saves its tab tag across instance-state changes.
 */
package org.renbenex.mc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Calendar;

import org.renbenex.mc.MCApplication;
import org.renbenex.mc.activity.password.PasscodeAuthenticationActivity;
import org.renbenex.mc.navigation.MCNavigation;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class HomeActivity extends MTBaseContainerActivity implements View.OnClickListener {

	private static final String TAB_STATE = "tab_state";

	private String						tabTag;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The prompted flag is set before either screen starts, so a later onCreate, such as after
		// rotation, never shows the prompt again.
		if (!PreferenceUtil.hasVersionTwoWhatsNewPrompted()) {
			PreferenceUtil.setVersionTwoWhatsNewPrompted(true);
			// Users with a usage count of 0 to 2 see the new-user screen; a count of 3 or more
			// gets the upgrade pages.
			if (MTPreferenceUtil.getUsageCount() < 3) {
				Intent intent = new Intent(this, WhatsNewForNewUserActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, WhatsNewForUpgradeActivity.class);
				startActivity(intent);
			}
		}

		// needGotoHome comes from MTBaseContainerActivity.
		if (needGotoHome) {
			MCNavigation.showHome(this);
		}
		
	}

	@Override
	protected void onDestroy()
	{
		
		super.onDestroy();
	}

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
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			default:
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// tabTag is written under TAB_STATE before the superclass saves its own state.
		outState.putString(TAB_STATE, tabTag);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
}
