/*
 * Collects the app's constants into nested groups: JSON keys for login and sync payloads, activity
 * request codes, URLs, preference, database and account keys, day-type and notification integers,
 * and passcode timeouts. Fields declared in an interface are implicitly public, static and final,
 * so each group acts as a namespace. Fields set from literals are compile-time constants that
 * referencing classes copy in when they are compiled. Several values are derived from the one
 * before them, so changing a base value shifts the whole run that follows it.
 */
package org.renbenex.mc;

import android.os.Build;

public class C {
    /**
     * Keys read from the login response JSON. LOGIN_USER_ID and LOGIN_DATA hold the same strings
     * as RESPONSE_USER_ID and RESPONSE_DATA in userSyncJsonKeys, so either constant names the same
     * field.
     */
    public interface jsonKeys {
        public static String LOGIN_DATA = "data";
        public static String LOGIN_USER_ID = "user_id";
        public static String LOGIN_RESPONSE_CODE = "response_code";
    }
    /**
     * Each code chains off the one before it. LOGIN is 4000, SIGNUP 4001 and ACCOUNT 4002.
     * EDIT_DAY_DATA is 100, EDIT_SYMPTOMS 101, EDIT_TREATMENTS 102 and EDIT_EVENTS 103. Moving a
     * base value moves its whole run, and the two runs must not overlap if one activity receives
     * results from both.
     */
    public interface requestCodes {
        public int LOGIN = 4000;
        public int SIGNUP = LOGIN + 1;
        public int ACCOUNT = SIGNUP + 1;
        public int EDIT_DAY_DATA = 100;
        public int EDIT_SYMPTOMS = EDIT_DAY_DATA + 1;
        public int EDIT_TREATMENTS = EDIT_SYMPTOMS + 1;
        public int EDIT_EVENTS = EDIT_TREATMENTS + 1;
    }

    /**
     * Both URLs are built by putting CUSTOM_SERVER_URL in front. The joining is done at compile
     * time, so changing the prefix changes every URL here once dependent classes are recompiled.
     */
    public interface url {
        public String CUSTOM_SERVER_URL = "";
        public String URL_FORUMS = CUSTOM_SERVER_URL + "/forums/list?app=mc";
        public String URL_ECOMMERCE_AMAZON = CUSTOM_SERVER_URL
                + "http://astore.amazon.com/mc083a-20";
    }

    public interface debug {
        /**
         * A compile-time constant, so any branch on it in another class is fixed when that class
         * is compiled, not at run time.
         */
        public boolean DEBUG = false;
    }

    /**
     * A final class with static fields instead of an interface. Its members are still reached as
     * C.app.NAME, and the class cannot be subclassed.
     */
    public static final class app {
        public static final String APPLICATION_NAME = "My Cycles";
        public static final boolean USE_PRODUCTION = true;
        public static final String SETUP_DONE = "setup_done";
        public static final String SETUP_SKIP = "setup_skip";
        public static final String APP_VERSION_CHANGES = "last_display_version_changes";
        public static final boolean SHOW_VERSION_CHANGES = false;
        public static final String GENERATED_UUID = "generated_uuid";
        public static final String USAGE_COUNT = "usage_count";
        public static final String FIRST_USE = "first_use";
        public static final String LAST_VERSION = "last_version";
    }

    /**
     * PREFERENCES_FILE names the store and the other strings are entry keys. If values were
     * already saved under one of these keys, changing its string leaves those values unreachable
     * under the new name.
     */
    public interface pref {
        public static final String PREFERENCES_FILE = "mh_preferences";

        /**
         * Lookups match on the string value cuctom_cycle_length, not on the constant's name.
         */
        public static final String CUSTOM_CYCLE_LENGTH = "cuctom_cycle_length";
        public static final String AUTO_CALCULATE_CYCLE_LENGTH = "auto_calculate_cycle_length";
        public static final String TTC = "ttc";
        public static final String CALENDAR_ICON_ = "calendar_icon_";
        public static final String CAL_OVERLAY_DISPLAYED = "cal_overlay_displayed";

        public static final String LAST_INTERSTITIAL_DISPLAY_SESSION = "last_interstitial_display_session";

        public static final String LAST_COMMERCE_DISPLAY_DATE = "last_commerce_display_date";
        public static final String LAST_COMMERCE_PERIOD_DATE = "last_commerce_period_date";

        public static final String NEVER_SHOW_COMMERCE = "never_show_commerce";
        public static final String ECOMMERCE_DISPLAY_COUNT = "ecommerce_display_count";

        public static final String HAS_VERSION_TWO_WHATSNEW_PROMPTED = "has_version_two_whatsnew_prompted";

        // TTC

        public static final String LAST_OVULATION_DAY = "last_ovulation_day";

        // Min and Max values
        public static final int MAX_CYCLE_LENGTH = 300;
        /**
         * Upper bound as a plain int. It sits alongside MAX_CYCLE_LENGTH above, which is 300,
         * three times this value.
         */
        public static final int MAX_PERIOD_LENGTH = 100;

        /**
         * One pair of bounds per temperature unit: 32 to 45 for Celsius and 90 to 111 for
         * Fahrenheit. A range check must pick the pair that matches the unit the reading is in.
         * They are float literals, so they compare directly with float readings.
         */
        public static final float MIN_BBT_IN_CELCIUS = 32f;
        public static final float MAX_BBT_IN_CELCIUS = 45f;
        public static final float MIN_BBT_IN_FAHREINHEIT = 90f;
        public static final float MAX_BBT_IN_FAHREINHEIT = 111f;

        public static final String LAST_LOGIN_PROMPT_AT = "lastLoginPromptAt";

        /**
         * Keys for the latest period figures, the averages and the next predicted days. The three
         * prediction keys each have an old_ twin below.
         */
        public static final String LAST_PERIOD_FIRST_DAY = "last_period_first_day";
        public static final String LAST_PERIOD_END_DAY = "last_period_end_day";
        public static final String LAST_PERIOD_DURATION = "last_period_duration";
        public static final String LUTEAL_PHASE_DURATION = "luteal_phase_duration";
        public static final String AVERAGE_PERIOD_LENGTH = "average_period_length";
        public static final String AVERAGE_CYCLE_LENGTH = "average_cycle_length";
        public static final String IGNORE_CYCLE_LENGTH = "ignore_cycle_length";
        public static final String NEXT_PERIOD_START_DAY = "next_period_start_day";
        public static final String NEXT_OVULATION_DAY = "next_ovulation_day";
        public static final String NEXT_FERTILE_WINDOW_START = "next_fertile_start_day";

        /**
         * The same three prediction keys with old_ added to the stored string, giving a second
         * slot for each prediction beside the current one.
         */
        public static final String NEXT_PERIOD_START_DAY_OLD = "old_next_period_start_day";
        public static final String NEXT_OVULATION_DAY_OLD = "old_next_ovulation_day";
        public static final String NEXT_FERTILE_WINDOW_START_OLD = "old_next_fertile_start_day";


        /**
         * One key per prediction type, holding when its notification was shown.
         */
        public static final String NEXT_PERIOD_NOTIFICATION_DISPLAYED_AT = "next_period_notification_displayed_at";
        public static final String NEXT_OVULATION_NOTIFICATION_DISPLAYED_AT = "next_ovulation_notification_displayed_at";
        public static final String NEXT_FERTILE_WINDOW_NOTIFICATION_DISPLAYED_AT = "next_fertile_notification_displayed_at";
    }

    /**
     * Database file, table and column names. SQL built from these works only while the strings
     * match the existing schema.
     */
    public interface data {
        public static final String DB_NAME = "my_cycles.sqlite";
        public static final String TABLE_SYNC_TRAC = "sync_tracker";

        public static final String STATUS_OLD_DB_VERSION = "status_old_db_version";
        public static final String STATUS_MIGRATION_HAPI = "migration_hapi";

        /**
         * TABLE_MAIN's columns follow: _ID, DD_DATE and one DD_ field for each kind of day data,
         * ending with the last update timestamp.
         */
        public static final String TABLE_MAIN = "main";
        public static final String _ID = "_id";
        public static final String DD_DATE = "date";

        public static final String DD_OVULATION_DAY = "ovulation_day";
        public static final String DD_CERVICAL_MUCOUS = "cervical_mucous";

        public static final String DD_CERVIX_POSITION = "cervix_position";
        public static final String DD_CERVIX_TEXTURE = "cervix_texture";
        public static final String DD_CERVIX_OPENING = "cervix_opening";

        public static final String DD_BBT = "bbt";

        public static final String DD_FLOW = "flow";
        public static final String DD_MOOD = "mood";
        public static final String DD_EVENTS = "events";
        public static final String DD_SYMPTOMS = "symptoms";
        public static final String DD_TREATMENTS = "treatments";
        public static final String DD_NOTES = "notes";
        public static final String DD_LAST_UPDATE_TIME = "last_update_timestamp";

        public static final String SYNC_LAST_SYNC_SYMPTOMS = "last_sync_symptoms";
        public static final String SYNC_LAST_SYNC_EVENTS = "last_sync_events";
        public static final String SYNC_LAST_SYNC_TREATMENTS = "last_sync_treatments";
        public static final String SYNC_LAST_SYNC_NOTES = "last_sync_notes";
        public static final String SYNC_LAST_SYNC_ALL = "last_sync_all";
        public static final String SYNC_LAST_UPDATED_TIME = "last_updated_time";
        public static final String SYNC_LAST_SYNC_TIME = "last_sync_time";


        public static final String SYNC_MONTH_YEAR = "month_year_timestamp";
    }

    /**
     * Each lut_ string is a configuration key from userSyncJsonKeys with lut_ in front: ttc,
     * temperature_units, opk, self_select and max_cycle_length. lut_fam has no plain fam key
     * there, because FAM holds BBT.
     */
    public interface userAccount {
        public static final String LUT_TTC = "lut_ttc";
        public static final String LUT_FAM = "lut_fam";
        public static final String LUT_TEMPERATURE_UNITS = "lut_temperature_units";
        public static final String LUT_OPK = "lut_opk";
        public static final String LUT_SELF_SELECT = "lut_self_select";
        public static final String LUT_MAX_CYCLE_LENGTH = "lut_max_cycle_length";

        public static final String STATUS_INITIAL_SYNC = "status_initial_sync";
        public static final String SYNC_DAY_DATA_ACTIVE = "sync_day_data_active";
        public static final String LAST_SYNC_DAY_DATA = "last_sync_day_data";

        public static final String SYNC_DATA_KEYS_VERSION = "sync_data_keys_version";
        public static final String SYNC_SYMPTOM_IDS = "sync_symptom_ids";
        public static final String SYNC_TREATMENT_IDS = "sync_treatment_ids";
        public static final String SYNC_EVENT_IDS = "sync_event_ids";

    }

    /**
     * Field names used in sync JSON. Day data keys are capitalised strings with spaces, such as
     * Cervical mucous, while metadata and response keys are lower case with underscores. Each must
     * be matched character for character.
     */
    public interface userSyncJsonKeys {

        public static final String OVULATION_DAY = "Ovulation day";


        // DAY DATA New Keys

        public static final String FLOW = "Flow";
        public static final String MOOD = "Mood";
        public static final String BBT = "BBT";
        /**
         * FAM is an alias, not a separate key. It holds the same string as BBT, so both constants
         * name the one JSON field BBT.
         */
        public static final String FAM = BBT;
        public static final String CERVICAL_MUCOUS = "Cervical mucous";
        public static final String CERVIX_POSITION = "Cervix position";
        public static final String CERVIX_TEXTURE = "Cervix texture";
        public static final String CERVIX_OPENING = "Cervix opening";

        public static final String SOURCE = "source";
        public static final String VERSION="version";
        public static final String OS = "os";
        public static final String OS_VERSION = "os_version";
        public static final String IN_APP_ID = "in_app_id";

        /**
         * Fixed values sent under the SOURCE, VERSION and OS keys above.
         */
        public static final String SOURCE_VALUE = "My Cycles";
        public static final String VERSION_VALUE = "4.0";
        public static final String OS_VALUE = "Android";
        /**
         * Not a literal. It is read from Build.VERSION.RELEASE when this interface is first
         * initialised, so it is not copied into other classes at compile time and reflects the
         * running device.
         */
        public static final String OS_VERSION_VALUE = Build.VERSION.RELEASE;


        // Configurations keys
        public static final String SELF_SELECT = "self_select";
        public static final String TEMPERATURE_UNITS = "temperature_units";
        public static final String OPK = "opk";
        public static final String MAX_CYCLE_LENGTH = "max_cycle_length";
        public static final String TTC = "ttc";

        // Config keys response
        public static final String RESPONSE_CAUSE = "cause";
        /**
         * Keys read back from server responses. RESPONSE_DATA and DATA both hold data, so either
         * one reads the same field.
         */
        public static final String RESPONSE_CONFIG = "config";
        public static final String RESPONSE_PASSWORD = "password";
        public static final String RESPONSE_USER_ID = "user_id";
        public static final String RESPONSE_USERNAME = "username";
        public static final String RESPONSE_MESSAGE ="message";
        public static final String RESPONSE_STATUS_CODE = "status_code";
        public static final String RESPONSE_DATA = "data";
        public static final String RESPONSE_RESPONSE_CODE = "response_code";

        // SUPPORTED KEYS Response
        public static final String SUPPORTED_CONFIG_KEYS = "supported_config_keys";


        // SUPPORTED SYNC KEYS Response
        public static final String SUPPORTED_KEYS = "supported_keys";

        public static final String DAYS_TO_SYNC = "days_to_sync";

        public static final String ID = "id";
        public static final String DATE_TIME_STRING = "date_time_string";
        public static final String CREATED_AT = "created_at";
        public static final String UPDATED_AT = "updated_at";
        public static final String LAST_SYNC = "last_sync";
        public static final String CLEAR_ALL = "clear_all";
        public static final String APP_NAME = "app_name";
        public static final String DATA = "data";
        public static final String DATE = "date";

        public static final String PERIOD_NOTES = "PeriodNotes";
        public static final String USER_DATA = "user_data";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";

        public static final String OFFSET = "offset";
        public static final String LIMIT = "limit";
        public static final String CONFIG_DATA = "config_data";

        /**
         * Here the constant names and stored strings differ: IS_COMMERCE_ON is is_ecommerce_on and
         * PROMPT_TO_SHOP is prompt_users_to_shop. JSON matching uses the strings.
         */
        public static final String IS_COMMERCE_ON="is_ecommerce_on";
        public static final String PROMPT_TO_SHOP="prompt_users_to_shop";







    }
    /**
     * Section names and choice labels held as text. CHOICE_TRUE and CHOICE_FALSE are the strings
     * True and False, so comparisons with them must be string comparisons, not boolean ones.
     */
    public interface dataDef {
        public static final String SECTION_SYMPTOMS = "Symptoms";
        public static final String SECTION_TREATMENTS = "Treatments";
        public static final String SECTION_EVENTS= "Events";

        public static final String CHOICE_NONE = "None";
        public static final String CHOICE_LIGHT = "Light";
        public static final String CHOICE_MEDIUM = "Medium";
        public static final String CHOICE_HEAVY = "Heavy";
        public static final String CHOICE_SPOTTING = "Spotting";


        public static final String CHOICE_TRUE = "True";
        public static final String CHOICE_FALSE= "False";
    }

    /**
     * Key strings for flagging changed data. The code that sets a flag and the code that reads it
     * must use the same constant.
     */
    public interface extras {
        public static final String CYCLE_DATA_CHANGED = "cycle_data_changed";
        public static final String DATA_CHANGED = "data_changed";
    }

    /**
     * Integer codes. NONE is -1. The flow codes run from 11 to 14 (LIGHT, MEDIUM, HEAVY,
     * SPOTTING), FERTILE_DAY_1 to FERTILE_DAY_5 run from 101 to 105, and PERIOD_FUTURE is 201.
     */
    public interface dayType {
        public static final int NONE = -1;
        public static final int FLOW_LIGHT = 11;
        public static final int FLOW_MEDIUM = FLOW_LIGHT + 1;
        public static final int FLOW_HEAVY = FLOW_MEDIUM + 1;
        public static final int FLOW_SPOTTING = FLOW_HEAVY + 1;

        public static final int PERIOD_FUTURE = 201;
        public static final int OVULATION_DAY = 202;
        /**
         * FERTILE_DAY_6 has the same value as OVULATION_DAY, 202. A switch cannot have separate
         * cases for both, since duplicate case labels do not compile, and a value of 202 matches
         * either name.
         */
        public static final int FERTILE_DAY_6 = OVULATION_DAY;
        public static final int FERTILE_DAY_1 = 101;
        public static final int FERTILE_DAY_2 = FERTILE_DAY_1 + 1;
        public static final int FERTILE_DAY_3 = FERTILE_DAY_2 + 1;
        public static final int FERTILE_DAY_4 = FERTILE_DAY_3 + 1;
        public static final int FERTILE_DAY_5 = FERTILE_DAY_4 + 1;
    }

    /**
     * Notification ids chain from 101: period 101, ovulation 102, fertile window 103 and birth
     * control pill 104. The pill has a time-of-day key below instead of a days key, and only the
     * other three have days keys.
     */
    public interface notifications {
        public int NOTIFICATION_PERIOD_ID = 101;
        public int NOTIFICATION_OVULATION_ID = NOTIFICATION_PERIOD_ID + 1;
        public int NOTIFICATION_FERTILE_WINDOW_ID = NOTIFICATION_OVULATION_ID + 1;
        public int NOTIFICATION_BIRTH_CONTROL_PILL_ID = NOTIFICATION_FERTILE_WINDOW_ID + 1;

        public String NOTIFICATION_PERIOD_REQUIRED = "notification_period_required";
        public String NOTIFICATION_OVULATION_REQUIRED = "notification_ovulation_required";
        public String NOTIFICATION_FERTILE_WINDOW_REQUIRED = "notification_fertile_window_required";
        public String NOTIFICATION_BIRTH_CONTROL_PILL_REQUIRED = "notification_birth_control_pill_required";

        public String NOTIFICATION_PERIOD_DAYS = "notification_period_days";
        public String NOTIFICATION_OVULATION_DAYS = "notification_ovulation_days";
        public String NOTIFICATION_FERTILE_WINDOW_DAYS = "notification_fertile_window_days";

        public String NOTIFICATION_PERIOD_MESSAGE = "notification_period_message";
        public String NOTIFICATION_OVULATION_MESSAGE = "notification_ovulation_message";
        public String NOTIFICATION_FERTILE_WINDOW_MESSAGE = "notification_fertile_window_message";
        public String NOTIFICATION_BIRTH_CONTROL_PILL_MESSAGE = "notification_birth_control_pill_message";

        // for notification if user opt for it on particular time of a day
        public String NOTIFICATION_BIRTH_CONTROL_PILL_TIME = "notification_birth_control_pill_time";

        /**
         * Keys for values passed with a notification: title, message and id.
         * EXTRA_NOTIFICATION_TIME further down uses the lower-case string notification_time.
         */
        public String EXTRA_NOTIFICATION_TITLE = "EXTRA_NOTIFICATION_TITLE";
        public String EXTRA_NOTIFICATION_MESSAGE = "EXTRA_NOTIFICATION_MESSAGE";
        public String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";

        public String LAST_PERIOD_NOTIFICATION_DATE = "last_period_notification_date";
        public String LAST_OVULATION_NOTIFICATION_DATE = "last_ovulation_notification_date";
        public String LAST_FERTILE_WINDOW_NOTIFICATION_DATE = "last_fertile_window_notification_date";
        public String LAST_BIRTH_CONTROL_PILL_NOTIFICATION_DATE = "last_birth_control_pill_notification_date";
        public String EXTRA_NOTIFICATION_TIME = "notification_time";
    }

    /**
     * A static nested class, like app, reached as C.passcode.NAME.
     */
    public static class passcode {
        public static final String PASSCODE = "passcode";
        /**
         * The two timeouts below are longs. The external-intent value, 120000, is forty times the
         * normal value of 3000.
         */
        public static final String PASSCODE_VERIFICATION_STATUS = "passcode_verification_status";

        // set timeout on activity temporary ,
        // after we reach again to activity that will check for timeout
        public static final long ACTIVITY_TIMEOUT_NORMAL = 3000;

        // set timeout on activity temporary ,
        // after we reach again to activity that will check for timeout, This
        // one used while activity started on behalf of external intent
        public static final long ACTIVITY_TIMEOUT_EXTERNAL = 120000;
    }


}
