/*
 * Writes health records through MTBatch.save and MTHealthData.save, then reads them back with
 * DBQuery.queryAll by one day, by a day range with open or closed ends, and by field alone, and
 * through MCDAO's miscarriage and BBT lookups. The second test stores two records of one field and
 * day, the older one last, and checks that MCDataUtil keeps the newer one rather than the last
 * stored. Each test runs with the default zone set to Los Angeles and restores the old zone after.
 */
package org.renbenex.medtracker.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.model.MCDAO;
import org.renbenex.mc.util.MCDataUtil;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;

/** The local store: what MTBatch and MTHealthData save, DBQuery reads back. */
public class DBQueryTest extends MCTestCase {

  private final TimeZone zone = TimeZone.getDefault();

  /** Stored days are UTC midnights: a zone behind UTC shows a missed conversion. */
  @Before
  public void setZone() {
    TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
  }

  @After
  public void restoreZone() {
    TimeZone.setDefault(zone);
  }

  /**
   * Counts whole days from today's local midnight, so day(-3) and day(-2) are consecutive local
   * midnights.
   */
  private static Date day(int offset) {
    return MTDateUtil.addDates(MTDateUtil.getTodayMidnightInLocal().getTime(), offset);
  }

  private static List<String> values(List<MTHealthData> list) {
    List<String> values = new ArrayList<String>();
    for (MTHealthData hd : list) {
      values.add(hd.getValue());
    }
    return values;
  }

  @Test
  public void savedRecordsAreReadBackByDayAndRangeUntilDeleted() throws Exception {
    Date d1 = day(-3);
    Date d2 = day(-2);
    MTBatch.save(new ArrayList<MTHealthData>(Arrays.asList(new MTHealthData(d1, "Flow", "Heavy"),
        new MTHealthData(d2, "Flow", "Light"), new MTHealthData(d2, "BBT", "98.2"))));
    new MTHealthData(day(-1), "Miscarriage", "true").save();

    // Twenty hours after d1's midnight is still on d1, even on a 23- or 25-hour day, so the
    // one-day query matches the local day, not the exact instant.
    assertEquals(Arrays.asList("Heavy"), values(DBQuery.queryAll("Flow", new Date(d1.getTime() + 20 * 3600000L))));
    // A null field returns every field on the day: d2 holds the Light flow and the BBT record.
    assertEquals(2, DBQuery.queryAll(null, d2).size());
    // Both end days are included and the results come in day order.
    assertEquals(Arrays.asList("Heavy", "Light"), values(DBQuery.queryAll("Flow", d1, d2)));
    assertEquals(Arrays.asList("Heavy", "Light"), values(DBQuery.queryAll("Flow")));
    // The only record from day(-1) on is the miscarriage, which is not a Flow record.
    assertTrue(DBQuery.queryAll("Flow", day(-1), day(0)).isEmpty());
    // MCDAO asks with an open end while the last cycle has no end day.
    assertTrue(MCDAO.getInstance().hasMiscarriage(d1, null));
    // With d2 as the end, the miscarriage on day(-1) falls outside d1 to d2.
    assertFalse(MCDAO.getInstance().hasMiscarriage(d1, d2));
    assertEquals(98.2, MCDAO.getInstance().getMaxBBT(d2, null), 0.001);

    MTHealthData heavy = DBQuery.queryAll("Flow", d1).get(0);
    // The date read back equals the local midnight that was saved.
    assertEquals(d1, heavy.getDate());
    heavy.deleteInBackground();
    // The save runs on AsyncTask's serial executor: work queued after it sees it done.
    FutureTask<Void> queuedAfter = new FutureTask<Void>(() -> { }, null);
    AsyncTask.SERIAL_EXECUTOR.execute(queuedAfter);
    // Waits up to 10 seconds for the empty task; a timeout throws and fails the test.
    queuedAfter.get(10, TimeUnit.SECONDS);
    assertTrue(DBQuery.queryAll("Flow", d1).isEmpty());
    // A null start leaves the range open at the front; only Light is left after the delete.
    assertEquals(Arrays.asList("Light"), values(DBQuery.queryAll("Flow", null, d2)));
  }

  @Test
  public void latestRecordPerFieldWins() {
    Date d = day(-5);
    MTHealthData heavy = new MTHealthData(d, "Flow", "Heavy");
    MTHealthData light = new MTHealthData(d, "Flow", "Light");
    // Makes light older than heavy, though both were created at the same moment.
    light.setUpdatedAtWithoutFlags(light.getUpdatedAt() - 3600);
    // The older record is stored after the newer one, as a server refresh does.
    MTBatch.save(new ArrayList<MTHealthData>(Arrays.asList(heavy, light)));
    assertEquals("Heavy", MCDataUtil.getHealthDataMapWithLatestData(DBQuery.queryAll(null, d)).get("Flow").getValue());

    // A record saved later carries the newest update time, so it wins over both earlier ones.
    new MTHealthData(d, "Flow", "Spotting").save();
    assertEquals("Spotting",
        MCDataUtil.getHealthDataMapWithLatestData(DBQuery.queryAll(null, d)).get("Flow").getValue());
  }
}
