/*
 * Drives the day screen from start to finish, opened from Home's circle or from a calendar cell.
 * Values are changed through choice dialogs, the BBT dialog, the notes screen and the section
 * forms, and both the screen and the stored data are then checked. Each child screen is started
 * with launchNextStarted from the intent the app sent. The child's result reaches the day screen
 * only when done passes it back by hand, after idle has let saves and reloads finish. Stored
 * values are read with stored, which takes the latest non-deleted record of a field on a date.
 */
package org.renbenex.mc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.renbenex.mc.fragment.CalendarAnalysisTest.cell;
import static org.renbenex.mc.fragment.CalendarAnalysisTest.day;
import static org.renbenex.mc.fragment.CalendarAnalysisTest.fromDrawer;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.R;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.fragment.CalendarAnalysisTest;
import org.renbenex.mc.util.MCDataUtil;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.view.MTLoadingDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The day screen from Home's circle and from a calendar day, with its dialogs and forms. */
@Config(qualifiers = "w411dp-h731dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DayDataDetailsActivityTest extends MCTestCase {

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  static String stored(String field, Date date) {
    // Keeps the latest record per field among all records for the date; a deleted latest record
    // counts as no value, so null means nothing is stored.
    MTHealthData hd = MCDataUtil.getHealthDataMapWithLatestData(DBQuery.queryAll(field, date)).get(field);
    return hd == null || hd.isDeleted() ? null : hd.getValueAsStringKey();
  }

  /** Taps a view that opens a choice dialog and picks the choice by its name. */
  static void choose(View opener, String choice) {
    opener.performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Names are compared as whole text, so the choice must match the shown name exactly; every
    // matching item gets clicked.
    CharSequence[] items = shadowOf(dialog).getItems();
    for (int i = 0; i < items.length; i++) {
      if (choice.contentEquals(items[i])) {
        shadowOf(dialog).clickOnItem(i);
      }
    }
    // Lets the save and the screen's refresh finish before the caller checks them.
    idle();
  }

  /** The child has finished: its result goes back to the screen that started it. */
  static void done(Activity opener, Activity child) {
    assertTrue(child.isFinishing());
    // sent is the intent launchNextStarted last started, passed back as the request so the opener
    // can match the result to it.
    shadowOf(opener).receiveResult(sent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    idle();
  }

  /** A section form's entry row for the field's name. */
  static View row(Activity form, String name) {
    View row = find(form.findViewById(R.id.formContentView), name);
    // find lands on the TextView holding the name; climbing parents until one has a click listener
    // reaches the clickable entry row around it.
    while (!row.hasOnClickListeners()) {
      row = (View) row.getParent();
    }
    return row;
  }

  static Bitmap draw(View v) {
    // The view must already be laid out: a zero width or height makes createBitmap throw.
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    return b;
  }

  @Test
  public void homeCircleOpensTodayForFlowMoodNotesAndTheForms() throws Exception {
    HomeActivity home = CalendarAnalysisTest.home().get();
    // Drawn before any change so it can be compared once the flow is set.
    Bitmap circle = draw(home.findViewById(R.id.my_cycle_cirle));
    home.findViewById(R.id.my_cycle_inner_circle_data_container).performClick();
    Activity day = launchNextStarted();
    // TTC mode is not set in this test, and the BBT row is hidden.
    assertEquals(View.GONE, day.findViewById(R.id.ll_bbt).getVisibility());

    choose(day.findViewById(R.id.ll_flow), "Heavy");
    choose(day.findViewById(R.id.ll_mood), "Happy");
    assertEquals("Heavy", text(day, R.id.tv_flow_value));
    assertEquals("Happy", text(day, R.id.tv_mood_value));
    assertEquals("Heavy", stored("Flow", day(0)));
    assertEquals("Happy", stored("Mood", day(0)));
    // The circle draws differently after the flow and mood changes, so Home picked up the new data
    // without being restarted.
    assertFalse(circle.sameAs(draw(home.findViewById(R.id.my_cycle_cirle))));

    day.findViewById(R.id.btn_notes).performClick();
    Activity notes = launchNextStarted();
    ((EditText) notes.findViewById(R.id.et_notes)).setText("Slept badly");
    notes.findViewById(R.id.btn_save).performClick();
    idle();
    done(day, notes);
    // The notes button shows the saved note once the result is back.
    assertEquals("Slept badly", text(day, R.id.btn_notes));
    day.findViewById(R.id.btn_notes).performClick();
    assertEquals("Slept badly", text(launchNextStarted(), R.id.et_notes));

    // Each form ticks one row by name, and the day screen's button for that form then shows the
    // ticked name.
    String[] ticked = {"Cramps", "Exercise", "Vitamins"};
    int[] buttons = {R.id.btn_symptoms, R.id.btn_events, R.id.btn_treatments};
    for (int i = 0; i < buttons.length; i++) {
      day.findViewById(buttons[i]).performClick();
      Activity form = launchNextStarted();
      row(form, ticked[i]).performClick();
      form.findViewById(R.id.btn_done).performClick();
      idle();
      done(day, form);
      assertEquals(ticked[i], text(day, buttons[i]));
    }

    // The mc forms list the mc fields whatever app key they are started with (their getAppKey override).
    day.findViewById(R.id.btn_symptoms).performClick();
    // A copy of the intent the app sent, so the form can be started with a different app key.
    Intent other = new Intent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    Activity form = launch(EditSymptomsActivity.class, other.putExtra("app_key", "other"));
    assertNotNull(find(form.findViewById(R.id.formContentView), "Cramps"));

    // A result that comes while the first load still runs, as right after a recreate: no loading dialog stays.
    CountDownLatch hold = holdBackgroundWork();
    Activity again = Robolectric.buildActivity(DayDataDetailsActivity.class, day.getIntent()).setup().get();
    again.findViewById(R.id.btn_notes).performClick();
    // A cancelled result is delivered during the held load; the loop below checks that no loading
    // dialog is left showing.
    shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    hold.countDown();
    idle();
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      assertFalse(dialog instanceof MTLoadingDialog && dialog.isShowing());
    }
  }

  @Test
  public void ttcCalendarDayTakesBbtInTheChosenUnitCervixAndOvulationDay() throws Exception {
    PreferenceUtil.setTTC(true);
    String[] units = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.temperature_units);
    // The second unit, which the BBT dialog below shows as °C.
    MTPreferenceUtil.setBBTUnits(units[1]);
    // One more finished cycle, ovulating by a positive OPK: the luteal average needs two.
    MTBatch.save(Arrays.asList(new MTHealthData(day(-80), "Flow", "Heavy"), new MTHealthData(day(-68), "OPK", "Positive")));
    ActivityController<HomeActivity> home = CalendarAnalysisTest.home();
    fromDrawer(home.get(), R.string.calendar);
    cell(home.get(), day(-2)).performClick();
    // Home is stopped as it would be under the day screen, so its later restart reloads the
    // calendar.
    home.pause().stop();
    ActivityController<? extends Activity> first = startNext();
    Activity day = first.get();

    day.findViewById(R.id.ll_bbt).performClick();
    Dialog bbt = ShadowDialog.getLatestDialog();
    assertEquals("\u00b0C", ((TextView) bbt.findViewById(R.id.tv_units)).getText().toString());
    ((EditText) bbt.findViewById(R.id.et_bbt)).setText("98.6");
    bbt.findViewById(R.id.btn_ok).performClick();
    // 98.6 is outside 32.0–45.0 °C, so a toast appears and the dialog stays open.
    assertEquals("Please choose a value between 32.0\u00b0C and 45.0\u00b0C.", ShadowToast.getTextOfLatestToast());
    assertTrue(bbt.isShowing());
    ((EditText) bbt.findViewById(R.id.et_bbt)).setText("36.5");
    bbt.findViewById(R.id.btn_ok).performClick();
    idle();
    assertEquals("36.5 \u00b0C", text(day, R.id.tv_bbt_value));
    // Stored in Fahrenheit: 36.5 × 9/5 + 32 = 97.7.
    assertEquals(97.7, Double.parseDouble(stored("BBT", day(-2))), 0.001);

    choose(day.findViewById(R.id.ll_cervical_mucous), "Egg white");
    ((CheckBox) day.findViewById(R.id.cb_ovulation_day)).performClick();
    idle();
    assertEquals("Egg white", stored("Cervical mucous", day(-2)));
    assertEquals("true", stored("Ovulation day", day(-2)));

    first.pause().stop().destroy();
    // Closing the day screen and restarting Home redraws the calendar with the new data.
    home.restart().resume();
    idle();
    View cell = cell(home.get(), day(-2));
    // Marking the ovulation day colours the cell's top bar with the ovulation colour.
    assertEquals(home.get().getResources().getColor(R.color.ovulation_day),
        ((ColorDrawable) cell.findViewById(R.id.v_calendar_day_top_bar).getBackground()).getColor());
    cell.performClick();
    day = launchNextStarted();
    assertEquals("36.5 \u00b0C", text(day, R.id.tv_bbt_value));
    assertEquals("Egg white", text(day, R.id.tv_cervical_mucous_value));
    assertTrue(((CheckBox) day.findViewById(R.id.cb_ovulation_day)).isChecked());

    // With the first unit set, the dialog shows the stored 97.7 as is, and OK keeps it shown in
    // °F.
    MTPreferenceUtil.setBBTUnits(units[0]);
    day.findViewById(R.id.ll_bbt).performClick();
    bbt = ShadowDialog.getLatestDialog();
    assertEquals("97.7", ((EditText) bbt.findViewById(R.id.et_bbt)).getText().toString());
    bbt.findViewById(R.id.btn_ok).performClick();
    assertEquals("97.7 \u00b0F", text(day, R.id.tv_bbt_value));

    // A positive OPK in the earlier cycle, saved through the Events form, moves the predictions at once.
    Date next = MCOvulationCalculator.getInstance().getNextOvulationDate();
    cell(home.get(), day(-38)).performClick();
    day = launchNextStarted();
    day.findViewById(R.id.btn_events).performClick();
    Activity form = launchNextStarted();
    choose(row(form, "Ovulation test (OPK)"), "Positive");
    form.findViewById(R.id.btn_done).performClick();
    idle();
    done(day, form);
    assertEquals("Positive", stored("OPK", day(-38)));
    assertFalse(next.equals(MCOvulationCalculator.getInstance().getNextOvulationDate()));
  }
}
