package org.renbenex.mc.model;

import java.util.Calendar;
import java.util.Properties;

/**
 * This class is a DAY LEVEL VALUE OBJECT, It reflects a particular day's entries for a user
 *
 */
public class KeyValueDayDataOld {
  public long id;
  public Calendar lastUpdateTimestamp;
  public String flow;
  public String mood;
  public double bbt;
  public boolean ovulationDay;
  public String cervicalMucous;
  public String cervixPosition;
  public String cervixTexture;
  public String cervixOpening;

  public String notes;
  public Properties symptoms;
  public Properties treatments;
  public Properties events;
  
  public Calendar cal;
 
 
  /**
   * lastUpdateTimestamp and cal start as the same Calendar object, so changing one changes the
   * other until one is reassigned. id starts at -1 and the three property sets start empty.
   */
  public KeyValueDayDataOld(Calendar cal){
    id = -1;
    lastUpdateTimestamp = cal;
    symptoms= new Properties();
    treatments= new Properties();
    events = new Properties();
    ovulationDay =false;
    this.cal = cal;
  }
  
}
