/*
 * Opens the older period setup fragment on Home through MTNavigation and checks its default
 * lengths of 4 and 28. It then picks a last-period date, types new lengths and taps Done. It
 * checks that the values reach PreferenceUtil and that Home moves on to the period screen.
 */
package org.renbenex.mc.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.HomeActivity;
import org.renbenex.mc.activity.setup.OldSetupTest;
import org.renbenex.mc.fragment.PeriodFragment;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.robolectric.RuntimeEnvironment;

/** The older period setup step, shown by the app's fragment navigation. */
public class MCPeriodSetupFragmentTest extends MCTestCase {

  @Test
  public void storesTheLengthsAndTheLastPeriodDate() throws Exception {
    PreferenceUtil.setSetupDone(true);
    // Setup must be marked done first, so that Home opens instead of the setup flow.
    HomeActivity home = launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    MCPeriodSetupFragment step = new MCPeriodSetupFragment();
    MTNavigation.navigateToFragment(home, step, step.getTitle(), false);
    idle();
    EditText period = (EditText) home.findViewById(R.id.et_period_days);
    EditText cycle = (EditText) home.findViewById(R.id.et_cycle_days);
    // Shown before anything has been stored.
    assertEquals("4", period.getText().toString());
    assertEquals("28", cycle.getText().toString());

    // Tapping the date label opens the date dialog that pickDate answers.
    home.findViewById(R.id.tv_last_cycle_first_day).performClick();
    idle();
    OldSetupTest.pickDate(OldSetupTest.day(-3));
    // The label formats the picked day as, for example, "March 05, 2024".
    assertEquals(MTDateUtil.formatDate(OldSetupTest.day(-3), "MMMM dd, yyyy"),
        ((TextView) home.findViewById(R.id.tv_last_cycle_first_day)).getText().toString());
    period.setText("6");
    cycle.setText("32");
    // digits pasted past the range of a long roll back
    assertEquals("6", keyIn(period, "99999999999999999999"));
    assertEquals("32", keyIn(cycle, "99999999999999999999"));
    // Done is the step that writes the fields; nothing is stored while typing.
    home.findViewById(R.id.btn_done).performClick();
    idle();

    assertEquals(6, PreferenceUtil.getAveragePeriodLength());
    // The typed cycle length is read back as the calculated average.
    assertEquals(32, PreferenceUtil.getAverageCycleLengthFromCalculations());
    assertEquals(OldSetupTest.day(-3), PreferenceUtil.getLastPeriodFirstDateInLocal());
    // Done replaces the step with the period screen.
    assertTrue(home.currentFragment instanceof PeriodFragment);
  }
}
