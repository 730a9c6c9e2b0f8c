/*
 * Settings screen tests, walked as a user would through Home's drawer, the Settings list and its
 * rows. home() saves two four-day Medium periods at day −48 and day −20, which puts the next
 * period at day 8. It refreshes MCOvulationCalculator before launching Home, so predictions exist
 * from the start. The helpers share one activity: fromDrawer opens the drawer, tap clicks texts in
 * the window, and back leaves the current screen. Tests then check the stored preferences and the
 * calculator's dates after TTC, cycle, passcode, theme and link changes.
 */
package org.renbenex.mc.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.renbenex.mc.activity.StartTest.day;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.renbenex.auth.view.MTAuthTermsPrivacyTextView;
import org.renbenex.mc.MCApplication;
import org.renbenex.mc.MCTestCase;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.HomeActivity;
import org.renbenex.mc.activity.TermsActivity;
import org.renbenex.mc.activity.password.PasscodeAuthenticationActivity;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.activity.fragment.MTThemeSettingFragment;
import org.renbenex.medtracker.activity.fragment.MTUnitSettingFragment;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.view.MTLoadingDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens, reached as the user does (Home → drawer → Settings → row). */
public class SettingsTest extends MCTestCase {

  private final Application app = RuntimeEnvironment.getApplication();

  /** A set-up user with two logged periods 28 days apart (the last began 20 days ago), on Home. */
  private static HomeActivity home(MTHealthData... more) {
    // Both flags are set so that Home neither restarts setup nor shows a what's-new prompt over
    // the screen.
    PreferenceUtil.setSetupDone(true);
    PreferenceUtil.setVersionTwoWhatsNewPrompted(true);
    List<MTHealthData> data = new ArrayList<MTHealthData>();
    for (int i = 0; i < 4; i++) {
      data.add(new MTHealthData(day(-48 + i), "Flow", "Medium"));
      data.add(new MTHealthData(day(-20 + i), "Flow", "Medium"));
    }
    data.addAll(Arrays.asList(more));
    MTBatch.save(data);
    // Run before launch so that the first prediction assertions need no idling.
    MCOvulationCalculator.getInstance().refreshCalculations();
    return launch(HomeActivity.class, new Intent());
  }

  /** Opens the drawer (Home's menu button, else the action bar's), then taps these texts in turn. */
  static void fromDrawer(HomeActivity home, String... texts) {
    // On Home the menu container opens the drawer. On other screens it is missing or hidden, so
    // the action bar's previous button opens it instead.
    View menu = home.findViewById(R.id.menu_container);
    (menu != null && menu.isShown() ? menu : home.findViewById(R.id.ab_previous)).performClick();
    idle();
    tap(home, texts);
  }

  /**
   * Searches the activity's whole window for each text in turn and idles after each click, so the
   * next text can belong to the screen the click just opened. The text is the failure message when
   * it is not found.
   */
  static void tap(HomeActivity home, String... texts) {
    for (String text : texts) {
      View view = find(home.getWindow().getDecorView(), text);
      assertNotNull(text, view);
      view.performClick();
      idle();
    }
  }

  static void type(Activity screen, int field, String text) {
    ((EditText) screen.findViewById(field)).setText(text);
  }

  static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  static void back(HomeActivity home) {
    home.onBackPressed();
    idle();
  }

  /**
   * The ovulation day of the cycle that contains today.
   */
  static Date ovulation() {
    return MCOvulationCalculator.getInstance().getCycleForDay(day(0)).ovulationDay;
  }

  /**
   * Must be called before any idling: the loading dialog shows only until the queued recalculation
   * has run on the looper.
   */
  static void assertLoadingShownThenHidden() {
    assertTrue(ShadowDialog.getLatestDialog() instanceof MTLoadingDialog && ShadowDialog.getLatestDialog().isShowing());
    idle();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void settingsListsItsRowsEachOpensItsScreenAndShareHandsOnTheBody() throws Exception {
    HomeActivity home = home();
    fromDrawer(home, "Settings");
    assertTrue(home.currentFragment instanceof SettingsFragment);
    ViewGroup rows = (ViewGroup) home.findViewById(R.id.lv_settings);
    // Five rows but only four screens, since "Tell a friend" opens a share chooser instead of a
    // fragment.
    String[] titles = {"Application settings", "Reminders", "Units", "Theme", "Tell a friend"};
    Class<?>[] screens = {ApplicationSettingsFragment.class, NotificationSettingsFragment.class,
        MTUnitSettingFragment.class, MTThemeSettingFragment.class};
    assertEquals(titles.length, rows.getChildCount());
    for (int i = 0; i < screens.length; i++) {
      assertEquals(titles[i], ((TextView) rows.getChildAt(i)).getText().toString());
      rows.getChildAt(i).performClick();
      idle();
      assertEquals(screens[i], home.currentFragment.getClass());
      // Back returns to the Settings list, so the next row can be clicked.
      back(home);
    }

    find(rows, "Tell a friend").performClick();
    Intent chooser = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    String body = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
    assertTrue(body, body.startsWith("Hey Lady,") && body.contains("My Cycles"));
  }

  @Test
  public void ttcSettingsSwitchModeUnitsAndMethodsAndRecalculate() throws Exception {
    // Ovulation self-marked at day −12. Outside TTC mode it is not used and the calculated day −7
    // stands.
    HomeActivity home = home(new MTHealthData(day(-12), "Ovulation day", "true"));
    assertEquals(day(-7), ovulation());
    fromDrawer(home, "Settings", "Application settings", "Trying to conceive");
    assertEquals("No", text(home, R.id.tv_ttc_value));
    assertEquals(View.GONE, home.findViewById(R.id.ll_ttc_detail_settings).getVisibility());

    home.findViewById(R.id.tv_ttc_value).performClick();
    // Item 0 turns TTC on, shown below as "Yes". The switch recalculates behind a loading dialog.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertLoadingShownThenHidden();
    assertTrue(PreferenceUtil.isTTC());
    assertEquals("Yes", text(home, R.id.tv_ttc_value));
    assertTrue(home.findViewById(R.id.ll_ttc_detail_settings).isShown());
    // In TTC mode the self-marked day −12 replaces the calculated day.
    assertEquals(day(-12), ovulation());

    // BBT unit: stored where the day screen and the data entry read it
    String[] units = home.getResources().getStringArray(R.array.temperature_units);
    assertEquals(units[0], text(home, R.id.tv_temperature));
    home.findViewById(R.id.tv_temperature).performClick();
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    assertEquals(units[1], MTPreferenceUtil.getBBTUnits());
    assertEquals(units[1], text(home, R.id.tv_temperature));

    // a method box: the change is stored and recalculated (the self-marked ovulation day no longer counts)
    android.widget.CheckBox self = (android.widget.CheckBox) home.findViewById(R.id.cb_self);
    assertTrue(self.isChecked());
    home.findViewById(R.id.v_self).performClick();
    assertFalse(self.isChecked());
    assertLoadingShownThenHidden();
    assertFalse(PreferenceUtil.isSelfSelect());
    // With self-select off, the prediction falls back to the calculated day −7.
    assertEquals(day(-7), ovulation());
    boolean fam = PreferenceUtil.isFAM();
    boolean opk = PreferenceUtil.isOPK();
    home.findViewById(R.id.v_fam).performClick();
    home.findViewById(R.id.v_opk).performClick();
    // The FAM and OPK boxes each flip their own preference, whatever their starting state.
    assertTrue(PreferenceUtil.isFAM() != fam && PreferenceUtil.isOPK() != opk);
  }

  @Test
  public void cycleSettingsRefuseBadValuesAndSaveOnLeavingSoThePredictionsMove() throws Exception {
    HomeActivity home = home();
    MCOvulationCalculator calculator = MCOvulationCalculator.getInstance();
    // Day 8 is −20 + 28.
    assertEquals(day(8), calculator.getNextPeriodDate());
    fromDrawer(home, "Settings", "Application settings", "Cycle");
    assertEquals("28", text(home, R.id.et_cycle_duration_days));
    // While auto-calculate is on, the cycle length is not editable.
    assertFalse(home.findViewById(R.id.et_cycle_duration_days).isFocusable());
    home.findViewById(R.id.switch_auto_calculate).performClick();
    assertFalse(PreferenceUtil.isAutoCalculateCycleLength());
    assertTrue(home.findViewById(R.id.et_cycle_duration_days).isFocusable());

    // refused as typed: a cycle of 0 days (the field rolls back), a luteal phase longer than the average cycle,
    // ignoring only cycles longer than more than 365 days
    Editable typed = ((EditText) home.findViewById(R.id.et_cycle_duration_days)).getText();
    // replace() edits the existing Editable the way a keyboard would, so the field's text watcher
    // sees an in-place change. setText would swap the whole text instead.
    typed.replace(0, typed.length(), "0"); // as a keyboard types, in place
    assertEquals(home.getString(R.string.avg_cycle_length_greater_than), ShadowToast.getTextOfLatestToast());
    assertEquals("28", text(home, R.id.et_cycle_duration_days));
    // The ignore limit starts at 90.
    assertEquals("90", text(home, R.id.et_ignore_cycle_length));
    type(home, R.id.et_luteal_phase_days, "40");
    assertEquals("28", text(home, R.id.et_luteal_phase_days));
    type(home, R.id.et_ignore_cycle_length, "400");
    // Over 365 clamps to 365 with a toast.
    assertEquals("365", text(home, R.id.et_ignore_cycle_length));
    assertEquals(home.getString(R.string.ignore_cycle_length_no_longer_than), ShadowToast.getTextOfLatestToast());

    // a cycle under 20 days is refused on leaving: it and the limit are not saved, nothing moves
    type(home, R.id.et_cycle_duration_days, "19");
    // Leaving with a 19-day cycle shows a toast and stores nothing, so the 365 still sitting in
    // its field is not saved either.
    back(home);
    assertEquals(home.getString(R.string.cycle_duration_at_least), ShadowToast.getTextOfLatestToast());
    assertEquals(90, PreferenceUtil.getIgnoreCyclesGreaterThan());
    assertEquals(28, PreferenceUtil.getAverageCycleLength());

    // Back leaves Application settings on screen, so "Cycle" can be tapped again directly.
    tap(home, "Cycle");
    type(home, R.id.et_cycle_duration_days, "35");
    type(home, R.id.et_luteal_phase_days, "10");
    type(home, R.id.et_ignore_cycle_length, "100");
    // the recalculation answers after the screen has gone (on a device its fade-out ends first)
    CountDownLatch hold = holdBackgroundWork();
    home.onBackPressed();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    hold.countDown();
    assertLoadingShownThenHidden();
    assertEquals(35, PreferenceUtil.getCustomCycleLength());
    assertEquals(10, PreferenceUtil.getLutealPhaseDuration());
    assertEquals(100, PreferenceUtil.getIgnoreCyclesGreaterThan());
    // Next period is −20 + 35, which gives day 15.
    assertEquals(day(15), calculator.getNextPeriodDate());
    assertEquals(day(4), ovulation());
  }

  /**
   * A null current passcode skips that field, since none is asked for before a first passcode is
   * set.
   */
  private static void savePasscode(HomeActivity home, String current, String first, String again) {
    if (current != null) {
      type(home, R.id.et_passcode_change_current, current);
    }
    type(home, R.id.et_passcode_new_1, first);
    type(home, R.id.et_passcode_new_2, again);
    home.findViewById(R.id.btn_save).performClick();
    idle();
  }

  /** Whether Home, opened again after the user was away, asks for the passcode. */
  private boolean lockScreenAsks() throws Exception {
    // A last-visible time of 0 makes the app treat the user as long away.
    MCApplication.setLastActivityVisibleTime(0);
    launch(HomeActivity.class, new Intent());
    // Consumes the queued start, so each call only sees what this launch started.
    Intent next = shadowOf(app).getNextStartedActivity();
    return next != null && PasscodeAuthenticationActivity.class.getName().equals(next.getComponent().getClassName());
  }

  @Test
  public void passcodeSetChangedAndDeletedAndTheLockScreenAsksOrNot() throws Exception {
    HomeActivity home = home();
    fromDrawer(home, "Settings", "Application settings", "Passcode");
    assertEquals(View.GONE, home.findViewById(R.id.btn_delete_passcode).getVisibility());
    savePasscode(home, null, "123", "123");
    // Three digits is too short. The mismatch below is refused as well, and neither attempt stores
    // a passcode.
    assertEquals(home.getString(R.string.passcode_is_short), ShadowToast.getTextOfLatestToast());
    savePasscode(home, null, "1234", "1235");
    assertEquals(home.getString(R.string.passcode_confirmation_mismatch), ShadowToast.getTextOfLatestToast());
    assertFalse(PreferenceUtil.getIsPasscodeRequired());
    savePasscode(home, null, "1234", "1234");
    // The confirm dialog's positive button saves the passcode and returns to Application settings.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(home.currentFragment instanceof ApplicationSettingsFragment);
    assertTrue(lockScreenAsks());

    // change it: only with the current passcode
    tap(home, "Passcode");
    // With a passcode stored, the screen shows a delete button.
    assertTrue(home.findViewById(R.id.btn_delete_passcode).isShown());
    savePasscode(home, "9999", "5678", "5678");
    assertEquals(home.getString(R.string.enter_correct_passcode), ShadowToast.getTextOfLatestToast());
    savePasscode(home, "1234", "5678", "5678");
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals("5678", PreferenceUtil.getPasscode());

    // delete it: only with the current passcode; then the lock screen no longer asks
    tap(home, "Passcode");
    // 1234 is no longer current after the change to 5678, so the delete is refused.
    type(home, R.id.et_passcode_old, "1234");
    home.findViewById(R.id.btn_delete_passcode).performClick();
    assertEquals(home.getString(R.string.enter_correct_passcode), ShadowToast.getTextOfLatestToast());
    assertTrue(PreferenceUtil.getIsPasscodeRequired());
    type(home, R.id.et_passcode_old, "5678");
    home.findViewById(R.id.btn_delete_passcode).performClick();
    idle();
    assertEquals(home.getString(R.string.passcode_deleted_message), ShadowToast.getTextOfLatestToast());
    assertFalse(PreferenceUtil.getIsPasscodeRequired());
    assertFalse(lockScreenAsks());
  }

  @Test
  public void themeChosenInSettingsIsTheOneHomeShows() throws Exception {
    HomeActivity home = home();
    ImageView background = (ImageView) home.findViewById(R.id.home_background);
    // The default theme's background, before any choice is made.
    assertEquals(R.drawable.bg_account_activities, shadowOf(background.getDrawable()).getCreatedFromResId());
    fromDrawer(home, "Settings", "Theme");
    GridView themes = (GridView) home.findViewById(R.id.gv_theme_list);
    // Position 1 and id 1 pick the second theme.
    themes.performItemClick(themes.getChildAt(1), 1, 1);
    fromDrawer(home, "Home");
    // Looked up again because going back to Home rebuilds the view.
    background = (ImageView) home.findViewById(R.id.home_background);
    assertEquals(R.drawable.bg_flower, shadowOf(background.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void termsLinkOpensTheTermsAndOtherAppsOpenOrTheirStorePage() throws Exception {
    HomeActivity home = home();
    MTAuthTermsPrivacyTextView terms = new MTAuthTermsPrivacyTextView(home);
    // Added to Home's window so the view is attached while its link is clicked.
    home.addContentView(terms, new ViewGroup.LayoutParams(100, 100));
    assertTrue(terms.getText().toString().startsWith("By clicking sign up, I accept the Terms and Conditions"));
    ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class)[0].onClick(terms);
    Activity screen = launchNextStarted();
    assertTrue(screen instanceof TermsActivity);
    assertNotNull(find(screen.getWindow().getDecorView(), screen.getString(R.string.terms_text)));
    // The implicit action "<package>.terms" resolves to TermsActivity as well.
    Intent byName = new Intent(app.getPackageName() + ".terms").setPackage(app.getPackageName());
    assertEquals(TermsActivity.class.getName(), byName.resolveActivity(app.getPackageManager()).getClassName());

    // other apps: the store page when the app is not installed, else the app; the screen closes
    MTNavigation.navigateToFragment(home, new CrossPromotionFragment(), "Other apps", false);
    idle();
    home.findViewById(R.id.ll_promo_ie).performClick();
    idle();
    Intent store = shadowOf(app).getNextStartedActivity();
    // The app is not installed, so the click opens its store page and the screen closes back to
    // the period screen.
    assertEquals("market://details?id=org.renbenex.iamexpecting", store.getDataString());
    assertTrue(home.currentFragment instanceof org.renbenex.mc.fragment.PeriodFragment);

    ComponentName diet = new ComponentName("org.renbenex.mydiet", "org.renbenex.mydiet.Main");
    // Registering the component with a MAIN/LAUNCHER filter makes the package manager report the
    // app as installed, with a launch intent.
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(diet);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(diet, launcher);
    MTNavigation.navigateToFragment(home, new CrossPromotionFragment(), "Other apps", false);
    idle();
    home.findViewById(R.id.ll_promo_mdd).performClick();
    assertEquals(diet, shadowOf(app).getNextStartedActivity().getComponent());
    // Exactly one activity is started, the app itself, and no store page.
    assertNull(shadowOf(app).getNextStartedActivity());
  }
}
