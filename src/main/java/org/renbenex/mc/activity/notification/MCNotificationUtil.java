/*
 * Works out when the period, ovulation and fertile-window reminders should next fire, keeps the
 * user's reminder settings through MTPreferenceUtil, and registers the reminders through inherited
 * scheduling helpers. The three cycle reminders follow one pattern. A date from
 * MCOvulationCalculator is moved back by a stored number of days, then rolled forward by the
 * average cycle length until now is no longer after it, and is scheduled to repeat once per cycle.
 * The birth control pill reminder is instead a daily alarm at a stored time of day. It is
 * cancelled first, and set again only outside TTC mode and when enabled.
 */
package org.renbenex.mc.activity.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.mc.C;
import org.renbenex.mc.R;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.notification.MTNotificationUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MCNotificationUtil extends MTNotificationUtil implements C.pref {

	/**
	 * This is read once, when the class loads, so MTApp.getContext() must already return a context
	 * by then. The string is not read again afterwards.
	 */
	private static String notification_title = MTApp.getContext().getString(
			R.string.notification_title);

	/**
	 * Returns null when the calculator has no next period date. Example: the next period is on the
	 * 20th and the stored setting is the default 3, giving the 17th. If today is already past the
	 * 17th, an average cycle length of 28 moves it 28 days later. This repeats until now is no
	 * longer after the result.
	 */
	public static Date getPeriodNotifDisplayedAt() {

		Date nextPeriodStartDate = MCOvulationCalculator.getInstance()
				.getNextPeriodDate();
		if (nextPeriodStartDate == null) {
			return null;
		}

		int days_prior_for_period_notif = getPeriodNotificationDays();

		Date nextPeriodNotificationDate = MTDateUtil.addDates(
				nextPeriodStartDate, days_prior_for_period_notif * -1);

		Date today = new Date();

		int averageCycleLength = MCOvulationCalculator.getInstance()
				.getAverageCycleLength();

		while (today.after(nextPeriodNotificationDate)) {
			nextPeriodNotificationDate = MTDateUtil.addDates(
					nextPeriodNotificationDate, averageCycleLength);
		}

		return nextPeriodNotificationDate;
	}

	/**
	 * Uses the same rolling as getPeriodNotifDisplayedAt, applied to the next ovulation date and
	 * the ovulation days setting.
	 */
	public static Date getOvulationNotifDisplayedAt() {
		Date nextOvulationDate = MCOvulationCalculator.getInstance()
				.getNextOvulationDate();
		if (nextOvulationDate == null) {
			return null;
		}

		int days_prior_for_ovul_notif = getOvulationNotificationDays();

		Date nextOvulationNotificationDate = MTDateUtil.addDates(
				nextOvulationDate, days_prior_for_ovul_notif * -1);

		Date today = new Date();

		int averageCycleLength = MCOvulationCalculator.getInstance()
				.getAverageCycleLength();

		while (today.after(nextOvulationNotificationDate)) {
			nextOvulationNotificationDate = MTDateUtil.addDates(
					nextOvulationNotificationDate, averageCycleLength);
		}

		return nextOvulationNotificationDate;
	}

	/**
	 * Uses the same rolling as getPeriodNotifDisplayedAt, applied to the start of the next fertile
	 * window and its days setting.
	 */
	public static Date getFertileNotifDisplayedAt() {

		Date nextFertileWindowStartDate = MCOvulationCalculator.getInstance()
				.getNextStartOfFertileWindow();
		if (nextFertileWindowStartDate == null) {
			return null;
		}

		int days_prior_for_fertile_window_notif = getFertileWindowNotificationDays();

		Date nextFertileWindowNotificationDate = MTDateUtil.addDates(
				nextFertileWindowStartDate,
				days_prior_for_fertile_window_notif * -1);

		Date today = new Date();

		int averageCycleLength = MCOvulationCalculator.getInstance()
				.getAverageCycleLength();

		while (today.after(nextFertileWindowNotificationDate)) {
			nextFertileWindowNotificationDate = MTDateUtil.addDates(
					nextFertileWindowNotificationDate, averageCycleLength);
		}

		return nextFertileWindowNotificationDate;
	}

	// ========================================================================================================================
	// Getter & setter related with preference parts
	public static boolean isPeriodNotificationRequired() {
		// The same key string is passed as notificationName in setPeriodNotification, so the two
		// must stay identical. The ovulation and fertile-window keys pair up the same way.
		return shouldNotify("notification_period_required");
	}

	public static void setPeriodNotificationRequired(
			boolean showPeriodNotification) {
		setShouldNotify("notification_period_required",
				showPeriodNotification);
	}

	public static boolean isOvulationNotificationRequired() {
		return shouldNotify("notification_ovulation_required");
	}

	public static void setOvulationNotificationRequired(
			boolean showOvulationNotification) {
		setShouldNotify("notification_ovulation_required",
				showOvulationNotification);
	}

	public static boolean isFertileWindowNotificationRequired() {
		return shouldNotify("notification_fertile_window_required");
	}

	public static void setFertileWindowNotificationRequired(
			boolean showFertileWindowNotification) {
		setShouldNotify("notification_fertile_window_required",
				showFertileWindowNotification);
	}

	public static boolean isBirthControlPillNotificationRequired() {
		return shouldNotify("notification_birth_control_pill_required");
	}

	public static void setBirthControlPillNotificationRequired(
			boolean showBirthControlPillNotification) {
		// Unlike the other three toggles, this writes the preference directly and then reschedules
		// at once. The write must come first, because setBirthControlPillNotification reads
		// isBirthControlPillNotificationRequired to decide whether to set the alarm.
		MTPreferenceUtil.setBooleanForKey(showBirthControlPillNotification,
				"notification_birth_control_pill_required");

		setBirthControlPillNotification();
	}

	/**
	 * Storing a new offset does not move an alarm that is already set. setPeriodNotification has
	 * to run again before the new value is used.
	 */
	public static void setPeriodNotificationDays(int days) {
		MTPreferenceUtil.setIntForKey(days, "notification_period_days");
	}

	public static int getPeriodNotificationDays() {
		// Falls back to 3 days when nothing is stored. The ovulation and fertile-window getters
		// use the same default.
		return MTPreferenceUtil.getIntForKey("notification_period_days", 3);
	}

	public static void setOvulationNotificationDays(int days) {
		MTPreferenceUtil.setIntForKey(days, "notification_ovulation_days");
	}

	public static int getOvulationNotificationDays() {
		return MTPreferenceUtil.getIntForKey("notification_ovulation_days",
				3);
	}

	public static void setFertileWindowNotificationDays(int days) {
		MTPreferenceUtil.setIntForKey(days,
				"notification_fertile_window_days");
	}

	public static int getFertileWindowNotificationDays() {
		return MTPreferenceUtil.getIntForKey(
				"notification_fertile_window_days", 3);
	}

	public static void setPeriodNotificationMessage(String message) {
		MTPreferenceUtil.setStringForKey(message,
				"notification_period_message");
	}

	public static String getPeriodNotificationMessage() {
		// When no message is stored, the default string from resources is returned.
		return MTPreferenceUtil.getStringForKey(
				"notification_period_message",
				MTApp.getContext().getString(
						R.string.default_period_notification_message));
	}

	public static void setOvulationNotificationMessage(String message) {
		MTPreferenceUtil.setStringForKey(message,
				"notification_ovulation_message");
	}

	public static String getOvulationNotificationMessage() {
		return MTPreferenceUtil.getStringForKey(
				"notification_ovulation_message",
				MTApp.getContext().getString(
						R.string.default_ovulation_notification_message));
	}

	public static void setBirthControlPillNotificationMessage(String message) {
		MTPreferenceUtil.setStringForKey(message,
				"notification_birth_control_pill_message");
	}

	public static String getBirthControlPillNotificationMessage() {
		return MTPreferenceUtil
				.getStringForKey(
						"notification_birth_control_pill_message",
						MTApp.getContext().getString(
								R.string.default_birth_control_pill_message));
	}

	public static void setFertileWindowNotificationMessage(String message) {
		MTPreferenceUtil.setStringForKey(message,
				"notification_fertile_window_message");
	}

	public static String getFertileWindowNotificationMessage() {
		return MTPreferenceUtil.getStringForKey(
				"notification_fertile_window_message",
				MTApp.getContext()
						.getString(
								R.string.default_fertile_window_notification_message));
	}

	// ========================================================================================================================
	// Integration with AlarmManager

	public static void setPeriodNotification() {
		// When no date can be computed, the failure is reported through MTEasyTracker.sendError
		// and nothing is scheduled. No alarm is cancelled on that path.
		Context c = MTApp.getContext();
		Date dateForPeriodNotification = getPeriodNotifDisplayedAt();

		if (dateForPeriodNotification == null) {
			MTEasyTracker.sendError("MC Notification",
					"getPeriodNotifDisplayedAt returns null");
		} else {

			long notificationTimeAtDay = 9;

			// DAY_IN_MILLIS is a long, so the product is computed as a long. A 28-day cycle gives
			// 2,419,200,000 ms, which is beyond int range.
			long interval_dates = DateUtils.DAY_IN_MILLIS * MCOvulationCalculator.getInstance()
					.getAverageCycleLength();
			int notificationId = C.notifications.NOTIFICATION_PERIOD_ID;
			String notificationName = "notification_period_required";

			// The message is read at this point, so a message edited later is used only after this
			// method runs again.
			Intent intent = setupNotificationIntent(c, notificationId,
					dateForPeriodNotification.getTime(),
					PendingIntent.FLAG_CANCEL_CURRENT, notification_title,
					getPeriodNotificationMessage(),
					R.drawable.ic_notif_large_logo,
					R.drawable.ic_notif_small_logo);

			setCustomIntervalAtSpecificTimeNotification(
					dateForPeriodNotification, notificationTimeAtDay,
					interval_dates, notificationId, notificationName, intent);

		}
	}

	/**
	 * Mirrors setPeriodNotification, using the fertile-window date, id, preference key and
	 * message.
	 */
	public static void setFertileWindowNotification() {
		Context c = MTApp.getContext();
		Date dateForFertileWindowNotification = getFertileNotifDisplayedAt();

		if (dateForFertileWindowNotification == null) {
			MTEasyTracker.sendError("MC Notification",
					"getFertileNotifDisplayedAt returns null");
		} else {

			long notificationTimeAtDay = 9;

			long interval_dates = DateUtils.DAY_IN_MILLIS * MCOvulationCalculator.getInstance()
					.getAverageCycleLength();
			int notificationId = C.notifications.NOTIFICATION_FERTILE_WINDOW_ID;
			String notificationName = "notification_fertile_window_required";

			Intent intent = setupNotificationIntent(c, notificationId,
					dateForFertileWindowNotification.getTime(),
					PendingIntent.FLAG_CANCEL_CURRENT, notification_title,
					getFertileWindowNotificationMessage(),
					R.drawable.ic_notif_large_logo,
					R.drawable.ic_notif_small_logo);

			setCustomIntervalAtSpecificTimeNotification(
					dateForFertileWindowNotification, notificationTimeAtDay,
					interval_dates, notificationId, notificationName, intent);
		}
	}

	/**
	 * Mirrors setPeriodNotification, using the ovulation date, id, preference key and message.
	 */
	public static void setOvulationNotification() {

		Context c = MTApp.getContext();

		Date dateForOvulationNotification = getOvulationNotifDisplayedAt();
		if (dateForOvulationNotification == null) {

			MTEasyTracker.sendError("MC Notification",
					"getOvulationNotifDisplayedAt returns null");

		} else {

			long notificationTimeAtDay = 9;

			long interval_dates = DateUtils.DAY_IN_MILLIS * MCOvulationCalculator.getInstance()
					.getAverageCycleLength();
			int notificationId = C.notifications.NOTIFICATION_OVULATION_ID;
			String notificationName = "notification_ovulation_required";

			Intent intent = setupNotificationIntent(c, notificationId,
					dateForOvulationNotification.getTime(),
					PendingIntent.FLAG_CANCEL_CURRENT, notification_title,
					getOvulationNotificationMessage(),
					R.drawable.ic_notif_large_logo,
					R.drawable.ic_notif_small_logo);

			setCustomIntervalAtSpecificTimeNotification(
					dateForOvulationNotification, notificationTimeAtDay,
					interval_dates, notificationId, notificationName, intent);

		}

	}

	/**
	 * Schedules a daily reminder at a stored time of day, counted in milliseconds after local
	 * midnight. The value -1 means no time was set.
	 */
	public static void setBirthControlPillNotification() {

		Context c = MTApp.getContext();
		long bpcNotificationTimeInDay = PreferenceUtil
				.getBirthControlPillNotificationTimeInDay();

		// Default to 20:00 when no time was set
		if (bpcNotificationTimeInDay == -1) {
			bpcNotificationTimeInDay = 72000000L;
		}

		// Example: with the default 72,000,000 ms, the target is today at 20:00. If this runs at
		// 21:00, now is past the target, so one day is added and the first alarm is tomorrow at
		// 20:00. A time equal to now also rolls over.
		long bpcNotificationTime = MTDateUtil.getTodayMidnightInLocal()
				.getTimeInMillis() + bpcNotificationTimeInDay;

		long rightNowInMills = Calendar.getInstance().getTimeInMillis();

		if (rightNowInMills >= bpcNotificationTime) {
			bpcNotificationTime += DateUtils.DAY_IN_MILLIS;
		}

		Intent intent = setupNotificationIntent(c, C.notifications.NOTIFICATION_BIRTH_CONTROL_PILL_ID, bpcNotificationTime,
				PendingIntent.FLAG_CANCEL_CURRENT, notification_title,
				getBirthControlPillNotificationMessage(),
				R.drawable.ic_notif_large_logo, R.drawable.ic_notif_small_logo);

		// Make sure to clean up all unnecessary Alarm
		AlarmManager alarmManager = (AlarmManager) MTApp.getContext()
				.getSystemService(Context.ALARM_SERVICE);

		// The cancel runs before the checks below. When the reminder is off or TTC mode is on, the
		// method ends with the matching alarm removed and nothing set again.
		PendingIntent pendingIntent = PendingIntent.getService(
				MTApp.getContext(), C.notifications.NOTIFICATION_BIRTH_CONTROL_PILL_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		alarmManager.cancel(pendingIntent);

		// In TTC mode the pill reminder is not set again, whatever the stored toggle says.
		if (!PreferenceUtil.isTTC()) {

			if (isBirthControlPillNotificationRequired()) {
				// Repeats every AlarmManager.INTERVAL_DAY, starting from the first time computed
				// above.
				setCustomIntervalNotification(bpcNotificationTime,
						AlarmManager.INTERVAL_DAY, C.notifications.NOTIFICATION_BIRTH_CONTROL_PILL_ID,
						"notification_birth_control_pill_required", intent);
			}

		}

	}

}
