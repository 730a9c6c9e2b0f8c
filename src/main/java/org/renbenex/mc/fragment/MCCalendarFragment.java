/*
 * Fills the top bar of each calendar day cell, first from the ovulation calculator's predictions
 * and then from data recorded for that day. The fertility state is set first, the predicted-period
 * marker second, and any logged flow value last, so the recorded flow is the final value written
 * to the bar.
 */
package org.renbenex.mc.fragment;

import android.view.View;

import java.util.Calendar;
import java.util.Map;

import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.util.MCDataUtil;
import org.renbenex.medtracker.activity.fragment.MTCalendarFragment;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTCalendarDayItem;

public class MCCalendarFragment extends MTCalendarFragment implements View.OnClickListener {

    @Override
    public void updateMTCalendarDayItemWithTopBar(Calendar day,
            Map<String, MTHealthData> dayData, MTCalendarDayItem dayItem) {
        
        // The fertility level is looked up from the calculator singleton for the cell's date,
        // whether or not any health data exists for that day.
        MCOvulationCalculator.FERTILITY fertility = MCOvulationCalculator.getInstance().getFertilityForDay(day.getTime());
        
        // top bar will contain fertility information + data
        MCDataUtil.setDayTopBar(dayItem, fertility);
        
        // set a future date icon.
        if (MCOvulationCalculator.getInstance().isPredictedPeriodDate(day.getTime())) {
            MCDataUtil.setFutureFlowTopBar(dayItem);
        }
        
        // update the top bar with the exact flow if it exists.
        if (dayData.containsKey("Flow")) {
            // The value is looked up only after containsKey confirms it, so days without a
            // recorded "Flow" entry keep the predicted values set above.
            MTHealthData hd = dayData.get("Flow");
            String flowValue = hd.getValueAsStringValue();
            
            MCDataUtil.setDayTopBar(dayItem, flowValue);
        }
    }
}
