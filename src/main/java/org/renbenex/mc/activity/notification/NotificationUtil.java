package org.renbenex.mc.activity.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.mc.C;
import org.renbenex.mc.R;
import org.renbenex.mc.util.DateUtil;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.MTApp;

/**
 * Static helpers around the "mh_preferences" file and the three reminders. Each reminder keeps one
 * fixed id for both its alarm and its notification: 101 for period, 102 for ovulation and 103 for
 * fertile window. Every write uses commit(), which blocks until the value is stored.
 */
public class NotificationUtil implements C.pref{


    public static void setPeriodNotifDisplayedAt(long notificationDisplayedAt) {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("next_period_notification_displayed_at", notificationDisplayedAt);
        editor.commit();
    }

    public static long getPeriodNotifDisplayedAt() {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        // This returns -1 when nothing has been stored.
        return preferences.getLong("next_period_notification_displayed_at", -1);
    }

    public static void setOvulationNotifDisplayedAt(long notificationDisplayedAt) {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("next_ovulation_notification_displayed_at", notificationDisplayedAt);
        editor.commit();
    }

    public static long getOvulationNotifDisplayedAt() {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        return preferences.getLong("next_ovulation_notification_displayed_at", -1);
    }

    public static void setFertileNotifDisplayedAt(long notificationDisplayedAt) {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("next_fertile_notification_displayed_at", notificationDisplayedAt);
        editor.commit();
    }

    public static long getFertileNotifDisplayedAt() {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        return preferences.getLong("next_fertile_notification_displayed_at", -1);
    }

    /**
     * @return	whether the notification for the next period is required.
     */
    public static boolean isPeriodNotificationRequired() {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        // The period reminder stays on until turned off, while the ovulation and fertile window
        // reminders default to off.
        return preferences.getBoolean("notification_period_required", true);
    }

    /**
     * Sets whether the notification for the next period is required or not.
     * @param showPeriodNotification
     */
    public static void setPeriodNotificationRequired(Context context, boolean showPeriodNotification) {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_period_required", showPeriodNotification);
        editor.commit();
    }

    /**
     * @return	whether the notification for the next ovulation is required.
     */
    public static boolean isOvulationNotificationRequired() {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean("notification_ovulation_required", false);
    }

    /**
     * Sets whether the notification for the next ovulation is required or not.
     * @param showOvulationNotification
     */
    public static void setOvulationNotificationRequired(Context context, boolean showOvulationNotification) {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_ovulation_required", showOvulationNotification);
        editor.commit();
    }

    /**
     * @return	whether the notification for the fertile window is required.
     */
    public static boolean isFertileWindowNotificationRequired() {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean("notification_fertile_window_required", false);
    }

    /**
     * Sets whether the notification for the fertile window is required or not.
     * @param showFertileWindowNotification
     */
    public static void setFertileWindowNotificationRequired(Context context, boolean showFertileWindowNotification) {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_fertile_window_required", showFertileWindowNotification);
        editor.commit();
    }

    /**
     * Sets the period notification days before the predicted start date (to remind the time frame).
     */
    public static void setPeriodNotificationDays(int days) {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("notification_period_days", days);
        editor.commit();
    }

    /**
     * @return	the period notification days before the predicted start date (to remind the time frame).
     */
    public static int getPeriodNotificationDays() {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        // The default lead is three days, the same as for the other two reminders.
        return preferences.getInt("notification_period_days", 3);
    }

    /**
     * Sets the ovulation notification days before the predicted start date (to remind the time frame).
     */
    public static void setOvulationNotificationDays(int days) {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("notification_ovulation_days", days);
        editor.commit();
    }

    /**
     * @return	the ovulation notification days before the predicted start date (to remind the time frame).
     */
    public static int getOvulationNotificationDays() {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        return preferences.getInt("notification_ovulation_days", 3);
    }

    /**
     * Sets the fertile window notification days before the predicted start date (to remind the time frame).
     */
    public static void setFertileWindowNotificationDays(int days) {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("notification_fertile_window_days", days);
        editor.commit();
    }

    /**
     * @return	the fertile window notification days before the predicted start date (to remind the time frame).
     */
    public static int getFertileWindowNotificationDays() {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        return preferences.getInt("notification_fertile_window_days", 3);
    }

    /**
     * Sets the message given for the period notification.
     * @param message
     */
    public static void setPeriodNotificationMessage(String message) {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("notification_period_message", message);
        editor.commit();
    }

    /**
     * @return	the message of period notification given.
     */
    public static String getPeriodNotificationMessage() {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        // This falls back to the string resource until a custom message is stored.
        return preferences.getString("notification_period_message", c.getString(R.string.default_period_notification_message));
    }


    /**
     * Sets the message given for the ovulation notification.
     * @param message
     */
    public static void setOvulationNotificationMessage(String message) {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("notification_ovulation_message", message);
        editor.commit();
    }

    /**
     * @return	the message of ovulation notification given.
     */
    public static String getOvulationNotificationMessage() {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        return preferences.getString("notification_ovulation_message", c.getString(R.string.default_ovulation_notification_message));
    }

    /**
     * Sets the message given for the fertile window notification.
     * @param message
     */
    public static void setFertileWindowNotificationMessage(String message) {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("notification_fertile_window_message", message);
        editor.commit();
    }

    /**
     * @return	the message of fertile window notification given.
     */
    public static String getFertileWindowNotificationMessage() {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        return preferences.getString("notification_fertile_window_message", c.getString(R.string.default_fertile_window_notification_message));
    }

    /**
     * @return	the date String when the period notification was last displayed to the user. This is required so the app does not notify the user too many times about the same period.
     */
    public static String getLastPeriodNotificationDateString() {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        // An empty string means no period reminder has been recorded.
        return preferences.getString("last_period_notification_date", "");
    }

    /**
     * @return	the date when the period notification was last displayed to the user. This is required so the app does not notify the user too many times about the same period.
     */
    public static Date getLastPeriodNotificationDateInLocal() {
        String lastPeriodNotificationDate = getLastPeriodNotificationDateString();
        // An empty value becomes null, which setPeriodNotification reads as never notified.
        return TextUtils.isEmpty(lastPeriodNotificationDate) ? null : DateUtil.getLocalDateFromString(getLastPeriodNotificationDateString(), "yyyy-MM-dd");
    }

    /**
     * Sets the date when the period notification was last displayed. This is required so the app does not notify the user too many times about the same period. Earlier entered date will be overwritten.
     * @param lastNotificationDate	the date string to be set (yyyy-MM-dd)
     */
    public static void setLastPeriodNotificationDate(String lastNotificationDate) {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null or empty argument clears the key so the getter returns an empty string again, and
        // the key is only removed when present.
        if (lastNotificationDate != null && !lastNotificationDate.equals("")) {
            editor.putString("last_period_notification_date", lastNotificationDate);
        }
        else {
            if (preferences.contains("last_period_notification_date"))
                editor.remove("last_period_notification_date");
        }

        editor.commit();
    }

    /**
     * Sets the date when the period notification was last displayed. This is required so the app does not notify the user too many times about the same period. Earlier entered date will be overwritten.
     * @param lastNotificationDate	the date to be set
     */
    public static void setLastPeriodNotificationDate(Date lastNotificationDate) {
        // The date is stored as yyyy-MM-dd, the same pattern the getters parse back.
        setLastPeriodNotificationDate(DateUtil.formatDateToLocal(lastNotificationDate, "yyyy-MM-dd"));
    }

    /**
     * @return	the date string when the ovulation notification was last displayed to the user. This is required so the app does not notify the user too many times about the same ovulation.
     */
    public static String getLastOvulationNotificationDateString() {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        return preferences.getString("last_ovulation_notification_date", "");
    }

    /**
     * @return	the date when the ovulation notification was last displayed to the user. This is required so the app does not notify the user too many times about the same ovulation.
     */
    public static Date getLastOvulationNotificationDateInLocal() {
        return DateUtil.getLocalDateFromString(getLastOvulationNotificationDateString(), "yyyy-MM-dd");
    }

    /**
     * Sets the date when the ovulation notification was last displayed. This is required so the app does not notify the user too many times about the same ovulation. Earlier entered date will be overwritten.
     * @param lastNotificationDate	the date string to be set (yyyy-MM-dd)
     */
    public static void setLastOvulationNotificationDate(String lastNotificationDate) {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (lastNotificationDate != null && !lastNotificationDate.equals("")) {
            editor.putString("last_ovulation_notification_date", lastNotificationDate);
        }
        else {
            if (preferences.contains("last_ovulation_notification_date"))
                editor.remove("last_ovulation_notification_date");
        }

        editor.commit();
    }

    /**
     * Sets the date when the ovulation notification was last displayed. This is required so the app does not notify the user too many times about the same ovulation. Earlier entered date will be overwritten.
     * @param lastNotificationDate	the date to be set
     */
    public static void setLastOvulationNotificationDate(Date lastNotificationDate) {
        setLastOvulationNotificationDate(DateUtil.formatDateToLocal(lastNotificationDate, "yyyy-MM-dd"));
    }

    /**
     * @return	the date string when the fertile window notification was last displayed to the user. This is required so the app does not notify the user too many times about the same fertile window.
     */
    public static String getLastFertileWindowNotificationDateString() {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        return preferences.getString("last_fertile_window_notification_date", "");
    }

    /**
     * @return	the date when the fertile window notification was last displayed to the user. This is required so the app does not notify the user too many times about the same fertile window.
     */
    public static Date getLastFertileWindowNotificationDateInLocal() {
        return DateUtil.getLocalDateFromString(getLastFertileWindowNotificationDateString(), "yyyy-MM-dd");
    }

    /**
     * Sets the date when the fertile window notification was last displayed. This is required so the app does not notify the user too many times about the same fertile window. Earlier entered date will be overwritten.
     * @param lastNotificationDate	the date string to be set (yyyy-MM-dd)
     */
    public static void setLastFertileWindowNotificationDate(String lastNotificationDate) {
        Context c = MTApp.getContext();
        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (lastNotificationDate != null && !lastNotificationDate.equals("")) {
            editor.putString("last_fertile_window_notification_date", lastNotificationDate);
        }
        else {
            if (preferences.contains("last_fertile_window_notification_date"))
                editor.remove("last_fertile_window_notification_date");
        }

        editor.commit();
    }

    /**
     * Sets the date when the fertile window notification was last displayed. This is required so the app does not notify the user too many times about the same fertile window. Earlier entered date will be overwritten.
     * @param lastNotificationDate	the date to be set
     */
    public static void setLastFertileWindowNotificationDate(Context c, Date lastNotificationDate) {
        setLastFertileWindowNotificationDate(DateUtil.formatDateToLocal(lastNotificationDate, "yyyy-MM-dd"));
    }

    /**
     * This posts a notification at once under the given id and replaces any notification still
     * shown with that id. notificationTime is only the timestamp displayed and causes no delay.
     */
    public static void showNotification(Intent intent, int notificationId, String title, String message, Bitmap largeIcon, int smallIcon, long notificationTime) {
        Context c = MTApp.getContext();
        // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent that matches this one by
        // action, data, component and categories is reused, and its extras are replaced by these.
        PendingIntent contentIntent = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the notification manager instance
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mNotifyBuilder;
        mNotifyBuilder = new NotificationCompat.Builder(c);
        // Set the content for Notification
        mNotifyBuilder.setContentTitle(title).setContentText(message);

        // Set the icon for Notification (icons from resource drawables)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mNotifyBuilder.setLargeIcon(largeIcon);
            mNotifyBuilder.setSmallIcon(smallIcon);
        } else {
            mNotifyBuilder.setSmallIcon(smallIcon);
        }
        mNotifyBuilder.setContentIntent(contentIntent);
        // Set the time of the event to the scheduled notification time.
        mNotifyBuilder.setWhen(notificationTime);
        mNotifyBuilder.setTicker(message);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mNotifyBuilder.setSound(alarmSound);
        // The first value is the delay before vibrating and the second is the vibration length, so
        // the device waits 500 ms and then vibrates for 500 ms.
        mNotifyBuilder.setVibrate(new long[]{500, 500});

        // Build the notification and issues it with notification manager.
        notificationManager.notify(notificationId, mNotifyBuilder.build());
    }

    /**
     * This schedules one alarm that starts the service the intent names. Extras take no part in
     * intent matching, so with request code 0 each service class keeps a single alarm.
     * FLAG_CANCEL_CURRENT drops the earlier alarm when the same kind is scheduled again.
     */
    private static void setNotification(int notificationId, long displayNotificationAt, Intent intent) {
        Context c = MTApp.getContext();
        AlarmManager alarmManager = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
        intent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
        intent.putExtra("notification_time", displayNotificationAt);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getService(c, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC is wall-clock time and does not wake the device, so the alarm goes off once the
        // device is awake. A trigger time already past fires at once. From API 19, set() may also
        // be delayed for batching.
        alarmManager.set(AlarmManager.RTC, displayNotificationAt, pendingIntent);
    }

    public static void cancelNotification(int notificationId) {
        Context c = MTApp.getContext();
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes a notification already shown and the alarm that setNotification keeps for the
        // same reminder's service.
        notificationManager.cancel(notificationId);
        Class<?> service = notificationId == C.notifications.NOTIFICATION_PERIOD_ID ? PeriodNotification.class
                : notificationId == C.notifications.NOTIFICATION_OVULATION_ID ? OvulationNotification.class : FertileWindowNotification.class;
        ((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getService(c, 0,
                new Intent(c, service), 0));
    }

    /**
     * Sets the Period notifications.
     */
    public static void setPeriodNotification() {
        // Every branch either reschedules alarm 101 or removes a shown notification 101. It can be
        // called repeatedly, since rescheduling replaces the previous alarm.
        if (isPeriodNotificationRequired()) {
            long todayMidnight = DateUtil.getTodayMidnightInLocal().getTimeInMillis();
            // The 7-day check below also needs a stored date, so this value is never compared on
            // its own.
            long daysSinceLastPrompt = 10L;

            Date lastNotificationDate = getLastPeriodNotificationDateInLocal();
            if (lastNotificationDate != null) {
                daysSinceLastPrompt = DateUtil.getDifferenceInDays(lastNotificationDate.getTime(), todayMidnight);
            }

            int averageCycleLength = PreferenceUtil.getAverageCycleLength();

            // This holds the first day of the last period, and one average cycle later is the
            // predicted next start. For example, a period that started on the 1st with a 28-day
            // cycle predicts the 29th.
            Date lastPeriodFirstDate = PreferenceUtil.getLastPeriodFirstDateInLocal();
            Calendar today = DateUtil.getTodayMidnightInLocal();
            if (lastPeriodFirstDate == null) {
                // do not set alerts since we do not know when the next period would start
                cancelNotification(C.notifications.NOTIFICATION_PERIOD_ID);
            }
            else {
                Calendar nextPeriodCal = DateUtil.getLocalMidnight(lastPeriodFirstDate.getTime());
                nextPeriodCal.add(Calendar.DATE, averageCycleLength);

                // A predicted start of today or earlier falls back to tomorrow at midnight, so the
                // alert time is built from a future date.
                if (!nextPeriodCal.after(today)) {
                    // the last period has already expired. Notify immediately but once again later
                    nextPeriodCal = DateUtil.getTodayMidnightInLocal();
                    nextPeriodCal.add(Calendar.DATE, 1);
                }

                // A reminder shown 7 or fewer days ago moves the target one whole cycle later. For
                // example, a reminder 2 days ago with a 28-day cycle moves the target 28 days on.
                if (lastNotificationDate != null && daysSinceLastPrompt <= 7L) {
                    // have already notified recently about the Period
                    nextPeriodCal.add(Calendar.DATE, averageCycleLength);
                }

                Context c = MTApp.getContext();
                Intent intent = new Intent(c, PeriodNotification.class);
                long timeFromMidnight = 32400000L;	// the notification should be set 9 am in the morning
                // the notification should be set to be displayed X days before you predict your next period is going to be visible to the person in the morning
                long displayNotificationAt = nextPeriodCal.getTimeInMillis() - DateUtils.DAY_IN_MILLIS * getPeriodNotificationDays() + timeFromMidnight;
                setNotification(C.notifications.NOTIFICATION_PERIOD_ID, displayNotificationAt,  intent);
            }
        }
        else {
            // the notification is not required to be displayed, so always cancel the notification
            cancelNotification(C.notifications.NOTIFICATION_PERIOD_ID);
        }
    }

    /**
     * Sets the fertile window notification.
     */
    public static void setFertileWindowNotification() {
        if (isFertileWindowNotificationRequired()) {
            Date lastFertileWindowNotifierDate = getLastFertileWindowNotificationDateInLocal();

            long todayMidnight = DateUtil.getTodayMidnightInLocal().getTimeInMillis();
            long daysSinceLastPrompt = 10L;
            if (lastFertileWindowNotifierDate != null) {
                daysSinceLastPrompt = DateUtil.getDifferenceInDays(lastFertileWindowNotifierDate.getTime(), todayMidnight);
            }

            int averageLutealPhase = PreferenceUtil.getLutealPhaseDuration();
            int averageCycleLength = PreferenceUtil.getAverageCycleLength();
            // The fertile window is six days long and ends on the ovulation day.
            int fertileWindowDays = 6;
            Date lastCycleOvulationDate = PreferenceUtil.getLastCycleOvulationDateInLocal();
            Calendar today = DateUtil.getTodayMidnightInLocal();

            Date lastPeriodDate = PreferenceUtil.getLastPeriodFirstDateInLocal();
            if (lastPeriodDate == null) {
                // do not set alerts since we do not know when the next period would start
                cancelNotification(C.notifications.NOTIFICATION_FERTILE_WINDOW_ID);
            }
            else {
                Calendar nextPeriodCal = DateUtil.getLocalMidnight(lastPeriodDate);
                nextPeriodCal.add(Calendar.DATE, averageCycleLength);

                if (!nextPeriodCal.after(today)) {
                    // the last period has already expired. Notify immediately but once again later
                    nextPeriodCal = DateUtil.getTodayMidnightInLocal();
                    nextPeriodCal.add(Calendar.DATE, 1);
                }

                if (lastCycleOvulationDate != null) {
                    // A stored ovulation date before today is replaced by a prediction: the next
                    // period start plus cycle length minus luteal phase minus one day. For
                    // example, a 28-day cycle with a 14-day luteal phase gives 13 days after that
                    // start.
                    if (lastCycleOvulationDate.getTime() < today.getTimeInMillis()) {
                        Calendar nextOvulationCal = DateUtil.getLocalMidnight(nextPeriodCal);
                        nextOvulationCal.add(Calendar.DATE, averageCycleLength - averageLutealPhase - 1);

                        long nextOvulationDay = nextOvulationCal.getTimeInMillis();
                        lastCycleOvulationDate = new Date(nextOvulationDay);
                    }

                    Calendar nextFertileWindowStartDayCal = DateUtil.getLocalMidnight(lastCycleOvulationDate);
                    // The window starts five days before ovulation, so ovulation on the 20th gives
                    // a window from the 15th.
                    nextFertileWindowStartDayCal.add(Calendar.DATE, -fertileWindowDays + 1);
                    long nextFertileWindowStartDay = nextFertileWindowStartDayCal.getTimeInMillis();

                    // FertileWindowNotification records today's date just before calling this, so
                    // a reschedule from a shown alert always lands here and moves a whole cycle
                    // on.
                    if (lastFertileWindowNotifierDate != null && daysSinceLastPrompt <= 7L) {
                        // have already notified recently about the fertile window
                        // push notification to the next cycle
                        nextFertileWindowStartDayCal = DateUtil.getLocalMidnight(nextFertileWindowStartDay);
                        nextFertileWindowStartDayCal.add(Calendar.DATE, averageCycleLength);
                        nextFertileWindowStartDay = nextFertileWindowStartDayCal.getTimeInMillis();
                    }

                    Context c = MTApp.getContext();
                    Intent intent = new Intent(c, FertileWindowNotification.class);
                    long timeFromMidnight = 32400000L;	// the notification should be set 9 am in the morning
                    // the notification should be set to be displayed X days before you predict your next fertile window is going to be visible to the person in the morning
                    long displayNotificationAt = nextFertileWindowStartDay - DateUtils.DAY_IN_MILLIS * getFertileWindowNotificationDays() + timeFromMidnight;
                    setNotification(C.notifications.NOTIFICATION_FERTILE_WINDOW_ID, displayNotificationAt,  intent);
                }
                else {
                    // ovulation date is unknown, so we cannot set the notifications
                    cancelNotification(C.notifications.NOTIFICATION_FERTILE_WINDOW_ID);
                }
            }
        }
        else {
            // the notification is not required to be displayed, so always cancel the notification
            cancelNotification(C.notifications.NOTIFICATION_FERTILE_WINDOW_ID);
        }
    }

    /**
     * Sets the ovulation notification.
     */
    public static void setOvulationNotification() {
        Context c = MTApp.getContext();

        if (isOvulationNotificationRequired()) {
            Date lastOvulationNotifierDate = getLastOvulationNotificationDateInLocal();

            long todayMidnight = DateUtil.getTodayMidnightInLocal().getTimeInMillis();
            long daysSinceLastPrompt = 10L;
            if (lastOvulationNotifierDate != null) {
                daysSinceLastPrompt = DateUtil.getDifferenceInDays(lastOvulationNotifierDate.getTime(), todayMidnight);
            }

            int averageLutealPhase = PreferenceUtil.getLutealPhaseDuration();
            int averageCycleLength = PreferenceUtil.getAverageCycleLength();
            Date lastCycleOvulationDate = PreferenceUtil.getLastCycleOvulationDateInLocal();
            Calendar today = DateUtil.getTodayMidnightInLocal();

            Date lastPeriodFirstDate = PreferenceUtil.getLastPeriodFirstDateInLocal();
            if (lastPeriodFirstDate == null) {
                // do not set alerts since we do not know when the next period would start
                cancelNotification(C.notifications.NOTIFICATION_OVULATION_ID);
            }
            else {
                Calendar nextPeriodCal = DateUtil.getLocalMidnight(lastPeriodFirstDate.getTime());
                nextPeriodCal.add(Calendar.DATE, averageCycleLength);

                if (!nextPeriodCal.after(today)) {
                    // the last period has already expired. Notify immediately but once again later
                    nextPeriodCal = DateUtil.getTodayMidnightInLocal();
                    nextPeriodCal.add(Calendar.DATE, 1);
                }

                if (lastCycleOvulationDate != null) {
                    // This uses the same prediction as the fertile window: a past ovulation date
                    // becomes the next period start plus cycle minus luteal phase minus one day.
                    if (lastCycleOvulationDate.getTime() < today.getTimeInMillis()) {
                        Calendar nextOvulationCal = DateUtil.getLocalMidnight(nextPeriodCal);
                        nextOvulationCal.add(Calendar.DATE, averageCycleLength - averageLutealPhase - 1);

                        long nextOvulationDay = nextOvulationCal.getTimeInMillis();
                        lastCycleOvulationDate = new Date(nextOvulationDay);
                    }

                    // A reminder shown within the last 7 days moves the ovulation target one cycle
                    // later.
                    if (lastOvulationNotifierDate != null && daysSinceLastPrompt <= 7L) {
                        // have already notified recently about the Ovulation
                        Calendar nextOvulationCal = DateUtil.getLocalMidnight(lastCycleOvulationDate.getTime());
                        nextOvulationCal.add(Calendar.DATE, averageCycleLength);
                        lastCycleOvulationDate = nextOvulationCal.getTime();
                    }

                    Intent intent = new Intent(c, OvulationNotification.class);
                    long timeFromMidnight = 32400000L;	// the notification should be set 9 am in the morning
                    // the notification should be set to be displayed X days before you predict your next ovulation is going to be visible to the person in the morning
                    long displayNotificationAt = lastCycleOvulationDate.getTime() - DateUtils.DAY_IN_MILLIS * getOvulationNotificationDays() + timeFromMidnight;
                    setNotification(C.notifications.NOTIFICATION_OVULATION_ID, displayNotificationAt,  intent);
                }
                else {
                    // ovulation date is unknown, so we cannot set the notifications
                    cancelNotification(C.notifications.NOTIFICATION_OVULATION_ID);
                }
            }
        }
        else {
            // the notification is not required to be displayed, so always cancel the notification
            cancelNotification(C.notifications.NOTIFICATION_OVULATION_ID);
        }
    }
}
