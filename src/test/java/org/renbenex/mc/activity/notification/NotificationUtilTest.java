/*
 * Sets a last period and an ovulation date, switches reminders on and starts
 * MCNotificationService, then checks the three reminder services in turn. For each, its alarm must
 * be at 9:00 three days before its event; starting the service posts the notification and re-arms
 * 28 days later, and tapping it opens a landing activity that starts Home and removes the
 * notification. Finally every reminder is switched off and each alarm must be gone. alarm() finds
 * an alarm by the service class its PendingIntent targets.
 */
package org.renbenex.mc.activity.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.activity.HomeActivity;
import org.renbenex.mc.calculation.MCOvulationCalculatorTest;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The older reminder services, their alarms and their landing activities. */
public class NotificationUtilTest extends MCTestCase {

  private final Context app = RuntimeEnvironment.getApplication();
  private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
  private final NotificationManager notifications =
      (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

  /** The time of the service's alarm, or 0. */
  private long alarm(Class<?> service) {
    for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
      if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
        return alarm.triggerAtTime;
      }
    }
    return 0;
  }

  private Intent alarmIntent(Class<?> service) {
    // FLAG_NO_CREATE fetches the PendingIntent already registered for the service; its saved
    // intent is what the alarm would start.
    return shadowOf(PendingIntent.getService(app, 0, new Intent(app, service), PendingIntent.FLAG_NO_CREATE))
        .getSavedIntent();
  }

  /**
   * 9:00 local time on the day the offset from today names.
   */
  private static long nineOn(int day) {
    Calendar at = MTDateUtil.getLocalMidnight(MCOvulationCalculatorTest.day(day));
    at.set(Calendar.HOUR_OF_DAY, 9);
    return at.getTimeInMillis();
  }

  @Test
  public void eachServicePostsItsReminderRearmsAndItsLandingOpensHome() throws Exception {
    // A last period 12 days ago puts the next period at +16 with 28-day cycles.
    PreferenceUtil.setLastPeriodFirstDate(MCOvulationCalculatorTest.day(-12));   // next period +16
    PreferenceUtil.setLastCycleOvulationDate(MCOvulationCalculatorTest.day(10));
    NotificationUtil.setOvulationNotificationRequired(app, true);
    NotificationUtil.setFertileWindowNotificationRequired(app, true);
    app.startService(new Intent(app, MCNotificationService.class));
    idle();

    Class<?>[] services = {PeriodNotification.class, OvulationNotification.class, FertileWindowNotification.class};
    int[] ids = {101, 102, 103};
    // 16 - 3 = 13, 10 - 3 = 7, and the window from +5 gives 5 - 3 = 2.
    int[] due = {13, 7, 2};   // 3 days before +16, +10 and the window from +5
    String[] messages = {NotificationUtil.getPeriodNotificationMessage(),
        NotificationUtil.getOvulationNotificationMessage(), NotificationUtil.getFertileWindowNotificationMessage()};
    for (int i = 0; i < 3; i++) {
      assertEquals(nineOn(due[i]), alarm(services[i]));

      app.startService(alarmIntent(services[i]));
      // the IntentService works on its own thread; re-arming is its last step
      for (int wait = 0; wait < 200 && alarm(services[i]) == nineOn(due[i]); wait++) {
        idle();
      }
      // Re-armed one 28-day cycle later.
      assertEquals(nineOn(due[i] + 28), alarm(services[i]));   // shown: a cycle later
      Notification posted = shadowOf(notifications).getNotification(ids[i]);
      assertEquals(messages[i], shadowOf(posted).getContentText());

      Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
      // The tap intent is resolved to a component so its activity class can be launched directly.
      tap.setComponent(tap.resolveActivity(app.getPackageManager()));
      Activity landing = launch(Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class), tap);
      assertTrue(landing.isFinishing());
      assertEquals(HomeActivity.class.getName(),
          shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
      // Opening the landing activity must clear the notification with that id.
      assertNull(shadowOf(notifications).getNotification(ids[i]));
    }

    // A reminder turned off loses its alarm too.
    NotificationUtil.setPeriodNotificationRequired(app, false);
    NotificationUtil.setOvulationNotificationRequired(app, false);
    NotificationUtil.setFertileWindowNotificationRequired(app, false);
    // These calls run after the flags are off, so they must cancel the alarms instead of setting
    // them.
    NotificationUtil.setPeriodNotification();
    NotificationUtil.setOvulationNotification();
    NotificationUtil.setFertileWindowNotification();
    for (Class<?> service : services) {
      assertEquals(0, alarm(service));
    }
  }
}
