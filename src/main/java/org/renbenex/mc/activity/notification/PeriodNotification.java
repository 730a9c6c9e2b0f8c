/*
 * Handles a start intent carrying a "notification_time" extra and posts the period notification.
 * It first records today's local date as a "yyyy-MM-dd" string as the last period notification
 * date. It then builds an intent for the period landing screen, tagged with the period
 * notification id, and passes it to NotificationUtil. It finishes by calling
 * NotificationUtil.setPeriodNotification. An intent without extras is ignored.
 */
package org.renbenex.mc.activity.notification;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import org.renbenex.mc.C;
import org.renbenex.mc.R;
import org.renbenex.mc.util.DateUtil;

public class PeriodNotification extends IntentService  {
	
	/**
	 * A public no-argument constructor is what the system uses to create the service; it passes an
	 * empty worker-thread name.
	 */
	public PeriodNotification() {
		this("");
	}

	public PeriodNotification(String name) {
		super(name);
	}
	
	private void showNotification(long notificationTime) {
		NotificationUtil.setLastPeriodNotificationDate(DateUtil.formatDateToLocal(DateUtil.getTodayMidnightInLocal().getTime(), "yyyy-MM-dd"));
		Intent i = new Intent("org.renbenex.mc.activity.notification.PeriodLandingActivity");
		i.putExtra("EXTRA_NOTIFICATION_ID",
				C.notifications.NOTIFICATION_PERIOD_ID);		
		// NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK empties
		// the task first.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		NotificationUtil.showNotification(i,
				C.notifications.NOTIFICATION_PERIOD_ID,
				"MC Notification",
				NotificationUtil.getPeriodNotificationMessage(),
				((BitmapDrawable) getResources().getDrawable(R.drawable.ic_notif_large_flower)).getBitmap(),
				R.drawable.ic_notif_small_flower,
				notificationTime);
		NotificationUtil.setPeriodNotification();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			// Defaults to 0 if extras exist but lack this key.
			long notificationTime = intent.getExtras().getLong("notification_time");
			showNotification(notificationTime);
		}
	}
}
