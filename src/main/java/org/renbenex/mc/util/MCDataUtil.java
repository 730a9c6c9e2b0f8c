/*
 * Helpers that turn period and fertility entries into calendar day decorations and decide cycle
 * boundaries from neighbouring flow entries. Flow strings and fertility levels are looked up in
 * two static colour maps filled once when the class loads. The chosen colour resource is resolved
 * through the application context onto the day item's top bar. The two boundary tests take a day
 * plus two neighbouring entries, and they reject the boundary when a neighbour carries flow close
 * enough in calendar days.
 */
package org.renbenex.mc.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.renbenex.mc.R;
import org.renbenex.mc.calculation.MCOvulationCalculator.FERTILITY;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTCalendarDayItem;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTHealthDataUtil;

public class MCDataUtil extends MTHealthDataUtil{

	
	/**
	 * Keys are matched exactly and case-sensitively, so a value such as "light" finds no colour
	 * and leaves the day undecorated.
	 */
	private static final Map<String, Integer> mappedFlowColors = new HashMap<String, Integer>();
	static{
		mappedFlowColors.put("Spotting", R.color.period_spotting);
		mappedFlowColors.put("Light", R.color.period_light);
		mappedFlowColors.put("Medium", R.color.period_medium);
		mappedFlowColors.put("Heavy", R.color.period_heavy);
	}
	
	private static final Map<FERTILITY, Integer> mappedFertilityColors = new HashMap<FERTILITY, Integer>();
	static{
		// NONE maps to a transparent colour, so a non-fertile day is still flagged as needing a
		// top bar, but the bar is invisible.
		mappedFertilityColors.put(FERTILITY.NONE, R.color.transparent);
		mappedFertilityColors.put(FERTILITY.OVULATION_DAY, R.color.ovulation_day);
		mappedFertilityColors.put(FERTILITY.FERTILE_DAY_1, R.color.fertile_day_1);
		mappedFertilityColors.put(FERTILITY.FERTILE_DAY_2, R.color.fertile_day_2);
		mappedFertilityColors.put(FERTILITY.FERTILE_DAY_3, R.color.fertile_day_3);
		mappedFertilityColors.put(FERTILITY.FERTILE_DAY_4, R.color.fertile_day_4);
		mappedFertilityColors.put(FERTILITY.FERTILE_DAY_5, R.color.fertile_day_5);
	}
	
	
	/**
	 * This array backs the continuation test in isContinualFlow, where Spotting counts as flow.
	 */
	private static String[] flowValues ={"Spotting", "Light", "Medium", "Heavy"};  //TODO do not hardcode
	
	
	/**
	 * Window in calendar days within which an earlier Light, Medium or Heavy entry means the
	 * current day continues a period rather than starting one.
	 */
	private static final int MAX_DAYS_DIFFERENCE = 15;
	
	public static double getTemperatureInCelcius(double inF){
		// Doubles throughout keep 5/9 from dividing to zero as integers; for example 212 F gives
		// 5/9 × 180 = 100 C.
		return (double)5 / (double)9 * (inF - (double)32);
	}
	
	public static double getTemperatureInFahrenheit(double inC){
		// Inverse of the conversion above: 37 C gives 1.8 × 37 + 32 = 98.6 F.
		return (double)9 / (double)5 * inC + (double)32;
	}
	
	public static MTCalendarDayItem setDayTopBar(MTCalendarDayItem item, String value) {
		// Values outside the four flow keys, including None, leave the item unchanged, and it is
		// still returned.
		if(mappedFlowColors.containsKey(value)){
			item.isTopBarRequired = true;
			item.topBarColor = MTApp.getContext().getResources()
					.getColor(mappedFlowColors.get(value));
		}
		
		return item;
	}
	
	public static MTCalendarDayItem setFutureFlowTopBar(MTCalendarDayItem item) {
		if(item==null){
			return null;
		}
		item.isTopBarRequired = true;
		// Predicted flow days get a drawable instead of a colour, so their top bar differs from
		// recorded flow.
		item.topBarImage = R.drawable.cal_topbar_1;
		return item;
	}
	
	public static MTCalendarDayItem setDayTopBar(MTCalendarDayItem item, FERTILITY value) {
		if (item!=null && value != null) {
			int color = mappedFertilityColors.get(value);
			item.isTopBarRequired = true;
			item.topBarColor = MTApp.getContext().getResources()
					.getColor(color);
		}
		return item;
	}

	//Cases when it is a start of cycle:
	//the day has a flow other than spotting or none
	//neither of the two previous entries within 15 days was light, medium or heavy flow
	public static boolean isCycleStartDay(MTHealthData fd,
			MTHealthData fdp1, MTHealthData fdp2) {
		
		if(fd == null || fd.getValueAsStringKey() == null){
			return false;
		}
		
		// Matching here ignores case, unlike the colour lookup. Any other non-null key passes on
		// to the neighbour checks, not only Light, Medium or Heavy.
		if (fd.getValueAsStringKey().equalsIgnoreCase("Spotting")
				|| fd.getValueAsStringKey().equalsIgnoreCase("None")) {
			return false;
		}
		
		// Spotting on a previous entry does not block a start. Example: Medium on day 20 with
		// Light on day 10 gives a gap of 10, within 15, so day 20 is not a start; with Light on
		// day 1 the gap is 19 and the check falls through to fdp2.
		if(fdp1 != null && fdp1.getValueAsStringKey() != null && 
				MTDateUtil.getDifferenceInDays(MTDateUtil.getLocalMidnight(fd.getDate()), 
						MTDateUtil.getLocalMidnight(fdp1.getDate())) <= MAX_DAYS_DIFFERENCE &&
				(fdp1.getValueAsStringKey().equalsIgnoreCase("Light")
				|| fdp1.getValueAsStringKey().equalsIgnoreCase("Medium") ||
				fdp1.getValueAsStringKey().equalsIgnoreCase("Heavy") )
				){
			return false;
		}
		
		if(fdp2 != null && fdp2.getValueAsStringKey() != null && 
				MTDateUtil.getDifferenceInDays(MTDateUtil.getLocalMidnight(fd.getDate()), 
						MTDateUtil.getLocalMidnight(fdp2.getDate())) <= MAX_DAYS_DIFFERENCE &&
				(fdp2.getValueAsStringKey().equalsIgnoreCase("Light")
				|| fdp2.getValueAsStringKey().equalsIgnoreCase("Medium") ||
				fdp2.getValueAsStringKey().equalsIgnoreCase("Heavy") )
				){
			return false;
		}
		
		return true;
	}

	//Cases when it is the last day of period cycle:
	//the day has a flow other than none
	//neither of the next two entries continues the flow within 2 days
	public static boolean isPeriodLastDay(MTHealthData fd, MTHealthData next, MTHealthData afterNext) {
		
		// Spotting counts as flow here, so a lone spotting day can end a period.
		if ((fd == null) || (fd.getValue() == null) || fd.getValueAsStringKey().equalsIgnoreCase("None")){
			return false;
		}else if(isContinualFlow(fd, next) || isContinualFlow(fd, afterNext)){
			return false;
		}
		
		return true;
	}
	
	private static boolean isContinualFlow(MTHealthData fd, MTHealthData next){
		if(next != null && next.getValue() != null){
			// Dates pass through getLocalMidnight first, so entries logged at different times of
			// day compare by calendar day.
			long daysDifferenceNext = MTDateUtil.getDifferenceInDays(MTDateUtil.getLocalMidnight(fd.getDate()), 
					MTDateUtil.getLocalMidnight(next.getDate()));
			// Example: fd on day 5 and Light on day 7 gives 2, so flow continues and day 5 is not
			// the last; Light on day 8 gives 3 and does not count. The value must equal an entry
			// in flowValues exactly.
			if(daysDifferenceNext <= 2 &&  Arrays.asList(flowValues).contains(next.getValue())){
				return true;
			}
		}
		return false;
	}
}
