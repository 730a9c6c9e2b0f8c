/*
 * Runs the older setup path: TTCSetupActivity records the answer, finishes and starts
 * PeriodSetupActivity. The first test picks a last period, is refused while the period is longer
 * than the cycle, then saves and checks the seeded Flow days, averages and the next period before
 * Home opens. The second takes No and Skip and checks that Home opens with no Flow seeded.
 */
package org.renbenex.mc.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.HomeActivity;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older setup screens, TTCSetupActivity then PeriodSetupActivity. */
public class OldSetupTest extends MCTestCase {

  /**
   * Local midnight today shifted by offset days, used both to pick dates and to measure stored
   * ones.
   */
  public static Date day(int offset) {
    return MTDateUtil.addDates(MTDateUtil.getTodayMidnightInLocal().getTime(), offset);
  }

  /** Picks the date in the date dialog the last click opened. */
  public static void pickDate(Date date) {
    Calendar c = MTDateUtil.dateToCalendar(date);
    DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // The dialog is the latest one shown, so the click that opens it must come right before this
    // call.
    dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    // Confirming with the positive button applies the date; idle() lets the screen handle it.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  /**
   * The answer click must finish the TTC screen, and the activity it started is returned; the cast
   * fails if it is not PeriodSetupActivity.
   */
  private static PeriodSetupActivity answerTTC(int button) throws Exception {
    TTCSetupActivity ttc = launch(TTCSetupActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TTCSetupActivity.class));
    ttc.findViewById(button).performClick();
    assertTrue(ttc.isFinishing());
    return (PeriodSetupActivity) launchNextStarted();
  }

  private static void type(PeriodSetupActivity setup, int id, String text) {
    EditText field = (EditText) setup.findViewById(id);
    // The field must be shown, so text is typed only where a user could type it.
    assertTrue(field.isShown());
    field.setText(text);
  }

  @Test
  public void ttcThenPeriodSetupSeedsThePeriodAndOpensHome() throws Exception {
    PeriodSetupActivity setup = answerTTC(R.id.btn_yes);
    assertTrue(PreferenceUtil.isTTC());
    setup.findViewById(R.id.btn_period_day).performClick();
    pickDate(day(-10));

    // 31 days against a 30-day cycle, so Done must be refused with a toast.
    type(setup, R.id.et_period_days, "31");
    type(setup, R.id.et_cycle_days, "30");
    setup.findViewById(R.id.btn_done).performClick();
    idle();
    assertEquals("Number of days in a period should be lesser than number of days in a cycle",
        ShadowToast.getTextOfLatestToast());
    assertFalse(setup.isFinishing());
    assertFalse(PreferenceUtil.isSetupDone());

    type(setup, R.id.et_period_days, "5");
    setup.findViewById(R.id.btn_done).performClick();
    // At most 20 idle rounds, stopping once the screen finishes.
    for (int i = 0; i < 20 && !setup.isFinishing(); i++) {
      idle(); // the saving task may still be running on a busy machine
    }
    List<Long> flow = new ArrayList<Long>();
    for (MTHealthData hd : DBQuery.queryAll("Flow")) {
      assertEquals("Heavy", hd.getValue());
      // Days from today, rounded so an hour's shift still gives a whole day.
      flow.add(Math.round((hd.getDate().getTime() - day(0).getTime()) / 864e5));
    }
    // Five days from the picked start at -10, matching the period length of 5.
    assertEquals("[-10, -9, -8, -7, -6]", flow.toString());
    assertEquals(5, PreferenceUtil.getAveragePeriodLength());
    // -10 plus the 30-day cycle gives +20.
    assertEquals(day(20), MCOvulationCalculator.getInstance().getNextPeriodDate());
    assertTrue(PreferenceUtil.isSetupDone());
    assertTrue(setup.isFinishing());
    assertEquals(HomeActivity.class, launchNextStarted().getClass());
  }

  @Test
  public void skipOpensHomeWithoutSeedingAPeriod() throws Exception {
    PeriodSetupActivity setup = answerTTC(R.id.btn_no);
    assertFalse(PreferenceUtil.isTTC());
    // After No the screen offers Skip.
    assertTrue(setup.findViewById(R.id.btn_skip).isShown());
    setup.findViewById(R.id.btn_skip).performClick();
    idle();
    assertTrue(PreferenceUtil.getSkipSetup());
    assertTrue(DBQuery.queryAll("Flow").isEmpty());
    assertTrue(setup.isFinishing());
    assertEquals(HomeActivity.class, launchNextStarted().getClass());
  }
}
