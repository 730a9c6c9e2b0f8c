/*
 * Launch screen for this app. It starts New Relic monitoring when crash reporting is enabled and
 * names the onboarding screen and its completion check. It supplies the background task that
 * SplashActivity runs: first-run notification defaults, then data migrations, then cycle data
 * loading and the ovulation calculator refresh. Each one-time migration, whether of old
 * preferences, the old database or the time-of-day field, is guarded by a preference flag set
 * after it runs, so later launches skip it.
 */
package org.renbenex.mc.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.newrelic.agent.android.FeatureFlag;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.logging.AgentLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.notification.MCNotificationUtil;
import org.renbenex.mc.activity.setup.MCWelcomeNewUserActivity;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.model.DBMigrator;
import org.renbenex.mc.model.KeyValueDayDataOld;
import org.renbenex.mc.model.MCDAO;
import org.renbenex.mc.model.MyCyclesDAOOld;
import org.renbenex.mc.service.MCDataCleanService;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.dao.MTClientDAO;
import org.renbenex.medtracker.dao.MTHealthDataValidationMigrationHelper;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSyncUtil;
import org.renbenex.medtracker.util.MTValues;

public class MCSplashActivity extends SplashActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initNewRelic();
	}
	
	private void initNewRelic() {
    	// Nothing starts unless crash reporting is enabled. If the token equals the
    	// newrelic_auth_token_invalid resource string, only an error is logged and New Relic stays
    	// off.
    	if (MTDebug.isCrashReportingEnabled()) {    		
	    	String newRelicAuthToken = MTValues.getNewRelicAuthToken();
	    	if(newRelicAuthToken.equals(MTValues.getString(R.string.newrelic_auth_token_invalid))){
	    		MTDebug.log("SERVICE: Error! New Relic with auth token is not set!");
	    	}else{
		    	MTDebug.log("SERVICE: Initializing New Relic...");    	
		    	NewRelic.enableFeature(FeatureFlag.DefaultInteractions);
		    	NewRelic.enableFeature(FeatureFlag.NetworkRequests);
		    	NewRelic.enableFeature(FeatureFlag.NetworkErrorRequests);
		    	// Interaction and network tracking are switched on while New Relic's own crash
		    	// reporting is switched off; the agent runs with logging disabled at AUDIT level.
		    	NewRelic.disableFeature(FeatureFlag.CrashReporting);
		    	
		    	Boolean enableLogging = false;
		    	int logLevel = AgentLog.AUDIT;
		    	NewRelic.withApplicationToken(newRelicAuthToken).withLoggingEnabled(enableLogging).withLogLevel(logLevel).start(getApplication());
	    	}
    	}
	}
	
	/**
	 * The steps run in a fixed order: the old database copy, guarded by PreferenceUtil; the
	 * time-of-day fill, guarded by MTPreferenceUtil; then the health-data validation migration,
	 * which has no flag here and is called on every launch.
	 */
	private void migrateData() {
		if (!PreferenceUtil.getMigrationDone()) {
			boolean migrationStatus = migrateData(MTApp.getContext());
			
			if(migrationStatus) {
				PreferenceUtil.setMigrationDone();
			}
		}
		if(!MTPreferenceUtil.isTimeOfDayMigrated()){
			migrateTimeOfDay();
			MTPreferenceUtil.setTimeOfDayMigrated(true);
		}		
		MTHealthDataValidationMigrationHelper.healthDataValidationMigration();
	}

	/**
	 * Reads every day record of the old database from the epoch up to now and expands each into
	 * MTHealthData entries. All of them are saved in a single MTBatch.save call. The sync query
	 * floor is set from the newest updatedAt seen, which starts at 0 and only grows. The method
	 * returns true whenever it finishes, including when no old database exists, so the caller
	 * marks the migration done.
	 */
	public boolean migrateData(Context context) {
		DBMigrator dbm = new DBMigrator();
		boolean isOldDBPresent = dbm.isOldDatabasePresent(context);
		if (isOldDBPresent) {
			MyCyclesDAOOld oldDAO = MyCyclesDAOOld.getInstance(context);
			List<KeyValueDayDataOld> oldDataList = oldDAO.getKeyValueDayData(new Date(0), new Date());
			if (oldDataList != null && oldDataList.size() != 0) {
				List<MTHealthData> dataList = new ArrayList<MTHealthData>();
				KeyValueDayDataOld kvData;
				int oldDataSize = oldDataList.size();
				long lastUpdatedAt = 0;
				
				for (int i = 0; i < oldDataSize; i++) {
					kvData = oldDataList.get(i);
					List<MTHealthData> dayDataList = dbm.getHealthDataList(kvData);
					for (MTHealthData hd: dayDataList) {
						dataList.add(hd);
						if (hd.getUpdatedAt() > lastUpdatedAt) {
							lastUpdatedAt = hd.getUpdatedAt();
						}
					}
				}
				if (dataList.size() > 0 ) {
					MTBatch.save(dataList);
					MTSyncUtil.setMinLastUpdatedAtForQuery(lastUpdatedAt*1000); // convert to ms.
				}
			}
		}
		return true;
	}
	
	/**
	 * Gives stored records without a time of day (time is NULL) the time of day they were
	 * created at, in ms after local midnight, so records of one day keep the order they were
	 * entered in.
	 */
	private void migrateTimeOfDay() {
		ContentResolver resolver = MTApp.getContext().getContentResolver();
		Cursor cursor = resolver.query(MTClientDAO.getHealthDataUri(), new String[] { "_id", "created_at" }, "time IS NULL", null, null);
		if (cursor == null) {
			return;
		}
		Calendar created = Calendar.getInstance();
		while (cursor.moveToNext()) {
			created.setTimeInMillis(cursor.getLong(1) * 1000); // created_at is in seconds.
			// Seconds since local midnight, in milliseconds. For example, a record created at
			// 08:30:15 local time gives ((8*60+30)*60+15)*1000 = 30615000.
			long timeOfDay = ((created.get(Calendar.HOUR_OF_DAY) * 60L + created.get(Calendar.MINUTE)) * 60 + created.get(Calendar.SECOND)) * 1000;
			ContentValues values = new ContentValues();
			values.put("time", timeOfDay);
			// Each row is updated by its _id, read as a string for the selection argument.
			resolver.update(MTClientDAO.getHealthDataUri(), values, "_id = ?", new String[] { cursor.getString(0) });
		}
		cursor.close();
	}

	/**
	 * Cleanup and server sync of recent cycle data only happen for a logged-in account. The
	 * calculator refresh runs either way.
	 */
	private void initializeCyclesData() {
		if (MTAccountManager.getInstance().isLoggedIn()) {
			MTApp.getInstance().startDataClean(MCDataCleanService.class);
			MCDAO.getInstance().syncRecentCycleDataFromServer();
		}
		MCOvulationCalculator.getInstance().refreshCalculations();
	}
	
	@Override
	public boolean isOnBoardingFinished() {
		return PreferenceUtil.isSetupDone();
	}

	@Override
	public void readMetaData(MetaDataReadCompletionListener listener) {
	}

	@Override
	public Class<?> getOnBoardingActivity() {
		return MCWelcomeNewUserActivity.class;
	}

	@Override
	public MTSplashActivityBackgroundTask getBackgroundTask() {
		// The three steps run in order, so preference defaults exist before migration, and the
		// calculator refresh comes after migrated records are saved.
		return new MTSplashActivityBackgroundTask() {
			@Override
			public void runOnBackground() {
				MTDebug.log("Initialize Perference");
				initializePerference();
				
				MTDebug.log("Migration");
				migrateData();
				
				MTDebug.log("Initialize Cycles");
				initializeCyclesData();
			}
		};
	}
	
	/**
	 * Applies only on first use, when the usage count is below 1: period and birth-control pill
	 * reminders are turned on, fertile window and ovulation reminders off.
	 */
	public void initializePerference() {
		if (MTPreferenceUtil.getUsageCount() < 1) {
			MCNotificationUtil.setPeriodNotificationRequired(true);
			MCNotificationUtil.setFertileWindowNotificationRequired(false);
			MCNotificationUtil.setOvulationNotificationRequired(false);
			MCNotificationUtil.setBirthControlPillNotificationRequired(true);
		}
	}

	/**
	 * Four independent one-way copies from PreferenceUtil into the shared MTPreferenceUtil and
	 * MCNotificationUtil stores. Each is skipped once its own flag is set, and the flag is set
	 * only after its copy.
	 */
	@Override
	public void migratePreferenceUtils() {
		/*
		 * Preferences
		 */
		if (!PreferenceUtil.preferencesMigration()) {
			MTPreferenceUtil.markFirstRunTracked(PreferenceUtil.isFirstRunTracked());
			MTPreferenceUtil.setUsageCount(PreferenceUtil.getUsageCount());
			
			PreferenceUtil.setPreferencesMigration(true);
		}

		/*
		 * Calendar Icons
		 */
		if (!PreferenceUtil.iconMigration()) {
			String icon_key;
			// Copies the calendar icon settings for indices 0 through 8, nine in all.
			for (int i = 0; i < 9; i++) {
				icon_key = PreferenceUtil.getCalendarIconProperty(i);
				MTPreferenceUtil.setCalendarIconProperty(i, icon_key);
			}
			
			PreferenceUtil.setIconMigration(true);
		}
		
		/*
		 * Notification Settings
		 */
		if (!PreferenceUtil.notificationMigration()) {
			MCNotificationUtil.setPeriodNotificationRequired(PreferenceUtil.isPeriodNotificationRequired());
			MCNotificationUtil.setOvulationNotificationRequired(PreferenceUtil.isOvulationNotificationRequired());
			MCNotificationUtil.setFertileWindowNotificationRequired(PreferenceUtil.isFertileWindowNotificationRequired());
			// Migrated users get the pill reminder off, while first-use defaults in
			// initializePerference turn it on.
			MCNotificationUtil.setBirthControlPillNotificationRequired(false);
			
			List<String> notificationSettingList = new ArrayList<String>();
			notificationSettingList.add("notification_period_days");
			notificationSettingList.add("notification_ovulation_days");
			notificationSettingList.add("notification_fertile_window_days");
			
			notificationSettingList.add("notification_period_message");
			notificationSettingList.add("notification_ovulation_message");
			notificationSettingList.add("notification_fertile_window_message");
			
			// The six day-count and message keys are moved from the "mh_preferences" store into
			// the shared preferences.
			MTPreferenceUtil.migratePreferences("mh_preferences", notificationSettingList);
			
			PreferenceUtil.setNotificationMigration(true);
		}

		if (!PreferenceUtil.unitsPreferencesMigration()) {
			doUnitsPreferenceMigration();
			
		}
	}
	
	/**
	 * Temperature units become the BBT units, and the flag that stops this from running again is
	 * set here rather than in the caller.
	 */
	private void doUnitsPreferenceMigration() {
		String tempUnits = PreferenceUtil.getTemperatureUnits();
		MTPreferenceUtil.setBBTUnits(tempUnits);
		
		PreferenceUtil.setUnitsPreferencesMigration(true);
	}
}
