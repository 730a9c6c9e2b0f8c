package org.renbenex.mc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.renbenex.mc.MCTestCase;
import org.renbenex.medtracker.util.MTDateUtil;

/** The day rules of MTDateUtil as Cycle uses them, over a daylight-saving change. */
public class CycleTest extends MCTestCase {

  private final TimeZone zone = TimeZone.getDefault();

  @After
  public void restoreZone() {
    TimeZone.setDefault(zone);
  }

  private static Date at(int month, int day, int hour, int minute) {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(2023, month, day, hour, minute);
    return c.getTime();
  }

  @Test
  public void daysCountByLocalCalendarDay() {
    TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    Cycle cycle = new Cycle();
    cycle.startDay = at(Calendar.MARCH, 10, 0, 0);
    cycle.periodEndDay = at(Calendar.MARCH, 14, 0, 0);
    cycle.endDay = at(Calendar.APRIL, 6, 0, 0);

    // 27 days less the hour lost on March 12, counted in either order.
    assertEquals(28, cycle.getCycleLength());
    assertEquals(5, cycle.getPeriodDuration());
    assertEquals(28, cycle.getCycleDay(at(Calendar.APRIL, 6, 23, 30)));
    assertEquals(1, cycle.getCycleDay(at(Calendar.MARCH, 10, 23, 59)));
    // A late hour belongs to its own local day.
    assertTrue(cycle.isDateWithinCycle(at(Calendar.APRIL, 6, 23, 30)));
    assertFalse(cycle.isDateWithinCycle(at(Calendar.APRIL, 7, 0, 0)));
    assertTrue(cycle.isDateWithinPeriodDuration(at(Calendar.MARCH, 14, 21, 0)));
    assertFalse(cycle.isDateWithinPeriodDuration(at(Calendar.MARCH, 9, 23, 59)));

    // Callers test for null, and move the Calendar they get.
    assertNull(MTDateUtil.getLocalMidnight((Date) null));
    Calendar today = MTDateUtil.getTodayMidnightInLocal();
    assertNotSame(today, MTDateUtil.getLocalMidnight(today));
  }
}
