/*
 * Writes values straight into the mh_preferences file and shows that the app's getters do not see
 * them until MCSplashActivity.migratePreferenceUtils() runs. Afterwards the listed keys are read
 * through MCNotificationUtil and MTPreferenceUtil and are gone from that file. Keys outside the
 * list stay in the file, and their getters keep returning defaults. The ttc flag set through
 * PreferenceUtil never shows under MTPreferenceUtil's ttc key, before or after the move.
 */
package org.renbenex.mc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.notification.MCNotificationUtil;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/** The two preference stores, and the splash's move of old settings into the new store. */
public class PreferenceMigrationTest extends MCTestCase {

  @Test
  public void storesAreApartUntilTheListedKeysMove() {
    SharedPreferences old = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
    old.edit().putInt("notification_period_days", 5).putString("notification_period_message", "Soon")
        .putString("notification_birth_control_pill_message", "Pill").putLong("usage_count", 7).commit();
    PreferenceUtil.setTTC(true);

    // 3 is the default, which shows the 5 in the file is not read yet.
    assertEquals(3, MCNotificationUtil.getPeriodNotificationDays());
    assertEquals(0, MTPreferenceUtil.getUsageCount());
    assertFalse(MTPreferenceUtil.getBooleanForKey("ttc", false));
    // A value set ahead of the move still reads 9 afterwards, because that key is absent from the
    // file and nothing overwrites it.
    MTPreferenceUtil.setIntForKey(9, "notification_ovulation_days");
    assertFalse(old.contains("notification_ovulation_days"));

    // The splash is built with new and only its migration method is called, with no lifecycle.
    new MCSplashActivity().migratePreferenceUtils();

    assertEquals(5, MCNotificationUtil.getPeriodNotificationDays());
    assertEquals("Soon", MCNotificationUtil.getPeriodNotificationMessage());
    assertEquals(9, MCNotificationUtil.getOvulationNotificationDays());
    assertFalse(old.contains("notification_period_days"));
    assertEquals(7, MTPreferenceUtil.getUsageCount());
    // Keys not in the list stay where they were.
    assertEquals(MTApp.getContext().getString(R.string.default_birth_control_pill_message),
        MCNotificationUtil.getBirthControlPillNotificationMessage());
    // The unlisted message stays in the file unchanged.
    assertEquals("Pill", old.getString("notification_birth_control_pill_message", null));
    assertTrue(PreferenceUtil.isTTC());
    assertFalse(MTPreferenceUtil.getBooleanForKey("ttc", false));
  }
}
