package org.renbenex.mc.model;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;

/*
 * Just the very basics required to be set at the end of two 'period' markers in the user's ovulation data.
 */
public class Cycle {

  public Date startDay;
  public Date endDay;
  public Date periodEndDay;
  public Date ovulationDay;

  public boolean hasMiscarriage = false;

  private HashMap<Date, MTHealthData> healthDataMap = new HashMap<Date, MTHealthData>();

  /**
   * Looks up the cycle that holds the day after endDay. Returns null while endDay is unset, as it
   * is for an open cycle.
   */
  public Cycle getNextCycle() {
    Cycle nextCycle = null;
    if(endDay == null) {
      // Bail out if cycleEndDay isn't set.
    }
    else {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(endDay);
      calendar.add(Calendar.DATE, 1);      
      MCOvulationCalculator manager = MCOvulationCalculator.getInstance();
      nextCycle = manager.getCycleForDay(calendar.getTime());
    }
    return nextCycle;
  }

  public long getPeriodDuration() {
    if(periodEndDay != null && startDay != null) {
      // Both ends count, so a period from the 1st to the 5th is 5 days. Returns -1 when either end
      // is unset.
      return MTDateUtil.getDifferenceInDays(startDay, periodEndDay) + 1;
    }
    return -1; 
  }
  
  /**
   * Counts both ends. Returns -1 while the cycle is open, and expects startDay to be set.
   */
  public long getCycleLength() {
    if(endDay == null) {
      return -1;
    }
    return MTDateUtil.getDifferenceInDays(startDay, endDay) + 1;
  }

  // This cycle day starts at 1.
  public int getCycleDay(Date date) {
    if (date == null) {
      return -1;
    }
    else {
      // Both dates go to local midnight first, so the time of day is ignored. The start day itself
      // gives cycle day 1.
      int cycleDay = (int) (MTDateUtil.getDifferenceInDays(MTDateUtil.getLocalMidnight(date), MTDateUtil.getLocalMidnight(startDay)));
      cycleDay += 1;
      return cycleDay;
    }
  }
  
  public int getOvulationCycleDay() {
    return getCycleDay(ovulationDay);
  }

  public boolean isDateWithinCycle(Date date) {
    boolean isWithinCycle = false;
    // A null endDay means the cycle is open, so any date on or after startDay counts. Only the
    // argument is moved to local midnight, so stored bounds must already be at midnight.
    if(date == null || startDay == null) {
      // Do nothing.
    }
    else {
      // Get a local midnight representation of the date.
      date = MTDateUtil.getLocalMidnight(date).getTime();
      
      if((date.after(startDay) || date.equals(startDay))
        && (endDay == null || (date.before(endDay) || date.equals(endDay)))) {
        isWithinCycle = true;
      }
    }
    return isWithinCycle;
  }
  
  public boolean isDateWithinPeriodDuration(Date date) {
    boolean isWithinPeriodDuration = false;
    if(date == null) {
      // Do nothing.
    }
    else {
      // Get a local midnight representation of the date.
      date = MTDateUtil.getLocalMidnight(date).getTime();
      
      // Expects startDay to be set. Returns false while periodEndDay is unset.
      if((date.after(startDay) || date.equals(startDay))
        && (periodEndDay != null && (date.before(periodEndDay) || date.equals(periodEndDay)))) {
        isWithinPeriodDuration = true;
      }
    }
    return isWithinPeriodDuration;
  }

  @Override
  public String toString() {
    return "Start: " + startDay + " period ending: " + periodEndDay + " and ending on: " + endDay + "\\nOvulation Day: " + ovulationDay;
  }

  public void addFlowToCycle(MTHealthData flowData) {
    Date flowDate = flowData.getDate();
    // Entries are keyed by the exact Date instant. A second flow for the same instant replaces the
    // first, and lookups must use that same instant.
    healthDataMap.put(flowDate, flowData);
  }

  /**
   * @param date 
   * @return the flow value for the date supplied
   */
  public String getFlowForDate(Date date) {
    if(healthDataMap != null) {
      MTHealthData hd = healthDataMap.get(date);
      if(hd != null) { // Could be null if we have no data or flow data for this date.
        String flowValue = hd.getValueAsStringValue();
        if(flowValue != null) {
          // Any casing is accepted, but the canonical spelling is returned. Unknown values give
          // null.
          if(flowValue.equalsIgnoreCase("Light")) {
            return "Light";
          }
          else if(flowValue.equalsIgnoreCase("Medium")) {
            return "Medium";
          }
          else if(flowValue.equalsIgnoreCase("Heavy")) {
            return "Heavy";
          }
          else if(flowValue.equalsIgnoreCase("Spotting")) {
            return "Spotting";
          }  
        }
      }
    }
    return null;
  }
}
