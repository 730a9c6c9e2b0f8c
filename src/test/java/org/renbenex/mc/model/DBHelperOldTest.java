/*
 * Builds a version-1 database file by hand with only the main table, then opens the same path
 * through DBHelperOld so its upgrade runs. It checks that the sync_tracker table then exists and
 * that the version reads 2.
 */
package org.renbenex.mc.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.renbenex.mc.MCTestCase;
import org.robolectric.RuntimeEnvironment;

public class DBHelperOldTest extends MCTestCase {

  @Test
  public void upgradeFromVersionOneAddsTheSyncTracker() {
    Context context = RuntimeEnvironment.getApplication();
    SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("my_cycles.sqlite"), null);
    v1.execSQL("CREATE TABLE main (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, date INTEGER NOT NULL,"
        + " flow TEXT, last_update_timestamp INTEGER NOT NULL)");
    v1.setVersion(1);
    // The version must be set and the file closed before DBHelperOld opens that path, so the
    // helper finds version 1 already on disk.
    v1.close();

    SQLiteDatabase db = DBHelperOld.getInstance(context).getWritableDatabase();
    Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'sync_tracker'", null);
    assertEquals(1, c.getCount());
    c.close();
    assertEquals(2, db.getVersion());
  }
}
