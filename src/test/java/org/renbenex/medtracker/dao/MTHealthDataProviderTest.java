/*
 * Drives MTClientDAO and MTSyncDAO through the content provider: saves a record, checks that a
 * record with no field gets no client id, updates the first record and queries it back by its
 * stored UTC day and field. It then stores a server query time twice for the same days and fields,
 * expects the second to replace the first in a single row, and finally wipes everything with
 * MTDataWiper and counts zero rows at both URIs.
 */
package org.renbenex.medtracker.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.renbenex.auth.manager.MTDataWiper;
import org.renbenex.mc.MCTestCase;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;

/** The provider declared in the manifest answers the content URIs of MTClientDAO and MTSyncDAO. */
public class MTHealthDataProviderTest extends MCTestCase {

  @Test
  public void providerInsertsQueriesUpdatesAndDeletes() {
    Date day = MTDateUtil.getTodayMidnightInLocal().getTime();
    MTHealthData flow = new MTHealthData(day, "Flow", "Heavy");
    MTClientDAO.save(flow);
    // The id given on this first save lets the later save of the same object update its row, which
    // is why the query finds one row, not two.
    assertTrue(flow.getClientId().startsWith("local_"));
    MTHealthData noField = new MTHealthData(day, null, "Heavy");
    MTClientDAO.save(noField);   // the store refuses it
    assertNull(noField.getClientId());
    flow.setValue("Light");
    MTClientDAO.save(flow);

    Date stored = new Date(flow.getDateUTC());
    // Both range ends are the stored UTC day, not the local midnight.
    List<MTHealthData> rows = MTClientDAO.query(stored, stored, null, Collections.singletonList("Flow"));
    assertEquals(1, rows.size());
    assertEquals("Light", rows.get(0).getValue());
    assertEquals(flow.getClientId(), rows.get(0).getClientId());

    MTSyncDAO sync = new MTSyncDAO();
    List<String> fields = Arrays.asList("Flow", "BBT");
    sync.setLastServerQueryTime(MTApp.getContext(), day, day, fields, new Date(5000));
    sync.setLastServerQueryTime(MTApp.getContext(), day, day, fields, new Date(7000));
    assertEquals(7000, sync.getLastServerQueryTime(MTApp.getContext(), day, day, fields).getTime());
    // The same days and fields keep one row; the second call overwrote the first.
    assertEquals(1, count(MTSyncDAO.getSyncUri()));

    new MTDataWiper().wipeData();
    assertEquals(0, count(MTClientDAO.getHealthDataUri()));
    assertEquals(0, count(MTSyncDAO.getSyncUri()));
  }

  private static int count(Uri uri) {
    // With no projection, selection or order, the query returns every row at the URI.
    Cursor cursor = MTApp.getContext().getContentResolver().query(uri, null, null, null, null);
    int count = cursor.getCount();
    cursor.close();
    return count;
  }
}
