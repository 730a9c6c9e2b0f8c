/*
 * Static getters and setters for the app's persisted settings: migration and setup flags, ad and
 * commerce counters, passcode, cycle and period lengths, last period and ovulation dates,
 * tracking-method switches, and calendar icon slots. Some accessors use the inherited
 * MTPreferenceUtil helpers with the store name "mh_preferences". Others open the "mh_preferences"
 * SharedPreferences directly and write with apply(). Several values are derived from others, for
 * example period length clamped by cycle length. getPreferencesJSON reads most of them into one
 * JSONObject snapshot, which SupportUtil attaches to problem reports.
 */
package org.renbenex.mc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.notification.MCNotificationUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class PreferenceUtil extends MTPreferenceUtil {


    /**
     * Each migration key backs a boolean that defaults to false, so every migration counts as
     * pending until its setter stores true.
     */
    private static final String ICON_MIGRATION = "ICON_MIGRATION";
    private static final String NOTIFICATION_MIGRATION = "NOTIFICATION_MIGRATION";
    private static final String PREFERENCES_MIGRATION = "PREFERENCES_MIGRATION";
    protected static final String TEMPERATURE_UNITS = "temperature_units";
    /**
     * Key for the units-preferences migration flag read by unitsPreferencesMigration, despite the
     * constant's name.
     */
    private static final String UNITS_NOTIFICATION = "UNITS_NOTIFICATION";

    public static boolean preferencesMigration() {
        return getBooleanForKey(PREFERENCES_MIGRATION, false, "mh_preferences");
    }

    public static void setPreferencesMigration(boolean migrationCompleted) {
        setBooleanForKey(migrationCompleted, PREFERENCES_MIGRATION, "mh_preferences");
    }

    public static boolean iconMigration() {
        return getBooleanForKey(ICON_MIGRATION, false, "mh_preferences");
    }

    public static void setIconMigration(boolean migrationCompleted) {
        setBooleanForKey(migrationCompleted, ICON_MIGRATION, "mh_preferences");
    }

    public static boolean notificationMigration() {
        return getBooleanForKey(NOTIFICATION_MIGRATION, false, "mh_preferences");
    }

    public static void setNotificationMigration(boolean migrationCompleted) {
        setBooleanForKey(migrationCompleted, NOTIFICATION_MIGRATION, "mh_preferences");
    }

    public static boolean unitsPreferencesMigration() {
        return getBooleanForKey(UNITS_NOTIFICATION, false, "mh_preferences");
    }

    public static void setUnitsPreferencesMigration(boolean isDone) {
        setBooleanForKey(isDone, UNITS_NOTIFICATION, "mh_preferences");
    }

    //Migration stuff - end

    public static boolean isSetupDone() {
        return getBooleanForKey("setup_done", false, "mh_preferences");
    }

    public static void setSetupDone(boolean setupDone) {
        setBooleanForKey(setupDone, "setup_done", "mh_preferences");
    }

    public static boolean getSkipSetup() {
        return getBooleanForKey("setup_skip", false, "mh_preferences");
    }

    public static void setSkipSetup(boolean skipSetup) {
        setBooleanForKey(skipSetup, "setup_skip", "mh_preferences");
    }

    @Deprecated
    public static void markFirstRunTracked(boolean firstRunTracked) {
        setBooleanForKey(firstRunTracked, "first_use", "mh_preferences");
    }
    
    @Deprecated
    public static boolean isFirstRunTracked() {
        return getBooleanForKey("first_use", false, "mh_preferences");
    }

    /**
     * Returns the usage count recorded at the last interstitial display, or 0 if none was
     * recorded; canShowInterstitialAd compares it with the current usage count.
     */
    public static long getLastInterstitialDisplaySessionCount() {
        SharedPreferences preferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        return preferences.getLong("last_interstitial_display_session", 0);
    }

    public static void setLastInterstitialDisplaySessionCount(long sessionCount) {
        Context context = MTApp.getContext();
        SharedPreferences preferences = context.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_interstitial_display_session", sessionCount);
        editor.apply();
    }

    /**
     * True only when more than five usages have passed since the last interstitial. With last =
     * 10: a usage count of 16 gives 6 > 5 (true), and 15 gives 5 (false). With both values at
     * their default of 0, the count must reach 6 before this returns true.
     */
    public static boolean canShowInterstitialAd() {
        long lastInterstitialSession = getLastInterstitialDisplaySessionCount();
        long usageCount = getUsageCount();
        return (usageCount - lastInterstitialSession) > 5;
    }

    public static boolean getCommerceOptOut() {
        return getBooleanForKey("never_show_commerce", false, "mh_preferences");
    }
    public static void setCommerceOptOut(boolean commerceOptOut) {
        setBooleanForKey(commerceOptOut, "never_show_commerce", "mh_preferences");
    }


    public static boolean hasVersionTwoWhatsNewPrompted() {
        return getBooleanForKey("has_version_two_whatsnew_prompted", false, "mh_preferences");
    }
    public static void setVersionTwoWhatsNewPrompted(boolean versionTwoPrompted) {
        setBooleanForKey(versionTwoPrompted, "has_version_two_whatsnew_prompted", "mh_preferences");
    }

    public static void setLastCommerceDisplayDate(long lastCommerceDateMidnight) {
        SharedPreferences preferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_commerce_display_date", lastCommerceDateMidnight);
        editor.apply();
    }

    public static long getLastCommerceDisplayDate() {
        SharedPreferences sharedPreferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        // -1 means no commerce display date has been stored yet.
        return sharedPreferences.getLong("last_commerce_display_date", -1L);

    }

    public static long getECommerceDisplayCount() {
        SharedPreferences sharedPreferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("ecommerce_display_count", 0);
    }

    public static void setECommerceDisplayCount(long ecommerceDsisplayCount) {
        SharedPreferences preferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("ecommerce_display_count", ecommerceDsisplayCount);
        editor.apply();
    }

    public static boolean areVersionChangesDisplayed() {
        String lastVersionChanges = getStringForKey("last_display_version_changes", null, "mh_preferences");
        // True only if a version name was stored and it matches the running version name, ignoring
        // case; a null stored value counts as not displayed.
        return lastVersionChanges != null && lastVersionChanges.equalsIgnoreCase(MTValues.getVersionName());
    }

    public static void setVersionChangesDisplayed() {
        // Stores the current version name, so areVersionChangesDisplayed stays true until the
        // version name changes.
        setStringForKey(MTValues.getVersionName(), "last_display_version_changes", "mh_preferences");
    }

    public static String getLastVersion() {
        return getStringForKey("last_version", null, "mh_preferences");
    }

    public static void setLastVersion() {
        setStringForKey(MTValues.getVersionName(), "last_version", "mh_preferences");
    }

    public static boolean getMigrationDone() {
        return getBooleanForKey("migration_hapi", false, "mh_preferences");
    }

    public static void setMigrationDone() {
        setBooleanForKey(true, "migration_hapi", "mh_preferences");
    }

    public static void setLastLoginPromptTime(long timeInMillis) {
        SharedPreferences preferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lastLoginPromptAt", timeInMillis);
        editor.apply();
    }

    public static long getLastLoginPromptTime() {
        SharedPreferences sharedPreferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        // -1 is the never-prompted marker that getDaysSinceLastLoginPrompt checks for.
        return sharedPreferences.getLong("lastLoginPromptAt", -1);
    }

    public static long getDaysSinceLastLoginPrompt() {
        long lastLoginTime = getLastLoginPromptTime();
        if (lastLoginTime == -1) {
            // With no prompt ever recorded, 1000 is returned so that any days-since threshold is
            // treated as long passed.
            return 1000;
        } else {
            // Elapsed milliseconds divided by 86,400,000 and truncated to whole days: 2.5 days
            // elapsed gives 2.
            return ( (new Date().getTime()) - lastLoginTime) / (24 * 60 * 60 * 1000); //DAYS
        }
    }

    //Passcode verification status
    public static boolean getIsPasscodeRequired() {
        return getBooleanForKey("passcode_verification_status", false, "mh_preferences");
    }

    public static void setIsPasscodeRequired(boolean isPasscodeRequired) {
        setBooleanForKey(isPasscodeRequired, "passcode_verification_status", "mh_preferences");
    }

    //Passcode
    public static void setPasscode(String passcode) {
        setStringForKey(passcode, "passcode", "mh_preferences");
    }
    public static String getPasscode() {
        // Defaults to an empty string rather than null, so callers can call string methods on the
        // result without a null check.
        return getStringForKey("passcode", "", "mh_preferences");
    }

    public static boolean isCalendarOverlayDisplayed() {
        return getBooleanForKey("cal_overlay_displayed", false, "mh_preferences");
    }

    public static void setCalendarOverlayDisplayed(boolean calendarOverlayDisplayed) {
        setBooleanForKey(calendarOverlayDisplayed, "cal_overlay_displayed", "mh_preferences");
    }


    /**
     * Reads the current count, defaulting to 0, and writes count + 1, so the first call stores 1.
     * The deprecated getUsageCount still reads this key.
     */
    public static void incrementUsageCount() {
        SharedPreferences preferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        long usageCount = preferences.getLong("usage_count", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("usage_count", usageCount + 1);
        editor.apply();
    }
    @Deprecated
    public static long getUsageCount() {
        SharedPreferences sharedPreferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("usage_count", 0L);
    }

    /**
     * Stores the flag. Only a true value has a side effect: it also turns off birth control pill
     * reminders. Passing false does not turn them back on.
     */
    public static void setTTC(boolean ttc) {
        setBooleanForKey(ttc, "ttc", "mh_preferences");
        if (ttc) {
            //Trying to conceive, so turn birth control pill reminders off
            MCNotificationUtil.setBirthControlPillNotificationRequired(false);
        }
    }

    public static boolean isTTC() {
        return getBooleanForKey("ttc", false, "mh_preferences");
    }

    public static long getTTCUpdatedTime() {
        // Time in milliseconds of the last recorded TTC change, or -1 if setTTCUpdatedTime was
        // never called.
        return MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE).getLong("lut_ttc", -1);
    }

    public static void setTTCUpdatedTime() {
        Context c = MTApp.getContext();
        // Wall-clock time in milliseconds, stored as the update stamp.
        long now = new Date().getTime();

        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lut_ttc", now);

        editor.apply();
    }

    public static void setIgnoreCyclesGreaterThan(int days) {
        SharedPreferences preferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ignore_cycle_length", days);
        editor.apply();
    }

    public static int getIgnoreCyclesGreaterThan() {
        SharedPreferences sharedPreferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        // Defaults to 90 days when nothing has been stored.
        return sharedPreferences.getInt("ignore_cycle_length", 90);
    }

    public static void setAutoCalculateCycleLength(boolean autoCalculate) {
        setBooleanForKey(autoCalculate, "auto_calculate_cycle_length", "mh_preferences");
    }

    public static boolean isAutoCalculateCycleLength() {
        // Defaults to true, so getAverageCycleLength uses the calculated average until the user
        // turns auto-calculation off.
        return getBooleanForKey("auto_calculate_cycle_length", true, "mh_preferences");
    }

    public static void setCustomCycleLength(int days) {
        SharedPreferences preferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The key string is spelled "cuctom_cycle_length"; the getter uses the same spelling, and
        // changing either one would orphan stored values.
        editor.putInt("cuctom_cycle_length", days);
        editor.apply();
    }

    public static int getCustomCycleLength() {
        SharedPreferences sharedPreferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        // With no custom length stored, the calculated average is returned instead, which is
        // itself 28 if never set.
        return sharedPreferences.getInt("cuctom_cycle_length", getAverageCycleLengthFromCalculations());
    }

    public static int getAverageCycleLength() {
        // Picks the calculated average when auto-calculation is on, otherwise the custom length;
        // getAveragePeriodLength depends on this choice.
        return isAutoCalculateCycleLength() ? getAverageCycleLengthFromCalculations() : getCustomCycleLength();
    }


    /**
     * Last time the maximum cycle length setting was updated, or -1 if never.
     */
    public static long getMaxCycleLengthUpdatedTime() {
        return MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE).getLong("lut_max_cycle_length", -1);
    }

    public static void setMaxCycleLengthUpdatedTime() {
        Context c = MTApp.getContext();
        long now = new Date().getTime();

        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Wall-clock time in milliseconds; getMaxCycleLengthUpdatedTime returns it, or -1 before
        // the first call.
        editor.putLong("lut_max_cycle_length", now);

        editor.apply();
    }

    public static void setAverageCycleLengthFromCalculations(int days) {
        // The new calculated average is logged before it is stored.
        MTDebug.log("Setting average cycle length at: " + days);

        SharedPreferences preferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("average_cycle_length", days);
        editor.apply();
    }

    public static int getAverageCycleLengthFromCalculations() {
        SharedPreferences sharedPreferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        // Falls back to 28 days when no calculation has been stored.
        return sharedPreferences.getInt("average_cycle_length", 28);
    }

    public static void setAveragePeriodLength(int days) {
        SharedPreferences preferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("average_period_length", days);
        editor.apply();
    }

    public static int getAveragePeriodLength() {
        SharedPreferences sharedPreferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        // Stored period length, defaulting to 4 days.
        int averagePeriodLength = sharedPreferences.getInt("average_period_length", 4);
        int averageCycleLength = getAverageCycleLength();
        // Keeps the period shorter than the effective cycle. If the stored period is 30 and the
        // cycle is 28, the result is 26; with the defaults of 4 and 28, the stored 4 is returned
        // unchanged.
        return averagePeriodLength >= averageCycleLength ? averageCycleLength - 2 : averagePeriodLength;
    }

    /**
     * Setting last period dates
     */
    public static void setLastPeriodFirstDate(Date date) {
        // Dates are stored as text in the "MMMM dd, yyyy" pattern through MTDateUtil, and each
        // getter parses them back with the same pattern, so both sides must keep one format.
        setStringForKey(MTDateUtil.formatDateToLocal(date, "MMMM dd, yyyy"), "last_period_first_day", "mh_preferences");
    }
    public static Date getLastPeriodFirstDateInLocal() {
        String dateString = getLastPeriodFirstDateString();
        // TextUtils.isEmpty covers both a missing (null) and an empty stored string; in either
        // case this returns null without parsing.
        return TextUtils.isEmpty(dateString) ? null : MTDateUtil.getLocalDateFromString(dateString, "MMMM dd, yyyy");
    }
    private static String getLastPeriodFirstDateString() {
        return getStringForKey("last_period_first_day", null, "mh_preferences");
    }

    public static void setLastPeriodEndDate(Date date) {
        setStringForKey(MTDateUtil.formatDateToLocal(date, "MMMM dd, yyyy"), "last_period_end_day", "mh_preferences");
    }
    public static Date getLastPeriodEndDateInLocal() {
        return MTDateUtil.getLocalDateFromString(getLastPeriodEndDateString(), "MMMM dd, yyyy");
    }

    public static String getLastPeriodEndDateString() {
        return getStringForKey("last_period_end_day", null, "mh_preferences");
    }

    public static void setLastCycleOvulationDate(Date date) {
        setStringForKey(MTDateUtil.formatDateToLocal(date, "MMMM dd, yyyy"), "last_ovulation_day", "mh_preferences");
    }

    public static Date getLastCycleOvulationDateInLocal() {
        return MTDateUtil.getLocalDateFromString(getLastCycleOvulationDateString(), "MMMM dd, yyyy");
    }
    public static String getLastCycleOvulationDateString() {
        return getStringForKey("last_ovulation_day", null, "mh_preferences");
    }


    public static void setBirthControlPillNotificationTimeInDay(long time) {
        // Uses the two-argument helper, which names no store, unlike the other accessors here that
        // pass "mh_preferences".
        setLongForKey(time, "notification_birth_control_pill_time");
    }

    public static long getBirthControlPillNotificationTimeInDay() {
        return getLongForKey("notification_birth_control_pill_time");
    }

    public static void setLutealPhaseDuration(int days) {
        SharedPreferences preferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("luteal_phase_duration", days);
        editor.apply();
    }

    public static int getLutealPhaseDuration() {
        // Defaults to 14 days when no value has been stored.
        return MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE).getInt("luteal_phase_duration", 14);
    }

    public static String getTemperatureUnits() {
        String temperatureUnits = MTPreferenceUtil.getStringForKey(TEMPERATURE_UNITS, null, "mh_preferences");
        if (temperatureUnits == null) {
            // With nothing stored, the first entry of the temperature_units array resource is
            // returned; the fallback is not written back.
            temperatureUnits = MTValues.getStringArray(R.array.temperature_units)[0];
        }
        return temperatureUnits;
    }

    public static void setTemperatureUnits(String units) {
        MTPreferenceUtil.setStringForKey(units, TEMPERATURE_UNITS, "mh_preferences");
    }

    public static long getTemperatureUnitsUpdatedTime() {
        return MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE).getLong("lut_temperature_units", -1);
    }

    public static void setTemperatureUnitsUpdatedTime() {
        Context c = MTApp.getContext();
        long now = new Date().getTime();

        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lut_temperature_units", now);

        editor.apply();
    }

    /**
     * The FAM, OPK and self-select flags below each default to true and each has its own update
     * timestamp key.
     */
    protected static final String IS_FAM = "is_fam";

    public static boolean isFAM() {
        return MTPreferenceUtil.getBooleanForKey(IS_FAM, true, "mh_preferences");
    }

    public static void setFAM(boolean isFAM) {
        MTPreferenceUtil.setBooleanForKey(isFAM, IS_FAM, "mh_preferences");
    }

    public static long getFAMUpdatedTime() {
        return MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE).getLong("lut_fam", -1);
    }

    public static void setFAMUpdatedTime() {
        Context c = MTApp.getContext();
        // Wall-clock time in milliseconds, stored as the FAM update stamp returned by
        // getFAMUpdatedTime.
        long now = new Date().getTime();

        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lut_fam", now);

        editor.apply();
    }

    protected static final String IS_OPK = "is_opk";

    public static boolean isOPK() {
        return MTPreferenceUtil.getBooleanForKey(IS_OPK, true, "mh_preferences");
    }

    public static void setOPK(boolean isOPK) {
        MTPreferenceUtil.setBooleanForKey(isOPK, IS_OPK, "mh_preferences");
    }

    public static long getOPKUpdatedTime() {
        return MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE).getLong("lut_opk", -1);
    }

    public static void setOPKUpdatedTime() {
        Context c = MTApp.getContext();
        // Wall-clock time in milliseconds, stored as the OPK update stamp returned by
        // getOPKUpdatedTime.
        long now = new Date().getTime();

        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lut_opk", now);

        editor.apply();
    }

    protected static final String IS_SELF_SELECT = "is_self_select";

    public static boolean isSelfSelect() {
        return MTPreferenceUtil.getBooleanForKey(IS_SELF_SELECT, true, "mh_preferences");
    }

    public static void setSelfSelect(boolean isSelfSelect) {
        MTPreferenceUtil.setBooleanForKey(isSelfSelect, IS_SELF_SELECT, "mh_preferences");
    }

    public static long getSelfSelectUpdatedTime() {
        return MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE).getLong("lut_self_select", -1);
    }

    public static void setSelfSelectUpdatedTime() {
        Context c = MTApp.getContext();
        // Wall-clock time in milliseconds, stored as the self-select update stamp returned by
        // getSelfSelectUpdatedTime.
        long now = new Date().getTime();

        SharedPreferences preferences = c.getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lut_self_select", now);

        editor.apply();
    }

    /**
     * Reads slot iconNum. If the slot is empty and iconNum is 0 to 8, it writes that slot's
     * default symptom name and reads the slot again. For any other slot number with nothing
     * stored, the result stays null. Both this method and setCalendarIconProperty are static
     * synchronized on the class, so a default fill cannot interleave with an explicit set.
     */
    public synchronized static String getCalendarIconProperty(int iconNum) {
        SharedPreferences preferences = MTApp.getContext().getSharedPreferences("mh_preferences", Context.MODE_PRIVATE);
        String prop = preferences.getString("calendar_icon_" + iconNum, null);
        if (prop == null) {
            // Fill empty slots with their default property
            switch (iconNum) {
                case 0:
                    setCalendarIconProperty(0, "Cramps");
                    break;
                case 1:
                    setCalendarIconProperty(1, "Bloating");
                    break;
                case 2:
                    setCalendarIconProperty(2, "Acne");
                    break;
                case 3:
                    setCalendarIconProperty(3, "Breast tenderness");
                    break;
                case 4:
                    setCalendarIconProperty(4, "Mood swings");
                    break;
                case 5:
                    setCalendarIconProperty(5, "Fatigue");
                    break;
                case 6:
                    setCalendarIconProperty(6, "Intercourse");
                    break;
                case 7:
                    setCalendarIconProperty(7, "Headache");
                    break;
                case 8:
                    setCalendarIconProperty(8, "Backache");
                    break;
            }
            // Reads the slot again after the default was written, so the returned value is the
            // stored one.
            prop = preferences.getString("calendar_icon_" + iconNum, null);
        }
        return prop;
    }

    /**
     * Scans slots 0 to 8 in order and returns the first whose property matches propName, ignoring
     * case, or null if none does. propName must be non-null because equalsIgnoreCase is called on
     * it. Each lookup may write defaults into empty slots as a side effect.
     */
    public static Integer getCalendarIconSlotNumForProperty(String propName) {
        for (int i = 0; i < 9; i++) {
            if (propName.equalsIgnoreCase(getCalendarIconProperty(i))) {
                return i;
            }
        }
        return null;
    }

    public synchronized static void setCalendarIconProperty(int iconNum, String propertyName) {
        String key = "calendar_icon_" + iconNum;
        MTPreferenceUtil.setStringForKey(propertyName, key, "mh_preferences");
    }

    /**
     * Builds a snapshot by calling the getters, so derived values are included as computed: the
     * days since the last prompt, the clamped period length, and the parsed dates next to their
     * raw strings. putOpt skips entries whose value is null. A JSONException is printed and the
     * object built so far is returned.
     */
    public static JSONObject getPreferencesJSON() {
        JSONObject prefs = new JSONObject();
        try {
            prefs.putOpt("setup_done", isSetupDone());
            prefs.putOpt("setup_skip", getSkipSetup());
            prefs.putOpt("first_use", isFirstRunTracked());
            prefs.putOpt("never_show_commerce", getCommerceOptOut());
            prefs.putOpt("areVersionChangesDisplayed", areVersionChangesDisplayed());
            prefs.putOpt("last_version", getLastVersion());
            prefs.putOpt("migration_hapi", getMigrationDone());
            prefs.putOpt("lastLoginPromptAt", getLastLoginPromptTime());
            prefs.putOpt("getDaysSinceLastLoginPrompt", getDaysSinceLastLoginPrompt());
            prefs.putOpt("getIsPasscodeRequired", getIsPasscodeRequired());
            prefs.putOpt("isCalendarOverlayDisplayed", isCalendarOverlayDisplayed());
            prefs.putOpt("usage_count", getUsageCount());
            prefs.putOpt("isTTC", isTTC());
            prefs.putOpt("getTTCUpdatedTime", getTTCUpdatedTime());
            prefs.putOpt("getIgnoreCyclesGreaterThan", getIgnoreCyclesGreaterThan());
            prefs.putOpt("getMaxCycleLengthUpdatedTime", getMaxCycleLengthUpdatedTime());
            prefs.putOpt("getAverageCycleLengthFromCalculations", getAverageCycleLengthFromCalculations());
            prefs.putOpt("getAveragePeriodLength", getAveragePeriodLength());
            prefs.putOpt("getLastPeriodFirstDateInLocal", getLastPeriodFirstDateInLocal());
            prefs.putOpt("getLastPeriodFirstDateString", getLastPeriodFirstDateString());
            prefs.putOpt("getLastPeriodEndDateInLocal", getLastPeriodEndDateInLocal());
            prefs.putOpt("getLastPeriodEndDateString", getLastPeriodEndDateString());
            prefs.putOpt("getLastCycleOvulationDateInLocal", getLastCycleOvulationDateInLocal());
            prefs.putOpt("getLastCycleOvulationDateString", getLastCycleOvulationDateString());
            prefs.putOpt("getLutealPhaseDuration", getLutealPhaseDuration());
            // Temperature units come from MTPreferenceUtil.getBBTUnits rather than this class's
            // getTemperatureUnits.
            prefs.putOpt("getTemperatureUnits", MTPreferenceUtil.getBBTUnits());
            prefs.putOpt("getTemperatureUnitsUpdatedTime", getTemperatureUnitsUpdatedTime());
            prefs.putOpt("isFAM", isFAM());
            prefs.putOpt("getFAMUpdatedTime", getFAMUpdatedTime());
            prefs.putOpt("isOPK", isOPK());
            prefs.putOpt("getOPKUpdatedTime", getOPKUpdatedTime());
            prefs.putOpt("isSelfSelect", isSelfSelect());
            prefs.putOpt("getSelfSelectUpdatedTime", getSelfSelectUpdatedTime());


            // Reading all nine icon slots here also fills any empty slot with its default.
            for (int i = 0; i < 9; i++) {
                prefs.putOpt("getCalendarIconProperty " + i, getCalendarIconProperty(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return prefs;
    }

    public static boolean isPeriodNotificationRequired() {
        // Period reminders default to on; ovulation and fertile-window reminders below default to
        // off.
        return MTPreferenceUtil.getBooleanForKey("notification_period_required", true, "mh_preferences");
    }

    public static boolean isOvulationNotificationRequired() {
        return MTPreferenceUtil.getBooleanForKey("notification_ovulation_required", false, "mh_preferences");
    }

    public static boolean isFertileWindowNotificationRequired() {
        return MTPreferenceUtil.getBooleanForKey("notification_fertile_window_required", false, "mh_preferences");
    }
}
