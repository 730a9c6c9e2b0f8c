/*
 * Handles a start intent carrying a "notification_time" extra and posts the ovulation
 * notification. It first stores today's local date as a "yyyy-MM-dd" string as the last ovulation
 * notification date. It then builds an intent for the ovulation landing screen, tagged with the
 * ovulation notification id, and hands it to NotificationUtil with the message and icons. It
 * finishes by calling NotificationUtil.setOvulationNotification. Intents without extras do
 * nothing.
 */
package org.renbenex.mc.activity.notification;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import org.renbenex.mc.C;
import org.renbenex.mc.R;
import org.renbenex.mc.util.DateUtil;

public class OvulationNotification extends IntentService  {
	
	/**
	 * The system creates services through a public no-argument constructor, so this one passes an
	 * empty worker-thread name.
	 */
	public OvulationNotification() {
		this("");
	}

	public OvulationNotification(String name) {
		super(name);
	}
	
	private void showNotification(long notificationTime) {
		NotificationUtil.setLastOvulationNotificationDate(DateUtil.formatDateToLocal(DateUtil.getTodayMidnightInLocal().getTime(), "yyyy-MM-dd"));
		Intent i = new Intent("org.renbenex.mc.activity.notification.OvulationLandingActivity");
		i.putExtra("EXTRA_NOTIFICATION_ID",
				C.notifications.NOTIFICATION_OVULATION_ID);		
		// The landing activity is launched from outside any activity, which needs NEW_TASK;
		// CLEAR_TASK drops whatever task it would join.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		NotificationUtil.showNotification(i,
				C.notifications.NOTIFICATION_OVULATION_ID,
				"MC Notification",
				NotificationUtil.getOvulationNotificationMessage(),
				((BitmapDrawable) getResources().getDrawable(R.drawable.ic_notif_large_flower)).getBitmap(),
				R.drawable.ic_notif_small_flower,
				notificationTime);
		NotificationUtil.setOvulationNotification();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			// getLong returns 0 when the key is absent but other extras exist.
			long notificationTime = intent.getExtras().getLong("notification_time");
			showNotification(notificationTime);
		}
	}
}
