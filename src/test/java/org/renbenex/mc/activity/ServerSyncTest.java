/*
 * Syncs health data between the local database and the server that startServer runs, with an
 * account signed in through MTAccountManager. One test pulls recent records and recalculates
 * cycles on a signed-in start. Another sends a save and a deletion from the day details screen. A
 * third keeps records dirty while signed out and sends them on the next start. The last reads a
 * query without dates page by page and shows that a save with no server stays dirty. The helpers
 * poll with idleUntil, because services work on their own threads.
 */
package org.renbenex.mc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTDataWiper;
import org.renbenex.hapi.hd.MHHealthData;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.R;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.service.MCHapiQueryService;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTClientDAO;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHapiTracker;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.hd.MTQuery;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sync of the health data with the stand-in server. */
public class ServerSyncTest extends MCTestCase {

  private static Date day(int fromToday) {
    return MTDateUtil.addDates(MTDateUtil.getTodayMidnightInLocal().getTime(), fromToday);
  }

  /** Idles until the app's background work has brought the condition about (services run on their own threads). */
  private static void idleUntil(BooleanSupplier done) {
    // Runs at most 50 rounds, then one more idle after the condition holds so that follow-up
    // posted work finishes. It does not fail on a timeout; the later assertions do.
    for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
      idle();
    }
    idle();
  }

  private static void signIn() {
    // login returns 0 on success.
    assertEquals(0, MTAccountManager.getInstance().login("sync@example.com", "secret"));
  }

  /** What another install of the signed-in user reads from the server (deleted records too). */
  private static List<MHHealthData> onServer(String field) {
    // Null start and end dates leave the range unbounded, and 100 is the page size.
    return MTQuery.queryForAllPages(null, null, 0, Collections.singletonList(field), 100);
  }

  private static void start() {
    PreferenceUtil.setSetupDone(true);
    // With setup done, starting the splash begins the signed-in sync.
    launch(MCSplashActivity.class, new Intent(Intent.ACTION_MAIN));
  }

  @Test
  public void signedInStartPullsRecentCycleDataAndRecalculates() throws Exception {
    startServer();
    signIn();
    List<MTHealthData> other = new ArrayList<MTHealthData>();
    // Four days of Heavy flow, day(-20) to day(-17).
    for (int i = 0; i < 4; i++) {
      other.add(new MTHealthData(day(-20 + i), "Flow", "Heavy"));
    }
    other.add(new MTHealthData(day(-6), "BBT", "98.1"));
    other.add(new MTHealthData(day(-5), "Mood", "Happy"));
    // A record 800 days back, which is outside what the start pulls, so only four Flow records
    // arrive.
    other.add(new MTHealthData(day(-800), "Flow", "Heavy"));
    // These are saved while signed in, so they are uploaded.
    MTBatch.save(other); // from another install of the same user
    // The local data is wiped while the server keeps its copies.
    new MTDataWiper().wipeData(); // this install holds nothing yet
    assertTrue(DBQuery.queryAll("Flow").isEmpty());

    start();
    // A cycle for day(-18) only exists once the pulled flow has reached the calculator.
    idleUntil(() -> MCOvulationCalculator.getInstance().getCycleForDay(day(-18)) != null);

    List<MTHealthData> flow = DBQuery.queryAll("Flow");
    assertEquals(4, flow.size());
    assertEquals(day(-20), flow.get(0).getDate());
    // The pulled record keeps the server's id instead of being given a new one.
    assertEquals(other.get(0).getRenbenexId(), flow.get(0).getRenbenexId());
    // BBT from day(-6) is pulled, but Mood from day(-5) is not.
    assertEquals(1, DBQuery.queryAll("BBT").size());
    assertTrue(DBQuery.queryAll("Mood").isEmpty());
    // Pulled records are not marked dirty.
    assertTrue(MTClientDAO.getDirtyData(100).isEmpty());
    assertEquals(day(-20), MCOvulationCalculator.getInstance().getCycleForDay(day(-18)).startDay);
  }

  /** Picks the day's flow in its dialog and idles until the save has gone through (nothing left dirty). */
  private static void chooseFlow(DayDataDetailsActivity details, String choice) {
    // Opens the flow dialog and clicks the chosen item by its position in the list.
    details.findViewById(R.id.ll_flow).performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
    shadowOf(dialog).clickOnItem(items.indexOf(choice));
    // For "None" the wait is for the day's flow to disappear, and for any other choice for it to
    // appear. In both cases nothing may be left dirty.
    idleUntil(() -> DBQuery.queryAll("Flow", day(0)).isEmpty() == choice.equals("None")
        && MTClientDAO.getDirtyData(100).isEmpty());
  }

  @Test
  public void signedInSaveAndDeleteReachTheServer() throws Exception {
    startServer();
    signIn();
    DayDataDetailsActivity details = launch(DayDataDetailsActivity.class,
        new Intent().putExtra("date", day(0).getTime()));

    chooseFlow(details, "Heavy");
    MTHealthData saved = DBQuery.queryAll("Flow", day(0)).get(0);
    assertNotNull(saved.getRenbenexId());
    assertTrue(MTClientDAO.getDirtyData(100).isEmpty());
    List<MHHealthData> server = onServer("Flow");
    assertEquals(1, server.size());
    assertEquals(saved.getRenbenexId(), server.get(0).getRenbenexId());
    assertEquals("Heavy", server.get(0).getValue());
    assertFalse(server.get(0).isDeleted());

    // Choosing None removes the record locally, while the server keeps a single copy marked
    // deleted.
    chooseFlow(details, "None");
    assertTrue(DBQuery.queryAll("Flow", day(0)).isEmpty());
    assertTrue(MTClientDAO.getDirtyData(100).isEmpty());
    server = onServer("Flow");
    assertEquals(1, server.size());
    assertTrue(server.get(0).isDeleted());
  }

  @Test
  public void signedOutNothingIsSentAndDirtyRecordsWaitForTheNextStart() throws Exception {
    startServer();
    signIn();
    MTHealthData removed = new MTHealthData(day(-2), "Mood", "Sad");
    removed.save();
    // With no current user, new saves are not sent.
    MTAccountManager.getInstance().getUserManager().resetCurrentUser(); // signed out: no user on this install

    MTHealthData added = new MTHealthData(day(-1), "Mood", "Happy");
    // Both the new record and the deletion of the uploaded one are left dirty, which gives the
    // count of 2.
    added.save();
    removed.setDeleted(true);
    removed.save();
    assertEquals(2, MTClientDAO.getDirtyData(100).size());
    assertNull(added.getRenbenexId());

    // Signing in again does not send anything by itself: the server still holds one record that is
    // not deleted.
    signIn();
    List<MHHealthData> server = onServer("Mood");
    assertEquals(1, server.size());
    assertFalse(server.get(0).isDeleted());

    // The next start sends both dirty records.
    start();
    idleUntil(() -> MTClientDAO.getDirtyData(100).isEmpty());

    assertTrue(MTClientDAO.getDirtyData(100).isEmpty());
    server = onServer("Mood");
    assertEquals(2, server.size());
    // The server now lists the removed record as deleted under its old id, and the added one with
    // the id it was given.
    assertTrue(server.get(0).isDeleted());
    assertEquals(removed.getRenbenexId(), server.get(0).getRenbenexId());
    assertEquals(DBQuery.queryAll("Mood").get(0).getRenbenexId(), server.get(1).getRenbenexId());
    assertEquals("Happy", server.get(1).getValue());
  }

  @Test
  public void queryWithoutDatesReadsEveryPageAndAnUnreachableServerKeepsDataDirty() throws Exception {
    startServer();
    signIn();
    // Three records far apart, one of them 400 days ahead, so no date window would cover them all.
    MTBatch.save(new ArrayList<MTHealthData>(Arrays.asList(new MTHealthData(day(-4000), "Flow", "Light"),
        new MTHealthData(day(-3000), "Flow", "Light"), new MTHealthData(day(400), "Flow", "Light"))));
    new MTDataWiper().wipeData();
    // With 2 results per page, the three records need two pages, so all three arriving shows that
    // every page was read.
    MTPreferenceUtil.setIntForKey(2, "max_query_results_per_page");

    final List<MTHealthData> received = new ArrayList<MTHealthData>();
    // Null dates mean no range, and the callback collects whatever the query hands back.
    new MTHapiTracker(RuntimeEnvironment.getApplication()).query(null, null, Collections.singletonList("Flow"),
        new Intent(RuntimeEnvironment.getApplication(), MCHapiQueryService.class), (start, end, data) -> received.addAll(data));
    idleUntil(() -> !received.isEmpty());
    assertEquals(3, received.size());
    assertEquals(3, DBQuery.queryAll("Flow").size());

    // The server is stopped and cleared, so the next save cannot be uploaded and stays dirty
    // without an id.
    server.stop();
    server = null;
    MTHealthData offline = new MTHealthData(day(0), "Flow", "Medium");
    offline.save();
    assertNull(offline.getRenbenexId());
    assertEquals(1, MTClientDAO.getDirtyData(100).size());
  }
}
