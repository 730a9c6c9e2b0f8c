/*
 * Turns legacy per-day records into health data entries for the newer store. Each filled-in field
 * becomes its own entry, dated at local midnight of the record's day. Each entry's created and
 * updated times come from the record's last update, and it is marked as saved. Choice-based fields
 * are mapped from their stored names to choice ids from the data definitions. Tracker sections are
 * matched key by key against their definitions.
 */
package org.renbenex.mc.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;

public class DBMigrator {

  /**
   * Checks whether the old database file exists by trying a read-only open and closing it at once.
   */
  public boolean isOldDatabasePresent(Context context) {
    SQLiteDatabase db = null;
    try {
      String dbPath = context.getDatabasePath("my_cycles.sqlite").toString();
      db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
      db.close();
    }
    catch (SQLiteException e) {
      // The old database cannot be opened, so treat it as absent.
    }
    
    // db stays null only when openDatabase threw, so a non-null value means the file opened.
    return (db != null);
  }
  
  /**
   * A null record gives an empty list. Otherwise entries are added in field order: choice fields,
   * then BBT, ovulation day, notes, then symptoms, treatments and events.
   */
  public List<MTHealthData> getHealthDataList(KeyValueDayDataOld kvData) {
    MHDataDefManager ddm = MHDataDefManager.getInstance();
    Map<String, MHDataDef> dataDefMap = ddm.getDataDefinitions();
    List<MTHealthData> hdList = new ArrayList<MTHealthData>();
    if (kvData != null) {
      Date d = MTDateUtil.getLocalMidnight(kvData.cal).getTime();
      // Converts milliseconds to whole seconds. For example, 1500000000123 ms becomes 1500000000.
      long lut = kvData.lastUpdateTimestamp.getTimeInMillis() / 1000L;

      // Flow
      addHealthDataIfPresent(hdList, d, kvData.flow, dataDefMap.get("Flow"), lut);

      addHealthDataIfPresent(hdList, d, kvData.mood, dataDefMap.get("Mood"), lut);

      addHealthDataIfPresent(hdList, d, kvData.cervicalMucous, dataDefMap.get("Cervical mucous"), lut);

      addHealthDataIfPresent(hdList, d, kvData.cervixPosition, dataDefMap.get("Cervix position"), lut);

      addHealthDataIfPresent(hdList, d, kvData.cervixTexture, dataDefMap.get("Cervix texture"), lut);

      addHealthDataIfPresent(hdList, d, kvData.cervixOpening, dataDefMap.get("Cervix opening"), lut);

      // A BBT of zero or less counts as not recorded. A value such as 97.6 is stored as the text
      // "97.6".
      if (kvData.bbt > 0) {
        MTHealthData hd = new MTHealthData(d, "BBT", "" + kvData.bbt);
        addToDataList(hdList, hd, lut);
      }

      // Only a true flag is migrated, stored as the text "true".
      if (kvData.ovulationDay) {
        MTHealthData hd = new MTHealthData(d, "Ovulation day", "" + kvData.ovulationDay);
        addToDataList(hdList, hd, lut);
      }

      if (!TextUtils.isEmpty(kvData.notes)) {
        MTHealthData hd = new MTHealthData(d, "PeriodNotes", "" + kvData.notes);
        addToDataList(hdList, hd, lut);
      }

      addTrackerItems(hdList, d, kvData.symptoms, "Symptoms", lut);
      addTrackerItems(hdList, d, kvData.treatments, "Treatments", lut);
      addTrackerItems(hdList, d, kvData.events, "Events", lut);

    }

    return hdList;
  }

  /**
   * Stamps the entry's created and updated times with the same seconds value and flags it as
   * saved, using the WithoutFlags setters, before adding it to the list.
   */
  private void addToDataList(List<MTHealthData> hdList, MTHealthData hd, long lut) {
    hd.setCreatedAtWithoutFlags(lut);
    hd.setUpdatedAtWithoutFlags(lut);
    hd.setSavedWithoutFlags(true);
    hdList.add(hd);
  }

  private void addHealthDataIfPresent(List<MTHealthData> hdList, Date date, String value, MHDataDef dataDef, long lut) {
    // An empty value or "None", in any letter case, means nothing was recorded for that field, so
    // no entry is made.
    if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("None")) {
      MTHealthData hd = new MTHealthData(date, dataDef.getId(), getChoiceId(value, dataDef.getChoices()));
      addToDataList(hdList, hd, lut);
    }
  }

  /**
   * Matches names without regard to case and returns the first matching choice's id, or null when
   * no name matches.
   */
  private String getChoiceId(String choiceName, List<MHDataDef.MHDataDefChoice> choiceList) {
    String choiceId = null;
    for (MHDataDef.MHDataDefChoice choice : choiceList) {
      if (choiceName.equalsIgnoreCase(choice.getName())) {
        choiceId = choice.getId();
        break;
      }
    }
    return choiceId;
  }
  
  private void addTrackerItems(List<MTHealthData> hdList, Date date, Properties properties, String section, long lut){
    if(properties == null 
        || properties.isEmpty()){
      return;
    }
    
    MHDataDefManager ddm = MHDataDefManager.getInstance();
    List<MHDataDef> ddList = ddm.getSectionDefinitions(section);
    for(MHDataDef dd : ddList){
      // Only keys that equal a definition id in the section are migrated. Other keys in the
      // properties are ignored.
      if(properties.containsKey(dd.getId())){
        String value = properties.getProperty(dd.getId());
        // Empty, "false" and "None" values mark an unchecked item. Any other text is stored
        // unchanged as the entry value.
        if(!TextUtils.isEmpty(value) && 
            !value.equalsIgnoreCase("false") &&
              !value.equalsIgnoreCase("None")){
          MTHealthData hd = new MTHealthData(date, dd.getId(), value);
          addToDataList(hdList, hd, lut);
        }
      }
    }
  }
}
