/*
 * Runs app start-up on top of MTSplashActivity: it decides when to show the onboarding video,
 * moves old preferences and old day data into the newer stores, and picks the first screen based
 * on whether setup is done. Background work runs in a fixed order: default notification settings,
 * a one-time data migration, then a cycle sync and recalculation. Each migration step is guarded
 * by its own preference flag and sets that flag when it finishes, so it runs only until it
 * completes once.
 */
package org.renbenex.mc.activity;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.mc.MCApplication;
import org.renbenex.mc.activity.notification.MCNotificationUtil;
import org.renbenex.mc.activity.setup.MCWelcomeNewUserActivity;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.model.DBMigrator;
import org.renbenex.mc.model.KeyValueDayDataOld;
import org.renbenex.mc.model.MCDAO;
import org.renbenex.mc.model.MyCyclesDAOOld;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTSplashActivity;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSyncUtil;

public abstract class SplashActivity extends MTSplashActivity {
    private static final int VIDEO_FREQUENCY = 20;

    @Override
    public boolean showOnboardingVideo() {

        // True when the usage count is a multiple of 20; for example, counts 0, 20 and 40 show the
        // video, while 21 does not.
        return MTPreferenceUtil.getUsageCount() % VIDEO_FREQUENCY == 0;

    }

    private void migrateData() {
        if (!PreferenceUtil.getMigrationDone()) {
            // migrateData(Context) always returns true, so the done flag is set after the first
            // attempt whether or not an old database existed.
            boolean migrationStatus = migrateData(MTApp.getContext());
            if (migrationStatus) {
                PreferenceUtil.setMigrationDone();
            }
        }
    }

    /**
     * Migrate all the old data into new health data.
     */
    public boolean migrateData(Context context) {
        DBMigrator dbm = new DBMigrator();
        boolean isOldDBPresent = dbm.isOldDatabasePresent(context);
        if (isOldDBPresent) {
            MyCyclesDAOOld oldDAO = MyCyclesDAOOld.getInstance(context);
            // The range from Date(0) to now covers every stored day, so all old day data is read
            // in one query.
            List<KeyValueDayDataOld> oldDataList = oldDAO.getKeyValueDayData(
                    new Date(0), new Date());
            if (oldDataList != null && oldDataList.size() != 0) {
                List<MTHealthData> dataList = new ArrayList<MTHealthData>();
                int oldDataSize = oldDataList.size();
                long lastUpdatedAt = 0;
                for (int i = 0; i < oldDataSize; i++) {
                    KeyValueDayDataOld kvData = oldDataList.get(i);
                    // Each old day record can expand into several health-data entries, and all of
                    // them are collected into one list for a single batch save.
                    List<MTHealthData> dayDataList = dbm.getHealthDataList(kvData);

                    for (MTHealthData hd : dayDataList) {
                        dataList.add(hd);
                        // Tracks the newest updatedAt among all migrated entries.
                        if (hd.getUpdatedAt() > lastUpdatedAt) {
                            lastUpdatedAt = hd.getUpdatedAt();
                        }
                    }
                }
                if (dataList.size() > 0) {
                    MTBatch.save(dataList);
                    // Runs only when something was migrated; the newest updatedAt is scaled by
                    // 1000 before it is stored, so 1,500 becomes 1,500,000.
                    MTSyncUtil.setMinLastUpdatedAtForQuery(
                            1000 * lastUpdatedAt);
                }
            }
        }

        return true;
    }

    private void handleUsageDataResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject responseObject = new JSONObject(response);
                // Only status_code 0 is acted on; any other code is ignored and sends no event.
                if (responseObject.getInt("status_code") == 0) {
                    MTEasyTracker.sendEvent("ecommerce_server_message", "status_code", "0");
                    JSONObject dataObject = responseObject.optJSONObject("data");
                    // A missing data object counts the same as ecommerce being off. getBoolean
                    // throws on a missing key, which lands in the catch below and leaves
                    // showCommerce unchanged.
                    if (dataObject != null && dataObject.getBoolean("is_ecommerce_on")) {
                        MTEasyTracker.sendEvent("ecommerce_server_message", "is_ecommerce_on", "true");
                        if (dataObject.getBoolean("prompt_users_to_shop")) {
                            // showCommerce is only ever set to true here, and only when ecommerce
                            // is on and the server also asks to prompt users.
                            MCApplication.showCommerce = true;
                            MTEasyTracker.sendEvent("ecommerce_server_message", "prompt_users_to_shop", "true");
                        } else {
                            MTEasyTracker.sendEvent("ecommerce_server_message", "prompt_users_to_shop", "false");
                        }
                    } else {
                        MTEasyTracker.sendEvent("ecommerce_server_message", "is_ecommerce_on", "false");
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeCyclesData() {
        // Server sync is tried only for a logged-in account; the recalculation below runs either
        // way.
        if (MTAccountManager.getInstance().isLoggedIn()) {
            MCDAO.getInstance().syncRecentCycleDataFromServer();
        }

        MCOvulationCalculator.getInstance().refreshCalculations();
    }

    @Override
    public Class<?> getApplicationActivity() {
        // Users who have not finished setup go to the welcome flow instead of HomeActivity.
        return PreferenceUtil.isSetupDone() ? HomeActivity.class : MCWelcomeNewUserActivity.class;
    }

    @Override
    public MTSplashActivityBackgroundTask getBackgroundTask() {
        return new MTSplashActivityBackgroundTask() {
            @Override
            public void runOnBackground() {
                MTDebug.log("Initialize Perference");
                // Defaults come first, then migration, so the cycle recalculation runs after any
                // old data has already been saved.
                initializePerference();
                MTDebug.log("Migration");
                migrateData();
                MTDebug.log("Initialize Cycles");
                initializeCyclesData();
            }
        };
    }

    public void initializePerference() {
        // Applies defaults only when the usage count is 0 or 1: period and pill reminders on,
        // fertile window and ovulation reminders off.
        if (MTPreferenceUtil.getUsageCount() <= 1) {
            MCNotificationUtil.setPeriodNotificationRequired(true);
            MCNotificationUtil.setFertileWindowNotificationRequired(false);
            MCNotificationUtil.setOvulationNotificationRequired(false);
            MCNotificationUtil.setBirthControlPillNotificationRequired(true);
        }

    }

    @Override
    public void migratePreferenceUtils() {
        //Stage 1 of preference api migration
        if (!PreferenceUtil.preferencesMigration()) {
            // Stage 1 copies the first-run flag and the usage count from the old preference store
            // into MTPreferenceUtil.
            MTPreferenceUtil.markFirstRunTracked(PreferenceUtil.isFirstRunTracked());
            MTPreferenceUtil.setUsageCount(PreferenceUtil.getUsageCount());
            PreferenceUtil.setPreferencesMigration(true);
        }
        //Stage 2 of preference api migration
        if (!PreferenceUtil.iconMigration()) {
            // Copies all nine icon slots, 0 to 8, so the calendar legend keeps its choices.
            for (int i = 0; i < 9; i++) {
                String iconKey = PreferenceUtil.getCalendarIconProperty(i);
                MTPreferenceUtil.setCalendarIconProperty(i, iconKey);
            }
            PreferenceUtil.setIconMigration(true);
        }
        // Stage 3 carries over the three notification switches, turns the pill reminder off, and
        // passes the six listed period, ovulation and fertile-window keys in the mh_preferences
        // store to migratePreferences.
        if (!PreferenceUtil.notificationMigration()) {
            MCNotificationUtil.setPeriodNotificationRequired(PreferenceUtil.isPeriodNotificationRequired());
            MCNotificationUtil.setOvulationNotificationRequired(PreferenceUtil.isOvulationNotificationRequired());
            MCNotificationUtil.setFertileWindowNotificationRequired(PreferenceUtil.isFertileWindowNotificationRequired());
            MCNotificationUtil.setBirthControlPillNotificationRequired(false);

            List<String> notificationSettingList = new ArrayList<>();
            notificationSettingList.add("notification_period_days");
            notificationSettingList.add("notification_ovulation_days");
            notificationSettingList.add("notification_fertile_window_days");
            notificationSettingList.add("notification_period_message");
            notificationSettingList.add("notification_ovulation_message");
            notificationSettingList.add("notification_fertile_window_message");
            MTPreferenceUtil.migratePreferences("mh_preferences", notificationSettingList);
            PreferenceUtil.setNotificationMigration(true);
        }
    }
}
