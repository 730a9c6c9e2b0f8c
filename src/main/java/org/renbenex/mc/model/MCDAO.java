/*
 * Reads cycle-related health entries (BBT, ovulation day, miscarriage and OPK) over a date range
 * through DBQuery.queryAll. Each list is reduced to a single date, flag or temperature bound. One
 * instance is created lazily on the first getInstance call and shared after that. The sync method
 * fetches these kinds plus Flow over roughly the past two years, then has the shared
 * MCOvulationCalculator refresh its calculations.
 */
package org.renbenex.mc.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.mc.C;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;

public class MCDAO implements C.data {
  private static MCDAO dao = null;
  
  private MCDAO() {}
  
  public static MCDAO getInstance() {
    if(dao == null){
      dao = new MCDAO();
    }
    return dao;
  }

  public List<MTHealthData> getBBTData(Date start, Date end){
    return DBQuery.queryAll("BBT", start, end);
  }
  
  /**
   * Returns the date of the first entry, in the order queryAll gives, whose value reads as true.
   * Returns null if none does.
   */
  public Date getFirstOvulationDay(Date start, Date end){
    List<MTHealthData> list = DBQuery.queryAll("Ovulation day", start, end);
    if(list.size() > 0){
      for(MTHealthData hd : list){
        if(hd.getValueAsBoolean()){
          return hd.getDate();
          
        }
      }
    }
    return null;
  }
  
  public boolean hasMiscarriage(Cycle cycle) {
    return hasMiscarriage(cycle.startDay, cycle.endDay);
  }
  
  /**
   * True as soon as any Miscarriage entry in the range reads as true. False for an empty list.
   */
  public boolean hasMiscarriage(Date start, Date end){
    List<MTHealthData> list = DBQuery.queryAll("Miscarriage", start, end);
    if(list.size() > 0){
      for(MTHealthData hd : list){
        if(hd.getValueAsBoolean()){
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Returns the date of the first entry whose key is "Positive", ignoring case. Returns null
   * otherwise.
   */
  public Date getFirstValidOPKDay(Date start, Date end){
    List<MTHealthData> list = DBQuery.queryAll("OPK", start, end);
    if(list.size() > 0){
      for(MTHealthData hd : list){
        // A null entry or an entry with no key is skipped; scanning goes on to later entries.
        if(hd == null || hd.getValueAsStringKey() == null){
          continue;
        }
        if(hd.getValueAsStringKey().equalsIgnoreCase("Positive")){
          return hd.getDate();
        }
      }
    }
    return null;
  }
  
  /**
   * Skips readings of zero or below and returns -1 for an empty list. For readings 0, 97.5, 97.2:
   * minBBT goes from -1 to 0, then to 97.5, then to 97.2.
   */
  public double getMinBBT(Date start, Date end){
    double minBBT = -1;
    List<MTHealthData> list = DBQuery.queryAll("BBT", start, end);
    if(list.size() > 0){
      for(MTHealthData hd : list){
        double val = hd.getValueAsDouble();
        // An unset or zero reading is replaced by the next one.
        if(minBBT <= 0){
          minBBT = val;
        }
        if(val > 0 && val < minBBT){
          minBBT = val;
        }
      }
    }
    return minBBT;
  }
  
  /**
   * Starts at -1, so an empty list returns -1 and any positive reading replaces it.
   */
  public double getMaxBBT(Date start, Date end){
    double maxBBT = -1;
    List<MTHealthData> list = DBQuery.queryAll("BBT", start, end);
    if(list.size() > 0){
      for(MTHealthData hd : list){
        double val = hd.getValueAsDouble();
        if(val > maxBBT){
          maxBBT = val;
        }
      }
    }
    return maxBBT;
  }
  
  /**
   *  Sync recent data from server.
   */
  public void syncRecentCycleDataFromServer() {
    // Start two years and two days before today's local midnight.
    Calendar end = MTDateUtil.getLocalMidnight(Calendar.getInstance());
    Calendar start = MTDateUtil.getLocalMidnight(end);
    start.add(Calendar.YEAR, -2);
    start.add(Calendar.DAY_OF_MONTH, -2);
    
    // Flow is fetched along with the four kinds read by the query methods above.
    List<String> fieldsForCycle = new ArrayList<String>();
    fieldsForCycle.add("Flow");
    fieldsForCycle.add("BBT");
    fieldsForCycle.add("Ovulation day");
    fieldsForCycle.add("Miscarriage");
    fieldsForCycle.add("OPK");
    
    // Recalculates after every fetch, whether or not newData is set.
    MTQuery.getAllHealthData(fieldsForCycle, start.getTime(), end.getTime(), new MTQuery.MTHealthDataListListener() {      
      @Override
      public void onHealthData(List<MTHealthData> data, boolean newData) {
        // We might have already loaded the local cycle object at this point, so re-run.
        MCOvulationCalculator.getInstance().refreshCalculations();
      }
    });
  }
}
