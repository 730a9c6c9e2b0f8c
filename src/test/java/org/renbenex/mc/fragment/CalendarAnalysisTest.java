/*
 * Calendar and Analysis screen tests, plus shared helpers that the day-screen tests also use.
 * home() saves two six-day flow runs that begin at day −50 and day −20, so the periods are 30 days
 * apart. It then opens Home and lets the main looper settle. fromDrawer() reaches a screen through
 * the drawer. cell() pages the calendar until it shows the wanted month, and assertBar() checks
 * the colour of a day's top bar. The calendar test reads logged, fertile and predicted days off
 * that grid and opens a day's details. The analysis test reads the averages and next dates that
 * follow from the same two periods.
 */
package org.renbenex.mc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.HomeActivity;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The calendar and analysis screens, from Home's drawer; the helpers serve the day-screen tests too. */
@Config(qualifiers = "w411dp-h731dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarAnalysisTest extends MCTestCase {

  /**
   * Local midnight shifted by offset days. Cells are looked up by equality with this Date, so it
   * must be exactly midnight, with no time of day left over.
   */
  public static Date day(int offset) {
    Calendar c = MTDateUtil.getTodayMidnightInLocal();
    c.add(Calendar.DAY_OF_MONTH, offset);
    return c.getTime();
  }

  static String format(Date date, String pattern) {
    return MTDateUtil.formatDateToLocal(date, pattern);
  }

  /** A set-up user with two logged periods 30 days apart (the last began 20 days ago), on Home. */
  public static ActivityController<HomeActivity> home() {
    PreferenceUtil.setSetupDone(true);
    PreferenceUtil.setVersionTwoWhatsNewPrompted(true);
    List<MTHealthData> flow = new ArrayList<MTHealthData>();
    String[] values = {"Heavy", "Medium", "Medium", "Medium", "Light", "Spotting"};
    for (int i = 0; i < values.length; i++) {
      // Offsets −50..−45 and −20..−15 get Heavy, then Medium three times, then Light, then
      // Spotting. For example, −20 is Heavy, −17 is the last Medium, −16 is Light and −15 is
      // Spotting.
      flow.add(new MTHealthData(day(-50 + i), "Flow", values[i]));
      flow.add(new MTHealthData(day(-20 + i), "Flow", values[i]));
    }
    // Saved before the activity is built, so Home's first layout already sees both periods.
    MTBatch.save(flow);
    ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
    idle();
    return home;
  }

  /** Home's menu button, then a drawer row. */
  public static void fromDrawer(Activity home, int item) {
    home.findViewById(R.id.menu_container).performClick();
    idle();
    find(home.findViewById(R.id.content_menu), home.getString(item)).performClick();
    idle();
  }

  /** Pages the calendar to the date's month with its previous/next buttons; the date's cell. */
  public static View cell(Activity screen, Date date) throws Exception {
    TextView title = (TextView) screen.findViewById(R.id.tv_calendar_month);
    // At most four page turns keep the loop finite if the title never matches. The dates used here
    // are no more than two months back or one month ahead.
    for (int i = 0; i < 4 && !title.getText().toString().equals(format(date, "MMMM yyyy")); i++) {
      // The parsed title is the first of the shown month at midnight. A date before it pages back,
      // and any later date pages forward.
      Date shown = new SimpleDateFormat("MMMM yyyy").parse(title.getText().toString());
      screen.findViewById(date.before(shown) ? R.id.btn_calendar_previous : R.id.btn_calendar_next).performClick();
      idle();
    }
    // The grid tags each day cell with its Date, so findViewWithTag matches by Date equality.
    View cell = screen.findViewById(R.id.ll_calendar_grid).findViewWithTag(date);
    assertNotNull(cell);
    return cell;
  }

  /**
   * Fails on the cast if the bar's background is not a ColorDrawable. For that reason the
   * predicted-period day below is compared by drawable state instead.
   */
  static void assertBar(Activity screen, Date date, int color) throws Exception {
    ColorDrawable bar = (ColorDrawable) cell(screen, date).findViewById(R.id.v_calendar_day_top_bar).getBackground();
    // The M/d text is the failure message, so a failing assertion names the day.
    assertEquals(format(date, "M/d"), screen.getResources().getColor(color), bar.getColor());
  }

  @Test
  public void calendarMarksLoggedFlowPredictedPeriodAndFertileDays() throws Exception {
    HomeActivity home = home().get();
    fromDrawer(home, R.string.calendar);
    // The calendar opens on the current month.
    assertEquals(format(day(0), "MMMM yyyy"), ((TextView) home.findViewById(R.id.tv_calendar_month)).getText());

    assertBar(home, day(-50), R.color.period_heavy);
    assertBar(home, day(-17), R.color.period_medium);
    assertBar(home, day(-16), R.color.period_light);
    assertBar(home, day(-15), R.color.period_spotting);
    // Day −10..−6 get the five fertile shades, day −5 gets the ovulation colour, and day −4 is
    // back to none. Day −5 is 15 days after the period that began at −20.
    int[] fertile = {R.color.fertile_day_1, R.color.fertile_day_2, R.color.fertile_day_3, R.color.fertile_day_4,
        R.color.fertile_day_5, R.color.ovulation_day, R.color.transparent};
    for (int i = 0; i < fertile.length; i++) {
      assertBar(home, day(-10 + i), fertile[i]);
    }
    // Day 9, the day before the predicted period, has no mark.
    assertBar(home, day(9), R.color.transparent);
    // Day 10 is −20 + 30, the next predicted period. Its bar is an image drawable, so it is
    // compared through getConstantState.
    assertEquals(home.getDrawable(R.drawable.cal_topbar_1).getConstantState(),
        cell(home, day(10)).findViewById(R.id.v_calendar_day_top_bar).getBackground().getConstantState());

    cell(home, day(-20)).performClick();
    // peek leaves the intent queued, so the details screen can still be launched from it
    // afterwards.
    Intent details = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    // The details screen receives the day as epoch milliseconds in the "date" extra.
    assertEquals(day(-20).getTime(), details.getLongExtra("date", 0));
    assertEquals("Heavy", ((TextView) launchNextStarted().findViewById(R.id.tv_flow_value)).getText());
  }

  @Test
  public void analysisShowsAveragesAndNextDatesFromTheCalculator() throws Exception {
    HomeActivity home = home().get();
    fromDrawer(home, R.string.analysis);
    // The expected values are a 30-day cycle and 5-day periods, although six flow rows are logged
    // per period. Next period is day 10, ovulation is day 25, and the fertile window is day 20 to
    // day 25, with the year left out of the window's dates.
    String[] expected = {"30 days", "5 days", format(day(10), "M/d/yy"), format(day(25), "M/d/yy"),
        format(day(20), "M/d") + " - " + format(day(25), "M/d")};
    int[] views = {R.id.tv_average_cycle_length, R.id.tv_average_period_duration, R.id.tv_next_period_date,
        R.id.tv_next_ovulation_date, R.id.tv_next_fertile_window};
    for (int i = 0; i < views.length; i++) {
      assertEquals(expected[i], ((TextView) home.findViewById(views[i])).getText().toString());
    }
  }
}
