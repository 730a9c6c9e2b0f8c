/*
 * Creates and upgrades the legacy my_cycles.sqlite database through one shared SQLiteOpenHelper
 * instance. A new database gets both tables from createTables. An existing version 1 database only
 * gets the sync_tracker table added when it is opened at version 2. Each CREATE statement uses IF
 * NOT EXISTS, so running it against a database that already has the table leaves that table
 * unchanged.
 */
package org.renbenex.mc.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import org.renbenex.mc.C;

/**
 * Helper class used to create the my_cycles version 1 (OLD) database only. Helps
 * in migrating data from my_cycles version 1 (OLD) to the medtracker database.
 */
public class DBHelperOld extends SQLiteOpenHelper implements C.data {

  /**
   * Opening at version 2 makes the helper call onUpgrade on a version 1 file, or onCreate when no
   * file exists yet.
   */
  private static final int DB_VERSION = 2;
  private static final String DB_NAME = "my_cycles.sqlite";

  /**
   * Uses _ID as the column name for an autoincrement key, and stores dates and
   * last_update_timestamp as integers.
   */
  final String CREATE_DAY_DATA_TABLE = "CREATE TABLE IF NOT EXISTS main ( " + _ID
      + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "

      + "date INTEGER NOT NULL, symptoms TEXT, treatments TEXT, events"
      + " TEXT, notes TEXT, "

      + "flow TEXT, mood TEXT, bbt TEXT, cervical_mucous TEXT, "
      + "cervix_position TEXT, cervix_texture TEXT, cervix_opening TEXT, "
      + "ovulation_day TEXT, last_update_timestamp INTEGER NOT NULL);";

  private final String CREATE_SYNC_TRAC_TABLE = "CREATE TABLE IF NOT EXISTS sync_tracker ( " + _ID
      + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
      + "month_year_timestamp"
      + " INTEGER NOT NULL DEFAULT 0, "

      + "last_sync_time"
      + " INTEGER NOT NULL DEFAULT 0, last_sync_all INTEGER NOT NULL DEFAULT 0, "
      + "last_sync_symptoms INTEGER NOT NULL DEFAULT 0, last_sync_events"
      + " INTEGER NOT NULL DEFAULT 0, last_sync_treatments"
      + " INTEGER NOT NULL DEFAULT 0, last_sync_notes"
      + " INTEGER NOT NULL DEFAULT 0, last_updated_time"
      + " INTEGER NOT NULL );";

  private static DBHelperOld dbHelper = null;

  protected static final String _ID = "_id";

  private DBHelperOld(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  /**
   * Synchronized, so concurrent first calls still build a single helper, and later calls return it
   * whatever Context they pass.
   */
  public static synchronized DBHelperOld getInstance(Context c) {
    if (dbHelper == null) {
      dbHelper = new DBHelperOld(c);
    }
    return dbHelper;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    createTables(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Only an upgrade from version 1 does any work, since sync_tracker is the only table version 1
    // lacks. A later version would need its own branch here.
    if (oldVersion == 1 && newVersion >= 2) {
      SQLiteInstrumentation.execSQL(db, CREATE_SYNC_TRAC_TABLE);
    }

  }

  protected void createTables(SQLiteDatabase db) {

    SQLiteInstrumentation.execSQL(db, CREATE_DAY_DATA_TABLE);
    SQLiteInstrumentation.execSQL(db, CREATE_SYNC_TRAC_TABLE);

  }

  /**
   * A where clause of "1" is true for every row, so this empties tableName and returns the count
   * of deleted rows.
   */
  protected int clearTable(SQLiteDatabase db, String tableName) {
    return SQLiteInstrumentation.delete(db, tableName, "1", null);
  }

}
