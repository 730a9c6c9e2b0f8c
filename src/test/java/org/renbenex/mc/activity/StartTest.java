/*
 * Drives the app from its launcher entry under Robolectric: startApp resolves the launcher
 * activity through the package manager and launches it, and nextStarted peeks at which activity it
 * then asked for. The first test checks the splash's two buttons on a fresh install, then the
 * hand-off to HomeActivity once setup is marked done. The second walks the setup fragments, checks
 * the seeded Flow records and calculator results, then returns the setup result to the splash and
 * checks Home's background. Both tests call startServer before starting the app.
 */
package org.renbenex.mc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.setup.MCWelcomeNewUserActivity;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.fragment.setup.PeriodSetupFragment;
import org.renbenex.mc.fragment.setup.TTCSetupFragment;
import org.renbenex.mc.fragment.setup.ThemeSetupFragment;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** From the launcher: the splash, first-run setup and the theme Home shows. */
public class StartTest extends MCTestCase {

  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Local midnight today shifted by offset days; day(-10) is midnight ten days ago, the value the
   * Flow and cycle assertions compare against.
   */
  public static Date day(int offset) {
    Calendar c = MTDateUtil.getTodayMidnightInLocal();
    c.add(Calendar.DAY_OF_MONTH, offset);
    return c.getTime();
  }

  /** Starts the launcher activity of the manifest as a tap on the app's icon does. */
  private MCSplashActivity startApp() throws Exception {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    // The first activity matching the launcher intent is used; asSubclass throws
    // ClassCastException if it is not an MCSplashActivity.
    String launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
    MCSplashActivity splash = launch(Class.forName(launcher).asSubclass(MCSplashActivity.class), intent);
    // Callers read the splash's views and its started activity only after this idle() call.
    idle();
    return splash;
  }

  /**
   * Peeks instead of taking, so the intent stays queued for launchNextStarted; null means the
   * splash started nothing.
   */
  private String nextStarted() {
    Intent next = shadowOf(app).peekNextStartedActivity();
    return next == null ? null : next.getComponent().getClassName();
  }

  private static void press(Activity screen, int picker, int button, int times) {
    for (int i = 0; i < times; i++) {
      // The picker is looked up again on each click, so a picker rebuilt by a click is still
      // found.
      screen.findViewById(picker).findViewById(button).performClick();
    }
  }

  @Test
  public void newUserSeesGetStartedAndLoginAndASetUpUserGoesHome() throws Exception {
    startServer();
    MCSplashActivity splash = startApp();
    // The background colour of the video container's parent is taken as the splash screen's
    // colour; the cast assumes a ColorDrawable.
    int screen = ((ColorDrawable) ((View) splash.findViewById(R.id.video_container).getParent()).getBackground()).getColor();
    String[] labels = {"Get started", "Login"};
    int[] ids = {R.id.splash_get_started_btn, R.id.splash_login_btn};
    for (int i = 0; i < ids.length; i++) {
      TextView button = (TextView) splash.findViewById(ids[i]);
      assertEquals(labels[i], button.getText().toString());
      // Both shown and fully opaque, so a button still fading in would fail.
      assertTrue(button.isShown() && button.getAlpha() == 1f);
      // a shape of its own on the splash's colour
      assertNotEquals(screen, ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor());
    }
    // Without setup done the splash must stay open and start nothing.
    assertNull(nextStarted());
    assertFalse(splash.isFinishing());

    // With the setup flag set, a second launch goes straight to HomeActivity and finishes the
    // splash.
    PreferenceUtil.setSetupDone(true);
    splash = startApp();
    assertEquals(HomeActivity.class.getName(), nextStarted());
    assertTrue(splash.isFinishing());
    assertTrue(launchNextStarted() instanceof HomeActivity);
  }

  @Test
  public void firstRunSetupSeedsTwoPeriodsCalculatesAndHomeShowsTheChosenTheme() throws Exception {
    startServer();
    MCSplashActivity splash = startApp();
    splash.findViewById(R.id.splash_get_started_btn).performClick();
    // A copy of the started intent is kept so the setup result can be handed back to the splash at
    // the end.
    Intent started = new Intent(shadowOf(app).peekNextStartedActivity());
    MCWelcomeNewUserActivity setup = (MCWelcomeNewUserActivity) launchNextStarted();
    TextView title = (TextView) setup.findViewById(R.id.brand_tv_title);

    // trying to conceive? both answers and Next are on screen; Next waits for an answer
    assertEquals(setup.getString(R.string.ttc_setup_title), title.getText().toString());
    for (int id : new int[] {R.id.rl_ttc_yes, R.id.rl_ttc_no, R.id.btn_next}) {
      assertTrue(setup.findViewById(id).getGlobalVisibleRect(new Rect()));
    }
    // Next before any answer must leave TTCSetupFragment in place.
    setup.findViewById(R.id.btn_next).performClick();
    idle();
    assertTrue(setup.currentFragment instanceof TTCSetupFragment);
    setup.findViewById(R.id.rl_ttc_yes).performClick();
    setup.findViewById(R.id.btn_next).performClick();
    idle();
    assertTrue(PreferenceUtil.isTTC());

    // last period date, period and cycle length: a period longer than the cycle is refused
    assertTrue(setup.currentFragment instanceof PeriodSetupFragment);
    assertEquals(setup.getString(R.string.period_setup_title), title.getText().toString());
    setup.findViewById(R.id.rl_period_day).performClick();
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    Calendar lastPeriod = MTDateUtil.getLocalMidnight(day(-10));
    picker.updateDate(lastPeriod.get(Calendar.YEAR), lastPeriod.get(Calendar.MONTH), lastPeriod.get(Calendar.DAY_OF_MONTH));
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Nine decrements and four increments set the period that is later seeded as five days from
    // each start.
    press(setup, R.id.flow_picker, R.id.btn_decrement, 9);
    press(setup, R.id.flow_picker, R.id.btn_increment, 4);
    // Twenty-five decrements leave the cycle at 3 days, shorter than the period, so Done below
    // must be refused.
    press(setup, R.id.cycle_duration_picker, R.id.btn_decrement, 25);
    assertEquals("3 days", ((TextView) setup.findViewById(R.id.cycle_duration_picker).findViewById(R.id.num_display)).getText().toString());
    setup.findViewById(R.id.btn_done).performClick();
    idle();
    assertEquals("Number of days in a period should be lesser than number of days in a cycle", ShadowToast.getTextOfLatestToast());
    assertTrue(setup.currentFragment instanceof PeriodSetupFragment);
    // The refused Done must write no Flow records.
    assertTrue(DBQuery.queryAll("Flow").isEmpty());

    // 3 + 27 = 30 days, which places the earlier seeded period at -10 - 30 = -40.
    press(setup, R.id.cycle_duration_picker, R.id.btn_increment, 27);
    setup.findViewById(R.id.btn_done).performClick();
    idle();

    // Flow seeded for the last period and the one a cycle (30 days) before it, and the calculations ran
    Set<Date> flowDays = new HashSet<Date>();
    for (MTHealthData flow : DBQuery.queryAll("Flow")) {
      // Each date is normalised to local midnight so it can match the values day() returns.
      flowDays.add(MTDateUtil.getLocalMidnight(flow.getDate()).getTime());
      assertEquals("Heavy", flow.getValue());
    }
    for (int i = 0; i < 5; i++) {
      // Each of the five days from -40 and from -10 must be present; removing them and then
      // finding the set empty shows no other day was seeded.
      assertTrue(flowDays.remove(day(-40 + i)) && flowDays.remove(day(-10 + i)));
    }
    assertTrue(flowDays.isEmpty());
    assertEquals(30, PreferenceUtil.getAverageCycleLength());
    assertEquals(day(-10), MCOvulationCalculator.getInstance().getCycleForDay(day(0)).startDay);
    // Next period is the last start plus the 30-day cycle: -10 + 30 = +20.
    assertEquals(day(20), MTDateUtil.getLocalMidnight(MCOvulationCalculator.getInstance().getNextPeriodDate()).getTime());

    // theme: a tap makes it the chosen one, Finish ends setup
    assertTrue(setup.currentFragment instanceof ThemeSetupFragment);
    GridView themes = (GridView) setup.findViewById(R.id.gv_theme_list);
    // Clicks the theme at position 1; the check on Home expects bg_flower for it.
    themes.performItemClick(themes.getChildAt(1), 1, 1);
    setup.findViewById(R.id.finish_selecting_themes).performClick();
    idle();
    assertTrue(setup.isFinishing());
    assertTrue(PreferenceUtil.isSetupDone());
    // Robolectric does not return activity results by itself, so setup's result code and intent
    // are delivered to the splash as the reply to the intent it started.
    shadowOf(splash).receiveResult(started, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
    idle();

    HomeActivity home = (HomeActivity) launchNextStarted();
    ImageView background = (ImageView) home.findViewById(R.id.home_background);
    assertEquals(R.drawable.bg_flower, shadowOf(background.getDrawable()).getCreatedFromResId());
  }
}
