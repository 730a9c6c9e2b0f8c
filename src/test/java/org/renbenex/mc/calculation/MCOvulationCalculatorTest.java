package org.renbenex.mc.calculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.activity.notification.MCNotificationUtil;
import org.renbenex.mc.calculation.MCOvulationCalculator.FERTILITY;
import org.renbenex.mc.model.Cycle;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.notification.MTNotificationUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The calculator fed with health data saved as the app saves it; dates are days from today. */
public class MCOvulationCalculatorTest extends MCTestCase {

  private final MCOvulationCalculator calc = MCOvulationCalculator.getInstance();

  public static Date day(int offset) {
    return MTDateUtil.addDates(MTDateUtil.getTodayMidnightInLocal().getTime(), offset);
  }

  /** Saves one record of the field with the value on each day from first to last. */
  public static void log(String field, String value, int first, int last) {
    List<MTHealthData> list = new ArrayList<MTHealthData>();
    for (int d = first; d <= last; d++) {
      list.add(new MTHealthData(day(d), field, value));
    }
    MTBatch.save(list);
  }

  private void assertCycle(int day, int start, int periodEnd, int end) {
    Cycle c = calc.getCycleForDay(day(day));
    assertEquals(day(start), c.startDay);
    assertEquals(day(periodEnd), c.periodEndDay);
    assertEquals(day(end), c.endDay);
  }

  private Date ovulation(int day) {
    return calc.getCycleForDay(day(day)).ovulationDay;
  }

  /** Two 28-day cycles with 5-day periods; the open one started 12 days ago. */
  public static void twoCycles() {
    log("Flow", "Medium", -40, -36);
    log("Flow", "Heavy", -12, -8);
    MCOvulationCalculator.getInstance().refreshCalculations();
  }

  @Test
  public void cyclesStartAfterAGapAndTheirPeriodEndsWhenFlowStops() {
    log("Flow", "Medium", -60, -57);
    log("Flow", "Light", -55, -55);     // 2 days on: the period goes on
    log("Flow", "Spotting", -54, -54);  // left out: it would stretch the period
    log("Flow", "Heavy", -43, -43);     // 12 days on: no new cycle
    log("Flow", "Medium", -27, -26);    // 16 days on: a new cycle
    log("Flow", "Light", -23, -23);     // 3 days on: the period has ended
    log("Flow", "Heavy", -2, -1);
    log("Flow", "Heavy", 1, 1);         // tomorrow: left out
    calc.refreshCalculations();

    assertCycle(-60, -60, -55, -28);
    assertSame(calc.getCycleForDay(day(-60)), calc.getCycleForDay(day(-43)));
    assertCycle(-27, -27, -26, -3);
    // the open last cycle ends after the average cycle: (33 + 25) / 2 days
    assertEquals(29, PreferenceUtil.getAverageCycleLength());
    assertCycle(0, -2, -1, 26);
    assertNull(calc.getCycleForDay(day(-61)));
  }

  @Test
  public void averagesSkipMiscarriagesOverlongCyclesAndAPeriodNearToday() {
    log("Flow", "Medium", -200, -195);  // 95 days: too long to count; period 6
    log("Flow", "Medium", -105, -100);  // 27 days; period 6
    log("Flow", "Medium", -78, -77);    // 30 days with a miscarriage: neither counts
    log("Miscarriage", "true", -70, -70);
    log("Flow", "Medium", -48, -42);    // 46 days; period 7
    log("Flow", "Medium", -2, -1);      // the period may still run: not counted
    calc.refreshCalculations();

    assertEquals(36, PreferenceUtil.getAverageCycleLength());   // (27 + 46) / 2
    assertEquals(6, PreferenceUtil.getAveragePeriodLength());   // (6 + 6 + 7) / 3
  }

  @Test
  public void ovulationIsTheStoredLutealPhaseBeforeTheCycleEndElseFourteen() {
    PreferenceUtil.setLutealPhaseDuration(16);
    log("Flow", "Medium", -60, -57);    // 30 days: ends on -31
    log("Flow", "Medium", -30, -30);    // 16 days: ends on -15
    log("Flow", "Medium", -14, -12);
    calc.refreshCalculations();

    assertEquals(16, PreferenceUtil.getLutealPhaseDuration());
    assertEquals(day(-47), ovulation(-60));   // -31 - 16
    assertEquals(day(-29), ovulation(-30));   // -15 - 16 is outside: -15 - 14
  }

  @Test
  public void inTTCModeTheSelfSelectedDayThenAPositiveOPKThenABBTShiftDecide() {
    PreferenceUtil.setTTC(true);
    log("Flow", "Medium", -90, -87);
    log("Ovulation day", "false", -85, -85);
    log("Ovulation day", "true", -78, -78);
    log("OPK", "Positive", -82, -82);
    log("Flow", "Medium", -60, -57);
    log("OPK", null, -55, -55);         // a record without a key
    log("OPK", "Positive", -50, -50);
    log("BBT", "97.2", -60, -55);
    log("BBT", "97.8", -54, -52);
    log("Flow", "Medium", -30, -27);
    log("BBT", "97.1", -28, -23);
    log("BBT", "0", -22, -22);          // an unset reading
    log("BBT", "97.6", -21, -20);
    log("Flow", "Medium", -2, -1);
    calc.refreshCalculations();

    assertEquals(day(-78), ovulation(-90));   // self-selected
    assertEquals(day(-49), ovulation(-60));   // positive OPK + 1
    assertEquals(day(-23), ovulation(-30));   // the last day before the rise
  }

  @Test
  public void fertileWindowAndPredictionsRunIntoGeneratedCycles() {
    twoCycles();   // ovulation on +1; then cycles from +16, +44, +72, +100

    assertEquals(day(16), calc.getNextPeriodDate());
    assertEquals(day(1), calc.getNextOvulationDate());
    assertEquals(day(24), calc.getNextStartOfFertileWindow());   // +1 is under 5 days off
    assertEquals(day(29), calc.getNextEndOfFertileWindow());
    assertEquals(FERTILITY.FERTILE_DAY_1, calc.getFertilityForDay(day(-4)));
    assertEquals(FERTILITY.FERTILE_DAY_5, calc.getFertilityForDay(day(28)));
    assertEquals(FERTILITY.OVULATION_DAY, calc.getFertilityForDay(day(29)));
    assertEquals(FERTILITY.NONE, calc.getFertilityForDay(day(30)));
    assertTrue(calc.isPredictedPeriodDate(day(20)));
    assertFalse(calc.isPredictedPeriodDate(day(21)));
    assertFalse(calc.isPredictedPeriodDate(day(-10)));
    assertCycle(100, 100, 104, 127);
    assertEquals(day(113), ovulation(100));
  }

  @Test
  public void aRefreshStoresTheLastCycleAndTellsItsListeners() {
    final List<String> heard = new ArrayList<String>();
    MCOvulationCalculator.MCOvulationCalculatorBroadcastReceiver receiver =
        new MCOvulationCalculator.MCOvulationCalculatorBroadcastReceiver() {
          @Override
          public void onMCOvulationCalculation() {
            heard.add("broadcast");
          }
        };
    MCOvulationCalculator.registerMCOvulationCalculatorBroadcastReceiver(receiver);
    calc.refreshCalculations();   // no flow: nothing to tell
    idle();
    assertTrue(heard.isEmpty());

    log("Flow", "Medium", -40, -36);
    log("Flow", "Heavy", -12, -8);
    calc.registerCalculationObserver(new MCOvulationCalculator.MCOvulationCalculationListener() {
      @Override
      public void calculationsDidFinish() {
        heard.add("observer");
      }
    });
    calc.refreshCalculationsInBackground(new MCOvulationCalculator.MCOvulationCalculationListener() {
      @Override
      public void calculationsDidFinish() {
        heard.add("listener");
      }
    });
    idle();
    MCOvulationCalculator.unregisterMCOvulationCalculatorBroadcastReceiver(receiver);

    assertEquals("[broadcast, listener, observer]", heard.toString());
    assertEquals(day(-12), PreferenceUtil.getLastPeriodFirstDateInLocal());
    assertEquals(day(-8), PreferenceUtil.getLastPeriodEndDateInLocal());
    assertEquals(day(1), PreferenceUtil.getLastCycleOvulationDateInLocal());
  }

  @Test
  public void eachSwitchedOnReminderIsScheduledDaysBeforeItsEventAtNine() {
    MCNotificationUtil.setPeriodNotificationRequired(true);
    MCNotificationUtil.setOvulationNotificationRequired(true);
    MCNotificationUtil.setFertileWindowNotificationRequired(false);
    MCNotificationUtil.setPeriodNotificationDays(2);
    twoCycles();

    assertAlarm(101, 14);   // period on +16, 2 days before
    assertAlarm(102, 26);   // ovulation on +1, 3 days before is past: a cycle later
    assertNull(alarm(103));
  }

  /** The alarm whose PendingIntent has the request code (the reminder's id). */
  public static ScheduledAlarm alarm(int requestCode) {
    AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
      if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
        return alarm;
      }
    }
    return null;
  }

  /** A reminder alarm at 9:00 on the day, repeating every 28 days. */
  public static void assertAlarm(int id, int day) {
    ScheduledAlarm alarm = alarm(id);
    Calendar at = MTDateUtil.getLocalMidnight(day(day));
    at.set(Calendar.HOUR_OF_DAY, 9);
    assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
    assertEquals(28 * 86400000L, alarm.interval);
    assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getIntExtra(MTNotificationUtil.EXTRA_NOTIFICATION_ID, 0));
  }
}
