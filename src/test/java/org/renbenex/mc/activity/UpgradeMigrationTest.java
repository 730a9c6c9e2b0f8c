/*
 * Seeds data the way the old version stored it, days through MyCyclesDAOOld and preferences in
 * mh_preferences, then starts the splash and checks that one start moves all of it into the
 * current health-data store and preferences. A second start after further old-style writes must
 * leave the migrated values unchanged. The default time zone is set to Tokyo for the test and
 * restored by restoreZone. values() renders each record as "days from today:value", so a whole
 * field can be compared as one string.
 */
package org.renbenex.mc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.activity.notification.MCNotificationUtil;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.model.DBHelperOld;
import org.renbenex.mc.model.KeyValueDayDataOld;
import org.renbenex.mc.model.MyCyclesDAOOld;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.RuntimeEnvironment;

/** An install of the old version (my_cycles.sqlite, mh_preferences) started from the launcher. */
public class UpgradeMigrationTest extends MCTestCase {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Captured at construction so restoreZone can put back the default that the test replaces.
   */
  private final TimeZone zone = TimeZone.getDefault();

  @After
  public void restoreZone() {
    TimeZone.setDefault(zone);
  }

  /**
   * Read at call time, so offsets computed after setDefault are Tokyo midnights.
   */
  private static Date day(int offset) {
    return MTDateUtil.addDates(MTDateUtil.getTodayMidnightInLocal().getTime(), offset);
  }

  /** Writes one day as the old version did. */
  private KeyValueDayDataOld oldDay(int offset, String flow) {
    KeyValueDayDataOld kv = new KeyValueDayDataOld(MTDateUtil.dateToCalendar(day(offset)));
    kv.flow = flow;
    return kv;
  }

  private void save(KeyValueDayDataOld kv) {
    MyCyclesDAOOld.getInstance(app).saveOrUpdateKeyValueDayData(kv);
  }

  private void startApp() throws Exception {
    // Closes the old database that the saves went through before the app is started.
    DBHelperOld.getInstance(app).close();
    MCSplashActivity splash = launch(MCSplashActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
    // At most 20 idle rounds, stopping as soon as the splash finishes.
    for (int i = 0; i < 20 && !splash.isFinishing(); i++) {
      idle(); // the splash's start-up task may still be running on a busy machine
    }
    // Fails unless the splash's next started activity is HomeActivity.
    assertEquals(HomeActivity.class, launchNextStarted().getClass());
  }

  private static List<String> values(String field) {
    List<String> found = new ArrayList<String>();
    for (MTHealthData hd : DBQuery.queryAll(field)) {
      // 864e5 ms is one day; rounding turns a record at midnight 42 days ago into "-42:Heavy".
      found.add(Math.round((hd.getDate().getTime() - day(0).getTime()) / 864e5) + ":" + hd.getValue());
    }
    return found;
  }

  @Test
  public void oldDatabaseAndPreferencesMoveOnceAtTheNextStart() throws Exception {
    // east of UTC the old version's local midnights fall on the day before in UTC
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    // Runs for d = -42 and d = -12, three flow days each, giving two starts 30 days apart.
    for (int d = -42; d <= -12; d += 30) {
      save(oldDay(d, "Heavy"));
      // Stored in lower case; the Flow assertion expects it as "Medium" after migration.
      save(oldDay(d + 1, "medium"));
      save(oldDay(d + 2, "Light"));
    }
    // Day -26 carries every other field; its flow "None" adds no Flow record, so six remain.
    KeyValueDayDataOld fertile = oldDay(-26, "None");
    fertile.mood = "Happy";
    fertile.bbt = 97.7;
    fertile.cervicalMucous = "Egg white";
    fertile.cervixPosition = "High";
    fertile.cervixTexture = "Soft";
    fertile.cervixOpening = "Open";
    fertile.ovulationDay = true;
    fertile.notes = "felt fine";
    fertile.symptoms.setProperty("Cramps", "true");
    // A symptom stored as "false" must not migrate; Acne is expected empty.
    fertile.symptoms.setProperty("Acne", "false");
    fertile.treatments.setProperty("BCP", "true");
    fertile.events.setProperty("Intercourse", "true");
    fertile.events.setProperty("OPK", "Positive");
    save(fertile);

    PreferenceUtil.setSetupDone(true);
    PreferenceUtil.incrementUsageCount();
    PreferenceUtil.incrementUsageCount();
    PreferenceUtil.markFirstRunTracked(true);
    PreferenceUtil.setCalendarIconProperty(0, "Headache");
    MTPreferenceUtil.setBooleanForKey(false, "notification_period_required", "mh_preferences");
    MTPreferenceUtil.setBooleanForKey(true, "notification_ovulation_required", "mh_preferences");
    // Written straight into mh_preferences with putInt.
    app.getSharedPreferences("mh_preferences", 0).edit().putInt("notification_period_days", 5).commit();
    PreferenceUtil.setTemperatureUnits("Celsius");
    startServer();

    startApp();
    assertEquals("[-42:Heavy, -41:Medium, -40:Light, -12:Heavy, -11:Medium, -10:Light]", values("Flow").toString());
    assertEquals("[-26:Happy]", values("Mood").toString());
    assertEquals("[-26:97.7]", values("BBT").toString());
    assertEquals("[-26:Egg white]", values("Cervical mucous").toString());
    assertEquals("[-26:High]", values("Cervix position").toString());
    assertEquals("[-26:Soft]", values("Cervix texture").toString());
    assertEquals("[-26:Open]", values("Cervix opening").toString());
    assertEquals("[-26:true]", values("Ovulation day").toString());
    assertEquals("[-26:felt fine]", values("PeriodNotes").toString());
    assertEquals("[-26:true]", values("Cramps").toString());
    assertEquals("[]", values("Acne").toString());
    assertEquals("[-26:true]", values("BCP").toString());
    assertEquals("[-26:true]", values("Intercourse").toString());
    assertEquals("[-26:Positive]", values("OPK").toString());
    // the calculations run on the migrated flow: two cycles of 30 days
    assertEquals(30, MCOvulationCalculator.getInstance().getAverageCycleLength());
    assertEquals(day(18), MCOvulationCalculator.getInstance().getNextPeriodDate());

    assertEquals(2 + 1, MTPreferenceUtil.getUsageCount()); // this start is counted too
    assertTrue(MTPreferenceUtil.isFirstRunTracked());
    assertEquals("Headache", MTPreferenceUtil.getStringForKey("calendar_icon_0", null));
    assertFalse(MCNotificationUtil.isPeriodNotificationRequired());
    assertTrue(MCNotificationUtil.isOvulationNotificationRequired());
    assertEquals(5, MCNotificationUtil.getPeriodNotificationDays());
    assertEquals("Celsius", MTPreferenceUtil.getBBTUnits());

    // a second start moves nothing again
    save(oldDay(-3, "Heavy"));
    app.getSharedPreferences("mh_preferences", 0).edit().putLong("usage_count", 50).commit();
    PreferenceUtil.setCalendarIconProperty(0, "Acne");
    MTPreferenceUtil.setBooleanForKey(true, "notification_period_required", "mh_preferences");
    PreferenceUtil.setTemperatureUnits("Fahrenheit");
    startApp();
    assertEquals(6, values("Flow").size());
    // The 50 written to mh_preferences is ignored: 3 from the first start plus this start gives 4.
    assertEquals(4, MTPreferenceUtil.getUsageCount());
    assertEquals("Headache", MTPreferenceUtil.getStringForKey("calendar_icon_0", null));
    assertFalse(MCNotificationUtil.isPeriodNotificationRequired());
    assertEquals("Celsius", MTPreferenceUtil.getBBTUnits());
  }
}
