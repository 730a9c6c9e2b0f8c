/*
 * Serves health data as a content provider backed by one SQLite file holding a health-data table
 * and a sync table. Each operation opens the writable database, matches the URI against a lazily
 * built matcher and routes the call to the table for that match. Insert, update and query handle
 * only the two table URIs, while delete and getType also accept numbered-row URIs. Inserts notify
 * observers of the new row's URI, and updates and deletes notify the URI passed in. The authority
 * comes from MTValues, so these URIs, the matcher and MTClientDAO's getHealthDataUri all resolve
 * to the same paths.
 */
package org.renbenex.medtracker.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.util.MTValues;

public class MTHealthDataProvider extends ContentProvider {
    /**
     * Created in onCreate; every operation gets its database from this helper.
     */
    private MTDBHelper dbHelper;

    /**
     * getType returns the dir types for table URIs and the item types for numbered-row URIs.
     */
    private static final String HEALTH_DATA_DIR_MIME_TYPE = "vnd.android.cursor.dir/vnd.renbenex.healthdata";
    private static final String HEALTH_DATA_ITEM_MIME_TYPE = "vnd.android.cursor.item/vnd.renbenex.healthdata";
    private static final String SYNC_DIR_MIME_TYPE = "vnd.android.cursor.dir/vnd.renbenex.sync";
    private static final String SYNC_ITEM_MIME_TYPE = "vnd.android.cursor.item/vnd.renbenex.sync";

    /**
     * Match codes: 1 and 2 belong to the health-data table, 101 and 102 to the sync table.
     */
    public static final int ALL_ROWS = 1;
    public static final int SINGLE_ROW = 2;
    public static final int SYNC_KEYS_ALL = 101;
    public static final int SYNC_KEY = 102;

    public static final String URI_PREFIX = "content://";
    public static final String URI_HEALTHDATA_POSTFIX = "/mt_healthdata";

    /**
     * Both URIs are built on first use and then reused.
     */
    private Uri URI_DATA_USING_CLIENT_ID_ = null;
    private Uri URI_SYNC_ = null;

    /**
     * Returns the health-data table URI; insert appends the new row id to it.
     */
    public Uri getURI_DATA_USING_CLIENT_ID(){
        if(URI_DATA_USING_CLIENT_ID_ == null)
            URI_DATA_USING_CLIENT_ID_ = Uri.parse(URI_PREFIX + getAuthority() + URI_HEALTHDATA_POSTFIX);

        return URI_DATA_USING_CLIENT_ID_;
    }

    public Uri getURI_SYNC(){
        if(URI_SYNC_ == null)
            URI_SYNC_ = Uri.parse(URI_PREFIX + getAuthority() + "/mt_sync");

        return URI_SYNC_;
    }

    private UriMatcher uriMatcher_;

    /**
     * "#" matches only a numeric segment, so .../mt_healthdata/42 gives SINGLE_ROW while
     * .../mt_healthdata/abc gives NO_MATCH.
     */
    private UriMatcher getURIMatcher() {
        if (uriMatcher_ == null) {
            uriMatcher_ = new UriMatcher(UriMatcher.NO_MATCH);

            uriMatcher_.addURI(getAuthority(), "mt_healthdata", ALL_ROWS);
            uriMatcher_.addURI(getAuthority(), "mt_healthdata/#", SINGLE_ROW);

            uriMatcher_.addURI(getAuthority(), "mt_sync", SYNC_KEYS_ALL);
            uriMatcher_.addURI(getAuthority(), "mt_sync/#", SYNC_KEY);
        }

        return uriMatcher_;
    }

    private String getAuthority(){
        return MTValues.getHealthDataAuthority();
    }

    @Override
    public String getType(Uri uri) {
        // Any URI outside the four patterns throws IllegalArgumentException.
        switch (getURIMatcher().match(uri)) {
            case ALL_ROWS:
                return HEALTH_DATA_DIR_MIME_TYPE;

            case SYNC_KEYS_ALL:
                return SYNC_DIR_MIME_TYPE;

            case SINGLE_ROW:
                return HEALTH_DATA_ITEM_MIME_TYPE;

            case SYNC_KEY:
                return SYNC_ITEM_MIME_TYPE;

            default:
                throw new IllegalArgumentException("Unsupported uri : " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens or creates the file on the first getWritableDatabase call, not
        // here.
        dbHelper = new MTDBHelper(getContext());

        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // With no null-column hack, inserting an empty ContentValues fails instead of adding an
        // all-null row.
        String nullColumnHack = null;
        Uri insertedUri = null;

        switch (getURIMatcher().match(uri)) {
            case ALL_ROWS:
                long healthDataId = db.insert("mt_health_data", nullColumnHack, values);

                // db.insert returns -1 on failure and AUTOINCREMENT ids start at 1, so only a real
                // row produces a URI; other cases, including unmatched URIs, return null.
                if(healthDataId > 0){
                    insertedUri = ContentUris.withAppendedId(getURI_DATA_USING_CLIENT_ID(), healthDataId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                }

                break;

            case SYNC_KEYS_ALL:
                long syncId = db.insert("mt_sync", nullColumnHack, values);

                if(syncId > 0){
                    insertedUri = ContentUris.withAppendedId(getURI_SYNC(), syncId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                }
        }

        return insertedUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = 0;

        try{
            // Numbered-row URIs match no case here, so they update nothing and return 0.
            switch (getURIMatcher().match(uri)) {
                case ALL_ROWS:
                    updateCount = db.update("mt_health_data", values, selection, selectionArgs);

                    break;

                case SYNC_KEYS_ALL:
                    updateCount = db.update("mt_sync", values, selection, selectionArgs);
            }
        }catch(SQLiteConstraintException exception){}

        // Observers of the passed URI are notified whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return updateCount;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // A null projection returns every column; sortOrder is passed through unchanged, which is
        // where MTClientDAO's getDirtyData adds its LIMIT clause.
        switch (getURIMatcher().match(uri)) {

            case ALL_ROWS:
                qb.setTables("mt_health_data");
                break;

            case SYNC_KEYS_ALL:
                qb.setTables("mt_sync");
                break;
        }

        // By passing null as groupBy we ensure doesn't include "GROUP BY" expression.
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int deleteCount = 0;

        switch (getURIMatcher().match(uri)) {

            case ALL_ROWS:
                // A null selection becomes "1", which matches and deletes every row of the table.
                deleteCount = db.delete("mt_health_data", selection == null ? "1" : selection, selectionArgs);
                break;

            case SINGLE_ROW:
                // Segment 0 is the table name and segment 1 the row id; the matcher's "#" ensures
                // the id is numeric.
                String rowId = uri.getPathSegments().get(1);

                // Example: .../mt_healthdata/7 with selection "synced = ?" deletes where "_id=7
                // AND (synced = ?)", and selectionArgs still bind to the caller's placeholders.
                selection = "_id=" + rowId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                deleteCount = db.delete("mt_health_data", selection, selectionArgs);
                break;

            case SYNC_KEYS_ALL:
                deleteCount = db.delete("mt_sync", selection == null ? "1" : selection, selectionArgs);
                break;

            case SYNC_KEY:
                String rowId_sync = uri.getPathSegments().get(1);

                selection = "_id=" + rowId_sync
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                deleteCount = db.delete("mt_sync", selection, selectionArgs);
                break;
        }

        // Observers are notified even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleteCount;
    }

    private static class MTDBHelper extends SQLiteOpenHelper implements MTC.db {
        /**
         * Stored version 1; SQLiteOpenHelper calls onUpgrade only when this number is raised.
         */
        private static final int DB_VERSION = 1;

        /**
         * Dates and timestamps are INTEGER columns; MTClientDAO stores millisecond values from
         * Date.getTime and selects unsynced rows with synced = 0.
         */
        private final String CREATE_HEALTH_DATA_TABLE = "CREATE TABLE IF NOT EXISTS "
                + "mt_health_data" + " ( "
					+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
					+ "renbenex_id" + " TEXT, "
					+ "field_id" + " TEXT NOT NULL, "
					+ "value" + " TEXT, "
					+ "date" + " INTEGER NOT NULL, "
					+ "time" + " INTEGER, "
					+ "deleted" + " INTEGER, "
					+ "immutable" + " INTEGER, "
					+ "created_at" + " INTEGER NOT NULL, "
					+ "updated_at" + " INTEGER NOT NULL, "
					+ "synced" + " INTEGER, "
					+ "user_id" + " TEXT, "
					+ "relative_id" + " TEXT"
                + ");";
		
		/**
		 * Holds one sync_key text per row together with an updated_at time.
		 */
		private final String CREATE_SYNC_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ "mt_sync" + " ( "
					+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
					+ "sync_key" + " TEXT NOT NULL, "
					+ "updated_at" + " INTEGER NOT NULL"
				+ ");";
			
        private MTDBHelper(Context context) {
            super(context, "mt_healthdata.sqlite", null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS keeps these statements from failing when a table is already present.
			db.execSQL(CREATE_HEALTH_DATA_TABLE);
			db.execSQL(CREATE_SYNC_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
