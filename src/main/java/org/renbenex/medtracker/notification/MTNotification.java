/*
 * Turns the extras of a reminder intent into a posted system notification, then stops.
 * onStartCommand hands each non-null intent to showNotification and stops only that start id, so a
 * later start still running is not cut short. The reminder's on/off flag is checked again at
 * delivery, not only when the alarm was set.
 */
package org.renbenex.medtracker.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * The service a reminder alarm starts (see MTNotificationUtil.setupNotificationIntent). It posts
 * the notification described by the intent's extras under the reminder's id; a tap opens the app
 * through its launcher activity.
 */
public class MTNotification extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			showNotification(intent);
		}
		stopSelf(startId);
		// START_NOT_STICKY: a killed process is not restarted just to redeliver this command.
		return START_NOT_STICKY;
	}

	protected void showNotification(Intent intent) {
		// A reminder switched off after its alarm was set posts nothing.
		String notificationName = intent.getStringExtra(MTNotificationUtil.EXTRA_NOTIFICATION_NAME);
		// An intent without a reminder name skips this check and always posts.
		if (notificationName != null && !MTNotificationUtil.shouldNotify(notificationName)) {
			return;
		}

		// The same id is the PendingIntent request code and the notification id, so a reminder
		// replaces its own earlier notification instead of stacking; a missing id becomes 0.
		int notificationId = intent.getIntExtra(MTNotificationUtil.EXTRA_NOTIFICATION_ID, 0);
		String message = intent.getStringExtra(MTNotificationUtil.EXTRA_MESSAGE);

		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
		// request code.
		PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, launchIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// Auto-cancel removes the notification once tapped; DEFAULT_ALL adds the default sound,
		// vibration and lights.
		builder.setContentTitle(intent.getStringExtra(MTNotificationUtil.EXTRA_TITLE))
				.setContentText(message)
				.setTicker(message)
				.setSmallIcon(intent.getIntExtra(MTNotificationUtil.EXTRA_SMALL_ICON, 0))
				.setLargeIcon(BitmapFactory.decodeResource(getResources(),
						intent.getIntExtra(MTNotificationUtil.EXTRA_LARGE_ICON, 0)))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, builder.build());
	}
}
