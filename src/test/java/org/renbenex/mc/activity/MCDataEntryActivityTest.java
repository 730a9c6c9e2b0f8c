/*
 * With trying-to-conceive on, opens the all-sections log for day(-18) and checks its date line and
 * cycle day. Every visible text of each adapter item is gathered, with String items counted as
 * section headers and other items as field rows. The test checks the section order and a sample of
 * field labels. It then picks Calm in the Mood row on screen and checks both the row and the
 * stored value.
 */
package org.renbenex.mc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renbenex.mc.activity.DayDataDetailsActivityTest.choose;
import static org.renbenex.mc.activity.DayDataDetailsActivityTest.stored;
import static org.renbenex.mc.activity.DayDataDetailsActivityTest.text;
import static org.renbenex.mc.fragment.CalendarAnalysisTest.day;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.R;
import org.renbenex.mc.fragment.CalendarAnalysisTest;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.view.dataentry.MTDataEntryView;

/** The all-sections log of one day. */
public class MCDataEntryActivityTest extends MCTestCase {

  /** The texts a user sees in a view. */
  static void texts(View v, List<String> out) {
    // Hidden views are skipped together with their whole subtree, so only text the user can see is
    // collected.
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (v instanceof TextView) {
      out.add(((TextView) v).getText().toString());
    }
    // The instanceof test in the loop condition means a view that is not a group has no children
    // to visit.
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      texts(((ViewGroup) v).getChildAt(i), out);
    }
  }

  @Test
  public void ttcLogShowsEachSectionOnceWithItsFieldsAndSavesAnEdit() throws Exception {
    PreferenceUtil.setTTC(true);
    // The returned controller is not used; the call is made for the state it sets up.
    CalendarAnalysisTest.home();
    MCDataEntryActivity log = launch(MCDataEntryActivity.class, new Intent().putExtra("date", day(-18).getTime()));
    assertEquals(MTDateUtil.formatDateToLocal(day(-18), "EEEE, MMMM d, yyyy"), text(log, R.id.tv_data_entry_date));
    assertEquals("Cycle day 3", text(log, R.id.tv_data_entry_date_info));

    ListView list = (ListView) log.findViewById(R.id.lv_data_entry);
    List<String> headers = new ArrayList<String>();
    List<String> shown = new ArrayList<String>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // getView with a null convertView builds a fresh view for each item, so all items are read,
      // including those off screen.
      texts(list.getAdapter().getView(i, null, list), list.getAdapter().getItem(i) instanceof String ? headers : shown);
    }
    assertEquals(Arrays.asList("Flow", "Mood", "BBT", "Weight", "Fertility", "Notes", "Symptoms", "Treatments", "Events"),
        headers);
    // BBT appears only as a section header and never as a field text.
    assertEquals(0, Collections.frequency(shown, "BBT"));
    assertTrue(shown.containsAll(Arrays.asList("Medium", "Cervix opening", "Ovulation day", "Cramps",
        "Birth control pill", "Ovulation test (OPK)")));

    // The rows the list has actually attached are used, not the fresh views built above, so the
    // choice goes through a row that is on screen.
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (row instanceof MTDataEntryView && find(row, "Mood") != null) {
        choose(row, "Calm");
        assertEquals("Calm", ((TextView) row.findViewById(R.id.tv_data_entry_value)).getText().toString());
      }
    }
    // stored reads the value that was saved for Mood on that day.
    assertEquals("Calm", stored("Mood", day(-18)));
  }
}
