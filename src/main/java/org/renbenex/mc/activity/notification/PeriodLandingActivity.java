/*
 * Opened from the period notification. It cancels that notification by the same id
 * PeriodNotification posts it with, starts HomeActivity, and finishes at once so this screen is
 * not left on the back stack. Its layout is only set for the brief moment before it finishes.
 */
package org.renbenex.mc.activity.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.renbenex.mc.C;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.HomeActivity;
import org.renbenex.medtracker.activity.MTGATrackerActivity;

public class PeriodLandingActivity extends MTGATrackerActivity implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(C.notifications.NOTIFICATION_PERIOD_ID);
		
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
