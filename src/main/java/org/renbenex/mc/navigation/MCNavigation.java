/*
 * Static entry points that each build a fresh screen fragment and hand it, with a title string
 * resource, to the inherited navigateToFragment helper. The communities screen is the exception:
 * it passes a relative forum path to navigateToURL. Only the home screen lets the caller choose
 * the stack flag; every other screen passes false.
 */
package org.renbenex.mc.navigation;

import org.renbenex.mc.R;
import org.renbenex.mc.fragment.AnalysisFragment;
import org.renbenex.mc.fragment.MCCalendarFragment;
import org.renbenex.mc.fragment.PeriodFragment;
import org.renbenex.mc.fragment.settings.ApplicationSettingsFragment;
import org.renbenex.mc.fragment.settings.CycleSettingsFragment;
import org.renbenex.mc.fragment.settings.NotificationSettingsFragment;
import org.renbenex.mc.fragment.settings.PasscodeSettingsFragment;
import org.renbenex.mc.fragment.settings.SettingsFragment;
import org.renbenex.mc.fragment.settings.TTCSettingsFragment;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTUnitSettingFragment;
import org.renbenex.medtracker.navigation.MTNavigation;

public class MCNavigation extends MTNavigation{

	/**
	 * This overload always passes true for clearStack, so callers returning to the start screen
	 * need not pass it themselves.
	 */
	public static void showHome(MTBaseActivity fragmentActivity){
		showHome(fragmentActivity, true);
	}
	
	/**
	 * Each call creates a new PeriodFragment rather than reusing one, and clearStack is forwarded
	 * unchanged to the helper.
	 */
	public static void showHome(MTBaseActivity fragmentActivity, boolean clearStack){
		PeriodFragment homeFragment = new PeriodFragment();
	
		navigateToFragment(fragmentActivity, homeFragment, R.string.screen_view_title_home, clearStack);
	}
	
	public static void showCalendar(MTBaseActivity fragmentActivity){
		MCCalendarFragment calendarFragment = new MCCalendarFragment();
		// False here matches every other secondary screen; only showHome lets the caller set this
		// flag.
		navigateToFragment(fragmentActivity, calendarFragment, R.string.calendar, false);
	}
	
	public static void showAnalysis(MTBaseActivity activity){
		AnalysisFragment analysisFragment = new AnalysisFragment();
		navigateToFragment(activity, analysisFragment, R.string.analysis, false);
	}
	
	public static void showCommunities(MTBaseActivity activity){
		// This screen is a relative web path rather than a fragment; the app=mc query is part of
		// the path string passed as-is.
		navigateToURL(activity, "/forums/list?app=mc", R.string.communities, false);
	}
	
	public static void showSettings(MTBaseActivity activity){
		SettingsFragment fragment = new SettingsFragment();
		navigateToFragment(activity, fragment, R.string.settings, false);
	}
	
	public static void showReminders(MTBaseActivity activity){
		// Reminders open the notification settings fragment under the Settings_Reminders title.
		NotificationSettingsFragment fragment = new NotificationSettingsFragment();
		navigateToFragment(activity, fragment, R.string.Settings_Reminders, false);
	}
	
	public static void showAppSettings(MTBaseActivity activity){
		ApplicationSettingsFragment fragment = new ApplicationSettingsFragment();
		navigateToFragment(activity, fragment, R.string.application_settings, false);
	}
	
	public static void showCycleSettings(MTBaseActivity activity){
		CycleSettingsFragment fragment = new CycleSettingsFragment();
		navigateToFragment(activity, fragment, R.string.cycle_setting, false);
	}
	
	public static void showTTCSettings(MTBaseActivity activity){
		TTCSettingsFragment fragment = new TTCSettingsFragment();
		navigateToFragment(activity, fragment, R.string.ttc_settings, false);
	}
	
	public static void showPasscodeSettings(MTBaseActivity activity){
		PasscodeSettingsFragment fragment = new PasscodeSettingsFragment();
		navigateToFragment(activity, fragment, R.string.passcode, false);
	}
	
	public static void showUnits(MTBaseActivity activity){
		// This fragment comes from the shared medtracker package rather than this app's settings
		// package, but it goes through the same helper.
		MTUnitSettingFragment fragment = new MTUnitSettingFragment();
		navigateToFragment(activity, fragment, R.string.General_Units, false);
	}
}
