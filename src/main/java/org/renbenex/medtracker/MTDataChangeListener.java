/*
 * Callback contract that hands an implementer a start date, an end date and a list of health data
 * entries.
 */
package org.renbenex.medtracker;

import java.util.ArrayList;
import java.util.Date;

import org.renbenex.medtracker.hd.MTHealthData;

public interface MTDataChangeListener {
	public void onDataChanged(Date start, Date end, ArrayList<MTHealthData> mtHealthDataList);
}
