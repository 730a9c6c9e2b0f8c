/*
 * Reminder screen tests. The screen is reached through Home's drawer. Its switches, typed days and
 * message, and pill time must become AlarmManager alarms with ids 101 to 104. When an alarm's
 * intent is replayed, the service posts a notification under the same id. fire() copies the saved
 * PendingIntent intent and starts that service, just as the system would. The second test checks
 * that TTC mode hides the pill row and drops its notification and alarm.
 */
package org.renbenex.mc.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.renbenex.mc.calculation.MCOvulationCalculatorTest.alarm;
import static org.renbenex.mc.calculation.MCOvulationCalculatorTest.assertAlarm;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

import org.junit.Test;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.HomeActivity;
import org.renbenex.mc.activity.MCSplashActivity;
import org.renbenex.mc.calculation.MCOvulationCalculatorTest;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Reminders screen, reached from Home's drawer, and the notifications its alarms post. */
public class NotificationSettingsFragmentTest extends MCTestCase {

  /**
   * Shared by every helper, together with the notification shadow used to read what was posted.
   */
  private final Context app = RuntimeEnvironment.getApplication();
  private final NotificationManager notifications =
      (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
  /**
   * Launched once per test and reused, so a second openReminders call only walks the drawer again.
   */
  private HomeActivity home;

  /**
   * Setup and what's-new flags are set only on the first launch. Later calls keep whatever
   * preferences the test has changed since, such as TTC.
   */
  private void openReminders() {
    if (home == null) {
      PreferenceUtil.setSetupDone(true);
      PreferenceUtil.setVersionTwoWhatsNewPrompted(true);
      home = launch(HomeActivity.class, new Intent());
    }
    home.findViewById(R.id.menu_container).performClick();
    idle();
    View item = find(home.findViewById(R.id.content_menu), app.getString(R.string.Settings_Reminders));
    // find returns the view that carries the text. The row that takes the click may be one of its
    // parents, so the loop climbs until it reaches a clickable one.
    while (!item.isClickable()) {
      item = (View) item.getParent();
    }
    item.performClick();
    idle();
  }
  private void type(int id, String text) {
    ((EditText) home.findViewById(id)).setText(text);
  }

  /**
   * Back both leaves the screen and commits it: the alarms are checked only after this.
   */
  private void leave() {
    home.onBackPressed();
    idle();
  }

  /** Goes off as the system would: starts the service that the alarm's intent names. */
  private Notification fire(Intent alarmIntent, int id) {
    app.startService(new Intent(alarmIntent));
    idle();
    return shadowOf(notifications).getNotification(id);
  }

  @Test
  public void theScreenSchedulesWhatItShowsAndAnAlarmPostsItsMessage() throws Exception {
    MCOvulationCalculatorTest.twoCycles();   // next period +16, ovulation +1, +29
    openReminders();
    home.findViewById(R.id.switch_period_notification_days).performClick();
    home.findViewById(R.id.switch_ovulation_notification_days).performClick();
    home.findViewById(R.id.switch_fertile_window_notification_days).performClick();
    home.findViewById(R.id.switch_birth_control_pill).performClick();
    // Over-range days clamp to 30 as they are typed.
    type(R.id.et_period_notification_days, "31");
    assertEquals("30", ((EditText) home.findViewById(R.id.et_period_notification_days)).getText().toString());
    type(R.id.et_period_notification_days, "5");
    type(R.id.et_ovulation_notification_message, "Ovulation soon");
    home.findViewById(R.id.et_birth_control_pill).performClick();
    TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateTime(7, 30);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    leave();

    // Period reminder 5 days ahead of the period at +16 gives day 11.
    assertAlarm(101, 11);
    assertAlarm(102, 26);
    assertAlarm(103, 21);   // the window from +24
    // The pill alarm is today at 7:30, or tomorrow if that time has already passed, and it repeats
    // every 86,400,000 ms, which is one day.
    Calendar pill = MTDateUtil.getTodayMidnightInLocal();
    pill.set(Calendar.HOUR_OF_DAY, 7);
    pill.set(Calendar.MINUTE, 30);
    if (System.currentTimeMillis() >= pill.getTimeInMillis()) {
      pill.add(Calendar.DATE, 1);
    }
    assertEquals(pill.getTimeInMillis(), alarm(104).triggerAtTime);
    assertEquals(86400000L, alarm(104).interval);

    // The intent held inside the alarm's PendingIntent. It is kept so that the same alarm can be
    // replayed after it has been switched off.
    Intent ovulationAlarm = shadowOf(alarm(102).operation).getSavedIntent();
    Notification posted = fire(ovulationAlarm, 102);
    assertEquals("Ovulation soon", shadowOf(posted).getContentText());
    assertEquals(app.getString(R.string.notification_title), shadowOf(posted).getContentTitle());
    // Tapping the notification opens the app through its splash screen.
    posted.contentIntent.send();
    assertEquals(MCSplashActivity.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

    // switched off: no alarm, and the alarm already on its way posts nothing
    notifications.cancelAll();
    openReminders();
    home.findViewById(R.id.switch_ovulation_notification_days).performClick();
    leave();
    assertNull(alarm(102));
    assertNull(fire(ovulationAlarm, 102));
  }

  /**
   * The pill switch is turned on first so that there is a pill alarm and a posted notification for
   * TTC mode to take away.
   */
  @Test
  public void inTTCModeThePillRowIsHiddenAndItsReminderCancelled() throws Exception {
    openReminders();
    home.findViewById(R.id.switch_birth_control_pill).performClick();
    leave();
    assertNotNull(fire(shadowOf(alarm(104).operation).getSavedIntent(), 104));

    PreferenceUtil.setTTC(true);
    openReminders();
    // INVISIBLE, not GONE: the row keeps its space in the layout.
    assertEquals(View.INVISIBLE, home.findViewById(R.id.birth_control_pill_container).getVisibility());
    assertEquals(View.INVISIBLE, home.findViewById(R.id.birth_control_pill_title).getVisibility());
    // The posted pill notification is removed as soon as the screen opens in TTC mode. The alarm
    // itself is dropped only on leaving.
    assertNull(shadowOf(notifications).getNotification(104));
    leave();
    assertNull(alarm(104));
  }
}
