/*
 * Drives the calendar's Edit legend flow across three screens, each stepped through its lifecycle
 * by hand with ActivityController. Home is opened on the calendar and its Edit legend button is
 * tapped. The legend screen's nine default slot labels are checked, and slot 0 is then reassigned
 * from the pick screen's events dialog. When the pick screen finishes with a toast, the legend
 * screen and then home are resumed in that order. Finally the test checks slot 0's new label and
 * the single icon this puts in yesterday's calendar cell.
 */
package org.renbenex.mc.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renbenex.mc.activity.DayDataDetailsActivityTest.text;
import static org.renbenex.mc.fragment.CalendarAnalysisTest.cell;
import static org.renbenex.mc.fragment.CalendarAnalysisTest.day;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.R;
import org.renbenex.mc.fragment.CalendarAnalysisTest;
import org.renbenex.medtracker.hd.MTHealthData;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The legend icons, from the calendar's Edit legend button. */
public class EditLegendActivityTest extends MCTestCase {

  @Test
  public void slotTakesAnItemNoOtherSlotUsesAndTheCalendarShowsIt() throws Exception {
    // The OPK record on day(-1) is what makes yesterday's cell gain an icon once slot 0 holds OPK;
    // the final count of one child rests on it.
    new MTHealthData(day(-1), "OPK", "true").save();
    ActivityController<HomeActivity> home = CalendarAnalysisTest.home();
    CalendarAnalysisTest.fromDrawer(home.get(), R.string.calendar);
    home.get().findViewById(R.id.btn_calendar_edit_legend).performClick();
    // Home is brought down to stopped, as a covered screen would be, and is only restarted after
    // the legend screen has been destroyed.
    home.pause().stop();
    ActivityController<? extends Activity> legend = startNext();
    String[] slots = {"Cramps", "Bloating", "Acne", "Breast tenderness", "Mood swings", "Fatigue", "Intercourse",
        "Headache", "Backache"};
    for (int i = 0; i < slots.length; i++) {
      // Each slot is found by its tag, the string of its index ("0" to "8"), so the order of slots
      // must match the tag order.
      TextView slot = (TextView) legend.get().getWindow().getDecorView().findViewWithTag("" + i);
      assertEquals(slots[i], slot.getText().toString());
    }

    legend.get().findViewById(R.id.btn_legend_0).performClick();
    legend.pause().stop();
    Activity pick = startNext().get();
    pick.findViewById(R.id.btn_events).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The expected list holds exactly four events, with OPK at index 3, which is the item
    // clickOnItem(3) selects before the positive button confirms.
    assertArrayEquals(new CharSequence[] {"Exercise", "Sick", "Travel", "Ovulation test (OPK)"}, shadowOf(dialog).getItems());
    shadowOf(dialog).clickOnItem(3);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling lets the save and its toast run before they are checked.
    idle();
    assertEquals("Icon saved as Ovulation test (OPK)", ShadowToast.getTextOfLatestToast());
    assertTrue(pick.isFinishing());

    // The legend screen is restarted so that it shows the new assignment for slot 0.
    legend.restart().resume();
    assertEquals("Ovulation test (OPK)", text(legend.get(), R.id.btn_legend_0));
    legend.get().finish();
    legend.pause().stop().destroy();
    home.restart().resume();
    // Home is idled after resuming so that the calendar rebuilds its day cells before yesterday's
    // cell is read.
    idle();
    ViewGroup icons = (ViewGroup) cell(home.get(), day(-1)).findViewById(R.id.ll_calendar_day_icons);
    assertEquals(1, icons.getChildCount());
    // The drawables are compared by ConstantState because getDrawable returns a new Drawable
    // object on each call, while drawables from the same resource share their constant state.
    assertEquals(home.get().getDrawable(R.drawable.mt_legend_icon_0).getConstantState(),
        ((ImageView) icons.getChildAt(0)).getDrawable().getConstantState());
  }
}
