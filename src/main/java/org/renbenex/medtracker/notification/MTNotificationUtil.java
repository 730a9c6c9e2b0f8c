package org.renbenex.medtracker.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Reminder alarms. The on/off flag of a reminder is a boolean in MTPreferenceUtil's default store,
 * under the reminder's name. Each alarm starts the app's notification service (declared in the
 * manifest with the action <package>.notification) with the intent built by setupNotificationIntent;
 * the request code is the notification id, so scheduling a reminder again replaces its alarm.
 */
public class MTNotificationUtil {

	public static final String ACTION_NOTIFICATION = "notification";

	public static final String EXTRA_NOTIFICATION_ID = "notification_id";
	public static final String EXTRA_NOTIFICATION_TIME = "notification_time";
	public static final String EXTRA_NOTIFICATION_NAME = "notification_name";
	public static final String EXTRA_TITLE = "notification_title";
	public static final String EXTRA_MESSAGE = "notification_message";
	public static final String EXTRA_LARGE_ICON = "notification_large_icon";
	public static final String EXTRA_SMALL_ICON = "notification_small_icon";
	public static final String EXTRA_PENDING_INTENT_FLAGS = "notification_pending_intent_flags";

	public static boolean shouldNotify(String notificationName) {
		return MTPreferenceUtil.getBooleanForKey(notificationName, false);
	}

	public static void setShouldNotify(String notificationName, boolean shouldNotify) {
		MTPreferenceUtil.setBooleanForKey(shouldNotify, notificationName);
	}

	/**
	 * The intent of the notification service for one reminder. pendingIntentFlags are the flags of
	 * the alarm's PendingIntent.
	 */
	public static Intent setupNotificationIntent(Context context, int notificationId, long notificationTime,
			int pendingIntentFlags, String title, String message, int largeIcon, int smallIcon) {
		Intent intent = new Intent(context.getPackageName() + "." + ACTION_NOTIFICATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
		intent.putExtra(EXTRA_NOTIFICATION_TIME, notificationTime);
		intent.putExtra(EXTRA_PENDING_INTENT_FLAGS, pendingIntentFlags);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_LARGE_ICON, largeIcon);
		intent.putExtra(EXTRA_SMALL_ICON, smallIcon);
		return intent;
	}

	/**
	 * A repeating alarm from the given day at hourOfDay (local time), every interval ms.
	 */
	public static void setCustomIntervalAtSpecificTimeNotification(Date day, long hourOfDay, long interval,
			int notificationId, String notificationName, Intent intent) {
		Calendar cal = MTDateUtil.getLocalMidnight(day);
		cal.add(Calendar.HOUR_OF_DAY, (int) hourOfDay);
		setCustomIntervalNotification(cal.getTimeInMillis(), interval, notificationId, notificationName, intent);
	}

	/**
	 * A repeating alarm from firstTime (ms), every interval ms, while the reminder's flag is on. The
	 * reminder's earlier alarm is removed either way.
	 */
	public static void setCustomIntervalNotification(long firstTime, long interval, int notificationId,
			String notificationName, Intent intent) {
		Context context = MTApp.getContext();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		intent.putExtra(EXTRA_NOTIFICATION_NAME, notificationName);
		PendingIntent pendingIntent = PendingIntent.getService(context, notificationId, intent,
				intent.getIntExtra(EXTRA_PENDING_INTENT_FLAGS, PendingIntent.FLAG_UPDATE_CURRENT));

		alarmManager.cancel(pendingIntent);
		if (shouldNotify(notificationName)) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, pendingIntent);
		}
	}
}
