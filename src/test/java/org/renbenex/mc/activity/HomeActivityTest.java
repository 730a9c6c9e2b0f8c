/*
 * Starts the app as a launcher tap would, with setup marked done, lets the splash hand over to
 * HomeActivity, and checks what home shows and where its controls lead. Flow records are saved in
 * a batch before the start so that the cycle calculations have periods to work from. Preferences
 * set before startApp decide which screen and which status appear. Helpers read screens as strings
 * (text, status, row, content) and render views into pixel arrays (draw, pixels, contains) so that
 * drawn output can be compared. The drawer is slid by drawing frames while advancing the main
 * looper.
 */
package org.renbenex.mc.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.renbenex.mc.MCApplication;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.password.PasscodeAuthenticationActivity;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.fragment.AnalysisFragment;
import org.renbenex.mc.fragment.MCCalendarFragment;
import org.renbenex.mc.fragment.PeriodFragment;
import org.renbenex.mc.fragment.settings.NotificationSettingsFragment;
import org.renbenex.mc.fragment.settings.SettingsFragment;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Home, its drawer, the passcode lock on return and what's new, each reached as the app
 * starts: from the launcher through the splash to HomeActivity.
 */
@Config(qualifiers = "w411dp-h731dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest extends MCTestCase {

  /**
   * Returns local midnight today shifted by offset days, so day(-2) is two days ago and day(3) is
   * three days ahead.
   */
  private static Date day(int offset) {
    return MTDateUtil.addDates(MTDateUtil.getTodayMidnightInLocal().getTime(), offset);
  }

  /** Logs a flow value on each day from..to (offsets from today), as the day details screen stores it. */
  private static void logFlow(int from, int to, String flow) {
    // The records for each day are collected first and then saved together in one batch.
    List<MTHealthData> data = new ArrayList<MTHealthData>();
    // Both ends are inclusive, so logFlow(-30, -26, ...) writes five days.
    for (int i = from; i <= to; i++) {
      data.add(new MTHealthData(day(i), "Flow", flow));
    }
    MTBatch.save(data);
  }

  /** A user whose setup is done: taps the app's icon; the splash hands over to HomeActivity. */
  private ActivityController<HomeActivity> startApp() throws Exception {
    // The server is started only once, and later startApp calls in the same test reuse it.
    if (server == null) {
      startServer();
    }
    // With setup done, the splash moves on to home instead of starting setup.
    PreferenceUtil.setSetupDone(true);
    Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    // The launcher activity is found by resolving a MAIN/LAUNCHER intent for this package, so the
    // start follows the manifest; the first match is taken.
    String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(icon, 0)
        .get(0).activityInfo.name;
    icon.setClassName(RuntimeEnvironment.getApplication(), launcher);
    launch(Class.forName(launcher).asSubclass(Activity.class), icon);
    // Waits for the splash to ask for its next screen, which must be HomeActivity.
    Intent next = nextStarted();
    assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    // Home is built from the splash's own intent and taken through create, start and resume, then
    // idled so that posted work runs.
    ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
    idle();
    return home;
  }

  /** The next activity the app asks for, once its background work has got that far. */
  private static Intent nextStarted() {
    // Idles for up to 100 rounds while nothing has been asked for. peek leaves the intent queued,
    // and getNextStartedActivity then takes it off the queue, giving null if nothing was started.
    for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
      idle();
    }
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Reads the four circle texts in order and writes "-" for any that is not visible, each followed
   * by '|'. For example, a day showing only the middle text reads "-|Ovulation day|-|-|".
   */
  private static String status(Activity home) {
    StringBuilder s = new StringBuilder();
    for (int id : new int[] {R.id.circle_data_header, R.id.circle_data_date_count, R.id.circle_data_footer_one,
        R.id.circle_data_footer_two}) {
      View v = home.findViewById(id);
      // The view is cast to TextView only when it is visible.
      s.append(v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() : "-").append('|');
    }
    return s.toString();
  }

  /**
   * Formats day(offset) in the default locale, so the expected strings are written the way home
   * writes them.
   */
  private static String date(int offset, String pattern) {
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(day(offset));
  }

  /**
   * Renders the view into an ARGB_8888 bitmap of its laid-out size, so the view must already have
   * been laid out; a zero width or height makes createBitmap throw.
   */
  private static Bitmap draw(View view) {
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  /**
   * Copies every pixel row by row, with the stride equal to the bitmap width.
   */
  private static int[] pixels(Bitmap bitmap) {
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    return pixels;
  }

  /**
   * The match is exact on all four channels, and Color.rgb values are fully opaque.
   */
  private static boolean contains(int[] pixels, int color) {
    for (int p : pixels) {
      if (p == color) {
        return true;
      }
    }
    return false;
  }

  /** Lets the drawer slide (it moves as it is drawn, frame by frame) until it is open or closed as expected. */
  private static boolean slideDrawer(Activity activity, boolean open) {
    DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    View menu = activity.findViewById(R.id.content_menu);
    // Draws up to 40 frames, advancing the clock 50 ms after each (two seconds at most), and stops
    // once the drawer is in the wanted state. It returns the actual state, so callers assert on
    // the result.
    for (int i = 0; i < 40 && drawer.isDrawerOpen(menu) != open; i++) {
      draw(activity.getWindow().getDecorView());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    return drawer.isDrawerOpen(menu);
  }

  /**
   * A depth-first search for the first TextView whose text equals title; it returns null if there
   * is none.
   */
  private static View row(View root, String title) {
    if (root instanceof TextView && title.equals(((TextView) root).getText().toString())) {
      return root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = row(((ViewGroup) root).getChildAt(i), title);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * The fragment in content_frame, which is the area that the drawer's choices replace.
   */
  private static Object content(HomeActivity home) {
    return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  @Test
  public void homeShowsCycleCircleStatusAndToday() throws Exception {
    // Marking What's new as already prompted keeps its screen from being started over home.
    PreferenceUtil.setVersionTwoWhatsNewPrompted(true);
    // With a 5-day average and flow from two days ago up to today, the test expects a count of 3
    // and a footer date three days ahead.
    PreferenceUtil.setAveragePeriodLength(5);
    logFlow(-30, -26, "Medium");
    logFlow(-2, 0, "Heavy");
    HomeActivity home = startApp().get();

    assertEquals("Current period|3|days left|" + date(3, "EEE, MMM d") + "|", status(home));
    assertEquals("Today " + date(0, "MMM d, yyyy"), text(home, R.id.home_footer_date));

    // The circle: the period arc (heavy flow), the fertile window up to ovulation, and today's marker, which
    // stays where it is when the circle is drawn again.
    View circle = home.findViewById(R.id.my_cycle_cirle);
    // The first rendering of the circle is kept so that it can be compared with a second one.
    int[] first = pixels(draw(circle));
    // Each of the three colours must appear somewhere in the rendered circle.
    assertTrue(contains(first, Color.rgb(209, 45, 145)));
    assertTrue(contains(first, Color.rgb(138, 211, 218)));
    assertTrue(contains(first, Color.rgb(64, 192, 196)));
    Bitmap marker = BitmapFactory.decodeResource(home.getResources(), R.drawable.img_indicator);
    // One pixel of img_indicator, taken at its horizontal centre and one eighth of the way down,
    // must appear in the circle.
    assertTrue(contains(first, marker.getPixel(marker.getWidth() / 2, marker.getHeight() / 8)));
    // A second rendering must match pixel for pixel, which is what shows the marker stays put.
    assertArrayEquals(first, pixels(draw(circle)));

    home.findViewById(R.id.my_cycle_inner_circle_data_container).performClick();
    // Tapping the circle sends an implicit intent whose action is the package name followed by
    // ".day_details".
    assertEquals(home.getPackageName() + ".day_details", shadowOf(home).getNextStartedActivity().getAction());

    home.findViewById(R.id.home_header_info).performClick();
    // The info header still opens the new-user What's new screen, even though the prompt has
    // already been marked as shown.
    assertEquals(WhatsNewForNewUserActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());

    home.findViewById(R.id.menu_container).performClick();
    assertTrue(slideDrawer(home, true));
  }

  @Test
  public void statusCountsDownToNextPeriodOrOvulation() throws Exception {
    PreferenceUtil.setVersionTwoWhatsNewPrompted(true);
    PreferenceUtil.setAveragePeriodLength(5);
    // The periods begin at day(-35) and day(-7), which are 28 days apart. Day(-7) is cycle day 1,
    // so today is day 8 and the next period falls at -7 + 28 = 21.
    logFlow(-35, -31, "Medium");
    logFlow(-7, -3, "Medium");
    // Day 8 of a 28-day cycle, the period is over: the next period is in 21 days.
    assertEquals("Next period|21|days left|" + date(21, "EEE, MMM d") + "|", status(startApp().get()));

    // Trying to conceive: ovulation (14 days before the cycle ends) comes first.
    PreferenceUtil.setTTC(true);
    // The cycle's last day is day(20), and 20 − 14 gives 6 days until ovulation.
    assertEquals("Next ovulation|6|days until|" + date(6, "EEE, MMM d") + "|", status(startApp().get()));

    // Ovulation marked today (self-selected): the day itself, without a count.
    PreferenceUtil.setSelfSelect(true);
    // A stored ovulation record for today, which only counts as chosen here because self-select is
    // on.
    new MTHealthData(day(0), "Ovulation day", "true").save();
    // The status is worked out at start, so a fresh start is needed to pick up the new record.
    HomeActivity home = startApp().get();
    assertEquals("-|Ovulation day|-|-|", status(home));

    // Drawn again on the same screen once she stops trying to conceive: the countdown is whole again.
    PreferenceUtil.setTTC(false);
    // The calculations are refreshed and then idled so that the home already on screen redraws,
    // without a new start.
    MCOvulationCalculator.getInstance().refreshCalculations();
    idle();
    assertEquals("Next period|21|days left|" + date(21, "EEE, MMM d") + "|", status(home));
    // The text size is converted from pixels to sp through scaledDensity. After showing "Ovulation
    // day", the count text must be back at 35sp.
    assertEquals(35, ((TextView) home.findViewById(R.id.circle_data_date_count)).getTextSize()
        / home.getResources().getDisplayMetrics().scaledDensity, 0.01);
  }

  @Test
  public void drawerReplacesContentAndBackReturns() throws Exception {
    PreferenceUtil.setVersionTwoWhatsNewPrompted(true);
    logFlow(-30, -26, "Medium");
    logFlow(-2, 0, "Heavy");
    HomeActivity home = startApp().get();
    View menu = home.findViewById(R.id.content_menu);
    // The drawer header shows the app name.
    assertEquals(home.getString(R.string.app_name), text(home, R.id.drawer_header_title));

    // Each pair is a menu label's string id and the fragment class that label must put in
    // content_frame.
    Object[][] screens = {{R.string.calendar, MCCalendarFragment.class}, {R.string.analysis, AnalysisFragment.class},
        {R.string.Settings_Reminders, NotificationSettingsFragment.class}, {R.string.settings, SettingsFragment.class}};
    for (Object[] screen : screens) {
      home.findViewById(R.id.menu_container).performClick();
      assertTrue(slideDrawer(home, true));
      // The row is found by its label text, and the tap goes to that TextView itself.
      row(menu, home.getString((Integer) screen[0])).performClick();
      idle();
      assertEquals(screen[1], content(home).getClass());
      // The drawer must close once a choice has been made.
      assertFalse(slideDrawer(home, false));
      // Back must return to PeriodFragment each time, so every choice is stacked above home.
      home.onBackPressed();
      idle();
      assertEquals(PeriodFragment.class, content(home).getClass());
    }

    // Support: the report goes to an e-mail app, with the settings in the text.
    home.findViewById(R.id.menu_container).performClick();
    row(menu, home.getString(R.string.support)).performClick();
    // nextStarted waits in case the chooser is only requested after background work.
    Intent chooser = nextStarted();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
    assertEquals(home.getString(R.string.support_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    // The body carries the settings, and the passcode flag is false here because none was set.
    assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("\"getIsPasscodeRequired\":false"));

    // Home from the drawer starts the stack afresh: Back then leaves the app.
    home.findViewById(R.id.menu_container).performClick();
    row(menu, home.getString(R.string.calendar)).performClick();
    idle();
    // Pressing the action bar's previous button on the calendar must open the drawer.
    home.findViewById(R.id.ab_previous).performClick();
    assertTrue(slideDrawer(home, true));
    row(menu, home.getString(R.string.home)).performClick();
    idle();
    assertEquals(PeriodFragment.class, content(home).getClass());
    home.onBackPressed();
    // After Home is chosen from the drawer, one Back press finishes the activity.
    assertTrue(home.isFinishing());
  }

  @Test
  public void passcodeLocksHomeOnReturnAfterTimeout() throws Exception {
    PreferenceUtil.setVersionTwoWhatsNewPrompted(true);
    // Storing a passcode and requiring it makes home start the lock screen as soon as it starts.
    PreferenceUtil.setPasscode("1234");
    PreferenceUtil.setIsPasscodeRequired(true);
    ActivityController<HomeActivity> home = startApp();
    Activity lock = launchNextStarted();
    assertEquals(PasscodeAuthenticationActivity.class, lock.getClass());

    // Back is pressed before any entry, and the later isFinishing check shows the lock stays up.
    lock.onBackPressed();
    ((EditText) lock.findViewById(R.id.et_passcode)).setText("4321");
    lock.findViewById(R.id.btn_confirm).performClick();
    assertEquals("Incorrect Passcode", ShadowToast.getTextOfLatestToast());
    // A wrong code shows a toast and clears the field.
    assertEquals("", text(lock, R.id.et_passcode));
    assertFalse(lock.isFinishing());
    ((EditText) lock.findViewById(R.id.et_passcode)).setText("1234");
    lock.findViewById(R.id.btn_confirm).performClick();
    assertTrue(lock.isFinishing());

    // Away for a second: no lock. Away for four seconds (the timeout is three): locked again.
    home.pause().stop();
    // Moving the last-visible time back 1000 ms stands for a one-second absence, and the check
    // afterwards finds no lock.
    MCApplication.setLastActivityVisibleTime(MCApplication.getLastActivityVisibleTime() - 1000);
    home.restart().start().resume();
    idle();
    assertNull(shadowOf(home.get()).getNextStartedActivity());
    home.pause().stop();
    // Moving the time back 4000 ms makes the gap longer than the three-second timeout.
    MCApplication.setLastActivityVisibleTime(MCApplication.getLastActivityVisibleTime() - 4000);
    home.restart().start().resume();
    idle();
    Intent locked = shadowOf(home.get()).getNextStartedActivity();
    // Comparing class names with a null check means a missing lock fails the assertion without a
    // NullPointerException.
    assertEquals(PasscodeAuthenticationActivity.class.getName(), locked == null ? null : locked.getComponent().getClassName());
  }

  @Test
  public void whatsNewOnceForNewUserAndTwoPagesAfterUpgrade() throws Exception {
    // What's new has not been marked prompted, so a new user's first start shows the new-user
    // page.
    startApp();
    Activity page = launchNextStarted();
    assertEquals(WhatsNewForNewUserActivity.class, page.getClass());
    // Tapping the page finishes it, and the next start shows nothing further.
    page.findViewById(R.id.whats_new_for_new_user_container).performClick();
    assertTrue(page.isFinishing());
    startApp();
    assertNull(launchNextStarted());

    // Someone who used the old version (three uses or more) sees the two upgrade pages.
    PreferenceUtil.setVersionTwoWhatsNewPrompted(false);
    // A usage count of 5 meets the threshold of three uses, so the upgrade pages are shown.
    MTPreferenceUtil.setUsageCount(5);
    startApp();
    Activity upgrade = launchNextStarted();
    assertEquals(WhatsNewForUpgradeActivity.class, upgrade.getClass());
    ViewPager pager = (ViewPager) upgrade.findViewById(R.id.whats_new_pager);
    View indicator = upgrade.findViewById(R.id.pager_indicator_circles);
    // The indicator is rendered before paging so that it can be compared after the page changes.
    int[] firstDots = pixels(draw(indicator));
    assertEquals(2, pager.getAdapter().getCount());
    // Without smooth scrolling, scrollX takes its final value at once, so it can be checked
    // without idling.
    pager.setCurrentItem(1, false);
    assertEquals(upgrade.findViewById(R.id.whats_new_page_two).getLeft(), pager.getScrollX());
    // The indicator must look different once the second page is showing.
    assertFalse(Arrays.equals(firstDots, pixels(draw(indicator))));
  }
}
