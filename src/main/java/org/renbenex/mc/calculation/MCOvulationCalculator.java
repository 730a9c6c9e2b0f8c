/*
 * Groups stored menstrual-flow records into cycles, turns them into average cycle, period and
 * luteal-phase lengths kept in preferences, then fills each cycle's missing end, period-end and
 * ovulation days and answers date questions from the result. refreshCalculations drives the whole
 * path: getCycles reads and splits the flow data, the averages are written, getCompleteCycleData
 * fills the gaps using those averages, and the list becomes cachedCycles before a local broadcast
 * goes out and notifications are rescheduled. The query methods all go through getCycleForDay,
 * which reads the cache and appends predicted future cycles to it on demand. Until
 * refreshCalculations has stored a non-empty list, the cache is empty and every query answers null
 * or NONE.
 */
package org.renbenex.mc.calculation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.mc.activity.notification.MCNotificationUtil;
import org.renbenex.mc.model.Cycle;
import org.renbenex.mc.model.MCDAO;
import org.renbenex.mc.util.MCDataUtil;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;

public class MCOvulationCalculator {

    /**
     * Action string shared by the broadcast sent in notifyMCOvulationCalculatorUpdated and the
     * filter built in registerMCOvulationCalculatorBroadcastReceiver; the two must match for
     * receivers to hear anything.
     */
    private static final String MCOvulationCalculatorBroadcast = "MCOvulationCalculatorBroadcast";

    /**
     * Lazily created singleton; calculator_mutex makes the null check and creation atomic so two
     * threads cannot build two instances.
     */
    private static MCOvulationCalculator _calculator = null;
    private static final Object calculator_mutex = new Object();

    /**
     * Plain list, so duplicates are kept: registering a listener twice means two calls per
     * notification, and each unregister removes one entry.
     */
    protected List<MCOvulationCalculationListener> mObservers = new ArrayList<MCOvulationCalculator.MCOvulationCalculationListener>();

    /**
     * Null until first read or refresh; refreshCalculations replaces it wholesale, and
     * getCycleForDay appends generated future cycles to it.
     */
    private List<Cycle> cachedCycles = null;

    public static MCOvulationCalculator getInstance() {
        synchronized (calculator_mutex) {
            if (_calculator == null) {
                _calculator = new MCOvulationCalculator();
            }
        }
        return _calculator;
    }

    private MCOvulationCalculator() {

    }

    /**
     * FERTILE_DAY_1 is five cycle days before ovulation and FERTILE_DAY_5 the day before it.
     */
    public enum FERTILITY {
        OVULATION_DAY, FERTILE_DAY_1, FERTILE_DAY_2, FERTILE_DAY_3, FERTILE_DAY_4, FERTILE_DAY_5, NONE
    };

    public FERTILITY getFertilityForDay(Date date) {
        Cycle cycle = getCycleForDay(date);
        if (cycle == null) {
            return FERTILITY.NONE;
        }

        // Both positions come from the same Cycle, so only their difference matters here.
        int cycleDay = cycle.getCycleDay(date);
        int ovulationDayPosition = cycle.getOvulationCycleDay();

        // Example: ovulation on cycle day 14 gives day 9 FERTILE_DAY_1, day 13 FERTILE_DAY_5, day
        // 14 OVULATION_DAY, and day 8 or 15 NONE.
        return cycleDay == ovulationDayPosition ? FERTILITY.OVULATION_DAY : cycleDay == ovulationDayPosition - 5 ? FERTILITY.FERTILE_DAY_1
                        : cycleDay == ovulationDayPosition - 4 ? FERTILITY.FERTILE_DAY_2 : cycleDay == ovulationDayPosition - 3 ? FERTILITY.FERTILE_DAY_3
                                : cycleDay == ovulationDayPosition - 2 ? FERTILITY.FERTILE_DAY_4 : cycleDay == ovulationDayPosition - 1 ? FERTILITY.FERTILE_DAY_5
                                        : FERTILITY.NONE;
    }

    public boolean isPredictedPeriodDate(Date date) {
        Date today = MTDateUtil.getTodayMidnightInLocal().getTime();

        Cycle daysCycle = getCycleForDay(date);

        // Only dates later than today's local midnight count, so past days inside a recorded
        // period are not reported as predicted; a null date gives false, as getCycleForDay also
        // returns null for it.
        return date != null && date.after(today) && daysCycle != null && daysCycle.isDateWithinPeriodDuration(date);
    }

    /**
     * Fixed 14-day fallback, also used by completeCycle when the stored luteal phase places
     * ovulation outside the cycle.
     */
    public static int getDefaultLutealPhaseDuration() {
        return 14;
    }

    public int getAverageLutealPhaseDuration() {
        // These three getters return the stored preferences that refreshCalculations overwrites
        // whenever enough qualifying cycles exist.
        return PreferenceUtil.getLutealPhaseDuration();
    }

    public int getAveragePeriodDuration() {
        return PreferenceUtil.getAveragePeriodLength();
    }

    public int getAverageCycleLength() {
        return PreferenceUtil.getAverageCycleLength();
    }

    public Date getNextPeriodDate() {
        // Uses the current moment rather than local midnight; the answer is the start day of the
        // cycle after the one containing now, and a missing cycle at either step gives null.
        Cycle cycle = getCycleForDay(new Date());

        if (cycle == null) {
            return null;
        }

        Cycle nextCycle = cycle.getNextCycle();

        if (nextCycle == null) {
            return null;
        }

        return nextCycle.startDay;
    }

    public Date getNextOvulationDate() {
        Date today = MTDateUtil.getLocalMidnight(new Date()).getTime();

        Cycle thisCycle = getCycleForDay(today);

        if (thisCycle == null) {
            return null;
        }

        Date ovulationDay = thisCycle.ovulationDay;

        if (ovulationDay == null) {
            return null;
        }

        // Steps forward cycle by cycle until reaching an ovulation not earlier than today's
        // midnight, so an ovulation dated today is returned.
        while (ovulationDay.before(today)) {
            thisCycle = thisCycle.getNextCycle();
            ovulationDay = thisCycle.ovulationDay;
        }

        return ovulationDay;
    }

    public Date getNextStartOfFertileWindow() {
        Date today = MTDateUtil.getLocalMidnight(new Date()).getTime();

        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // Looks five days ahead so the returned window start is not before today. Example: if
        // today is day D and the next ovulation is day D+7, the target is D+5 and the result is
        // D+2; an ovulation at D+4 is earlier than the target, so the next cycle's ovulation is
        // used instead.
        cal.add(Calendar.DAY_OF_MONTH, 5);

        Date future_ovulation_day = cal.getTime();

        Cycle thisCycle = getCycleForDay(future_ovulation_day);

        if (thisCycle == null) {
            return null;
        }

        Date ovulationDay = thisCycle.ovulationDay;

        if (ovulationDay == null) {
            return null;
        }

        while (ovulationDay.before(future_ovulation_day)) {
            thisCycle = thisCycle.getNextCycle();
            // The same Crashlytics key is overwritten on each step, so a crash report keeps only
            // the last cycle stepped into.
            Crashlytics.setString("breadCrumb", "FW: " + thisCycle.toString());
            ovulationDay = thisCycle.ovulationDay;
        }

        Calendar ovulation_cal = Calendar.getInstance();
        ovulation_cal.setTime(ovulationDay);
        // The window is the five days before ovulation, matching FERTILE_DAY_1 in
        // getFertilityForDay.
        ovulation_cal.add(Calendar.DAY_OF_MONTH, -5);

        return ovulation_cal.getTime();
    }

    public Date getNextEndOfFertileWindow() {
        Date startFertileWindow = getNextStartOfFertileWindow();

        // If no window start was found, getCycleForDay receives null and this method returns null.
        Cycle fertileCycle = getCycleForDay(startFertileWindow);

        if (fertileCycle == null) {
            return null;
        }

        return fertileCycle.ovulationDay;
    }

    public void refreshCalculations() {
        List<Cycle> cycles = getCycles();
        // With no flow data the empty list is cached and the method returns before the broadcast
        // and notification updates further down.
        if (cycles == null || cycles.size() == 0) {
            cachedCycles = cycles;
            MTDebug.log("Absolutely no cycles");
            return;
        }

        Date today = MTDateUtil.getLocalMidnight(new Date()).getTime();

        int size = cycles.size();

        int cyclesTotalDays = 0;
        int cyclesForAverage = 0;

        int periodTotalDays = 0;
        int periodsForAverage = 0;

        int lutealPhaseTotalDays = 0;
        int lutealPhasesForAverage = 0;

        // Cycles of this length or longer are left out of the cycle-length average.
        int maxCycleLength = PreferenceUtil.getIgnoreCyclesGreaterThan();
        MTDebug.breadCrumb("Max Cycle Length: " + maxCycleLength);

        // With a single cycle no averages are recalculated and the stored preferences stay as they
        // were.
        if (size >= 2) {

            // take average of last 12 cycles that aren't abnormal
            for (int i = size - 1; i >= 0; i--) {
                // Walks from the newest cycle backwards, so the averages reflect the most recent
                // qualifying cycles.
                Cycle cycle = cycles.get(i);
                long currentPeriodLength = cycle.getPeriodDuration();
                long currentCycleLength = cycle.getCycleLength();

                // Cycles with a recorded miscarriage count toward neither the period nor the cycle
                // average.
                boolean hasMiscarriage = MCDAO.getInstance().hasMiscarriage(cycle);

                if (!hasMiscarriage) {

                    // period length
                    if (currentPeriodLength > 0) {
                        // Periods ending within three days of today, before or after, are skipped.
                        long daysToToday = MTDateUtil.getDifferenceInDays(cycle.periodEndDay, today);
                        if (Math.abs(daysToToday) > 3) {
                            periodTotalDays += currentPeriodLength;
                            periodsForAverage++;
                        }
                    }

                    // Only lengths from 3 up to one less than the limit count; with a limit of 60,
                    // a 59-day cycle counts and a 60-day one does not.
                    if (currentCycleLength > 2 && currentCycleLength < maxCycleLength) {
                        cyclesTotalDays += currentCycleLength;
                        cyclesForAverage++;
                    }
                }

                // The scan stops once 12 cycle lengths are counted, which also caps how many
                // periods are counted.
                if (cyclesForAverage >= 12) {
                    break;
                }

            }

            // At least two periods are required; the cast truncates, so 5, 5 and 6 days give 16 /
            // 3 = 5.33 and store 5.
            if (periodsForAverage > 1) {
                double averagePeriodLength = ((double) periodTotalDays) / ((double) periodsForAverage);
                PreferenceUtil.setAveragePeriodLength((int) averagePeriodLength);
            }

            // A single qualifying cycle is enough here; 28 and 31 days give 29.5 and store 29.
            if (cyclesForAverage >= 1) {
                double averageCycleLength = ((double) cyclesTotalDays) / ((double) cyclesForAverage);
                PreferenceUtil.setAverageCycleLengthFromCalculations((int) averageCycleLength);
            }

            // LUTEAL
            // The stored luteal phase (the user's setting, 14 by default) is kept unless TTC is
            // on and at least two cycles give a positive phase. This scan covers every cycle.
            if (PreferenceUtil.isTTC()) {
                for (int i = size - 1; i >= 0; i--) {
                    Cycle cycle = cycles.get(i);

                    // The newest cycle from getCycles has no endDay yet, and each ovulation helper
                    // returns null without one, so only closed cycles can contribute.
                    Date ovulationDay = getOvulationDayForTTC(cycle);

                    if (ovulationDay != null) {
                        long currentLutealPhase =
                                MTDateUtil.getDifferenceInDays(MTDateUtil.getLocalMidnight(ovulationDay.getTime()), MTDateUtil.getLocalMidnight(cycle.endDay));
                        if (currentLutealPhase > 0) {
                            lutealPhaseTotalDays += currentLutealPhase;
                            lutealPhasesForAverage++;
                        }
                    }

                }

                // Needs two positive phases; 12 and 13 days give 12.5 and store 12.
                if (lutealPhasesForAverage > 1) {
                    double averageLutealPhase = ((double) lutealPhaseTotalDays) / ((double) lutealPhasesForAverage);
                    PreferenceUtil.setLutealPhaseDuration((int) averageLutealPhase);
                }
            }

        } else {
            MTDebug.log("Not enough cycles foo");
        }

        // These breadcrumbs record the values after any update above, giving crash reports the
        // inputs used to complete the cycles.
        MTDebug.breadCrumb("Max Cycle Length: " + maxCycleLength);
        MTDebug.breadCrumb("isTTC: " + PreferenceUtil.isTTC());
        MTDebug.breadCrumb("LutealPhase: " + PreferenceUtil.getLutealPhaseDuration());
        MTDebug.breadCrumb("Avg Cycle Length: " + PreferenceUtil.getAverageCycleLength());
        MTDebug.breadCrumb("Avg Period Length: " + PreferenceUtil.getAveragePeriodLength());

        // Fills in missing data
        getCompleteCycleData(cycles);

        // Replacing the cache drops any future cycles generated earlier, so they are rebuilt later
        // from the new averages.
        cachedCycles = cycles;

        if (cycles != null && cycles.size() > 0) {
            try {
                // The newest cycle's dates are stored at local midnight; any exception while
                // storing them is only logged, and the broadcast and notification updates still
                // run.
                Cycle lastCycle = cycles.get(cycles.size() - 1);

                PreferenceUtil.setLastPeriodFirstDate(MTDateUtil.getLocalMidnight(lastCycle.startDay).getTime());
                PreferenceUtil.setLastPeriodEndDate(MTDateUtil.getLocalMidnight(lastCycle.periodEndDay).getTime());
                PreferenceUtil.setLastCycleOvulationDate(MTDateUtil.getLocalMidnight(lastCycle.ovulationDay).getTime());

            } catch (Exception e) {
                MTDebug.log("Exception: " + e);
            }
        }

        // Receivers registered through registerMCOvulationCalculatorBroadcastReceiver hear this
        // after the cache has been replaced.
        notifyMCOvulationCalculatorUpdated(MTApp.getContext());

        MCNotificationUtil.setPeriodNotification();
        MCNotificationUtil.setFertileWindowNotification();
        MCNotificationUtil.setOvulationNotification();
    }

    public void refreshCalculationsInBackground() {
        refreshCalculationsInBackground(null);
    }

    /**
     * refreshCalculations, including its local broadcast, runs in doInBackground; onPostExecute
     * then calls the given listener and after it every registered observer, so a listener that is
     * also registered is called twice.
     */
    public void refreshCalculationsInBackground(final MCOvulationCalculationListener listener) {
        new MHAsyncTask<Void>() {
            @Override
            public Void doInBackground() {
                refreshCalculations();
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                if (listener != null) {
                    listener.calculationsDidFinish();
                }

                notifyCalculationObservers();
            }

        }.execute();
    }

    public void registerCalculationObserver(MCOvulationCalculationListener listener) {
        mObservers.add(listener);
    }

    public void unregisterCalculationObserver(MCOvulationCalculationListener listener) {
        mObservers.remove(listener);
    }

    public void notifyCalculationObservers() {

        // Iterates over a copy so a listener can unregister itself inside calculationsDidFinish
        // without disturbing the loop.
        ArrayList<MCOvulationCalculationListener> observers = new ArrayList<MCOvulationCalculationListener>(mObservers);
        for (MCOvulationCalculationListener listener : observers) {
            listener.calculationsDidFinish();
        }
    }

    /**
     * Never returns null: an empty CopyOnWriteArrayList is created on first use, so getCycleForDay
     * can iterate a snapshot while cycles are appended.
     */
    private synchronized List<Cycle> getCachedCycles() {
        if (cachedCycles == null) {
            cachedCycles = new CopyOnWriteArrayList<Cycle>();
        }
        return cachedCycles;
    }

    private synchronized List<Cycle> getCycles() {

        CopyOnWriteArrayList<Cycle> cycles = new CopyOnWriteArrayList<Cycle>();

        // Reads every Flow record; sorting by date-time puts them in the order the start and
        // last-day checks below rely on.
        List<MTHealthData> allFlowData = DBQuery.queryAll("Flow");

        // Sort data in date order
        Collections.sort(allFlowData, new Comparator<MTHealthData>() {
            @Override
            public int compare(MTHealthData data1, MTHealthData data2) {
                return data1.getDateTime().compareTo(data2.getDateTime());
            }
        });

        // Only data dated before tomorrow is used
        Date tomorrow = MTDateUtil.addDates(MTDateUtil.getLocalMidnight(new Date()).getTime(), 1);

        List<MTHealthData> flowData = new ArrayList<MTHealthData>();

        // A null value is excluded before getValueAsStringKey is called, thanks to short-circuit
        // evaluation; "None" and "Spotting" records never start, end or join a cycle.
        for (MTHealthData mtHealthData : allFlowData) {
            // Remove any data that isn't needed for calculations
            if (mtHealthData.getValue() != null && !mtHealthData.getValueAsStringKey().equalsIgnoreCase("None") && !mtHealthData.getValueAsStringKey().equalsIgnoreCase("Spotting")
                    && mtHealthData.getDate().before(tomorrow)) {
                flowData.add(mtHealthData);
            }
        }

        // Size is taken after filtering, so the neighbour lookups below only see records that
        // passed the filter.
        int size = flowData.size();
        String breadcrumbFlowData = "";
        MTDebug.log("NumFlow: " + flowData.size());

        int index = 0;
        for (MTHealthData mtHealthData : flowData) {
            // Breadcrumbs are written in groups of six records; with 14 records two full groups go
            // out in the loop and the last two after it.
            breadcrumbFlowData +=
                    "[" + MTDateUtil.formatDate(mtHealthData.getDate(), "MMddyyyy") + "," + mtHealthData.getValue() + "] ";
            index++;
            if (index % 6 == 0) {
                MTDebug.breadCrumb(breadcrumbFlowData);
                breadcrumbFlowData = "";
            }

        }
        MTDebug.log("Flow Data: " + breadcrumbFlowData);
        MTDebug.breadCrumb(breadcrumbFlowData);

        if (size > 0) {
            Cycle cycle = null;
            for (int i = 0; i < size; i++) {

                // The start-day check gets the current record plus up to two earlier ones, with
                // null where none exist.
                boolean isCycleStartDay = false;
                if (i == 0) {
                    isCycleStartDay = MCDataUtil.isCycleStartDay(flowData.get(i), null, null);
                } else if (i == 1) {
                    isCycleStartDay = MCDataUtil.isCycleStartDay(flowData.get(i), flowData.get(i - 1), null);
                } else {
                    isCycleStartDay = MCDataUtil.isCycleStartDay(flowData.get(i), flowData.get(i - 1), flowData.get(i - 2));
                }

                // The last-day check gets the current record plus up to two later ones; with a
                // single record the first branch applies.
                boolean isPeriodLastDay = false;
                if (i == size - 1) {
                    isPeriodLastDay = MCDataUtil.isPeriodLastDay(flowData.get(i), null, null);
                } else if (i == size - 2) {
                    isPeriodLastDay = MCDataUtil.isPeriodLastDay(flowData.get(i), flowData.get(i + 1), null);
                } else {
                    isPeriodLastDay = MCDataUtil.isPeriodLastDay(flowData.get(i), flowData.get(i + 1), flowData.get(i + 2));
                }

                // A new start closes the open cycle on the previous local day; records dated day 1
                // and day 29 of one sequence give the first cycle an endDay of day 28.
                if (isCycleStartDay) {
                    MTDebug.log("CYCLE START DAY");

                    Calendar lastCycleEndCal = MTDateUtil.getLocalMidnight(flowData.get(i).getDate());
                    lastCycleEndCal.add(Calendar.DAY_OF_MONTH, -1);

                    if (cycle != null) {
                        cycle.endDay = lastCycleEndCal.getTime();
                        MTDebug.log("Adding cycle: " + cycle);
                        cycles.add(cycle);
                    }

                    cycle = new Cycle();
                    // startDay keeps the record's own date rather than local midnight, unlike the
                    // endDay set above.
                    cycle.startDay = flowData.get(i).getDate();
                }

                if (isPeriodLastDay) {
                    MTDebug.log("CYCLE END DAY");

                    // A period's last day seen before any start day opens a cycle beginning on
                    // that record.
                    if (cycle == null) {
                        cycle = new Cycle();
                        cycle.startDay = flowData.get(i).getDate();
                    }

                    // Only the first last-day record in a cycle sets periodEndDay; later ones
                    // leave it unchanged.
                    if (cycle.periodEndDay == null) {
                        cycle.periodEndDay = flowData.get(i).getDate();
                    }
                }

                // Every record from the first opened cycle onwards is attached to the current
                // cycle; records before it are attached to none.
                if (cycle != null) {
                    cycle.addFlowToCycle(flowData.get(i));
                }
            }

            // The newest cycle is added without an endDay; completeCycle later fills it from the
            // average cycle length.
            if (cycle != null) {
                MTDebug.log("Adding cycle: " + cycle);
                cycles.add(cycle);
            }
        }

        return cycles;
    }

    private static void getCompleteCycleData(List<Cycle> cycles) {
        if (cycles == null || cycles.size() == 0) {
            return;
        }

        int size = cycles.size();

        for (int i = 0; i < size; i++) {
            Cycle cycle = cycles.get(i);

            // Each cycle is completed with the averages just stored; completeCycle only fills
            // dates that are still null.
            completeCycle(cycle);

            if (cycle.startDay == null || cycle.periodEndDay == null) {
            }
        }

        Cycle lastCycle = cycles.get(cycles.size() - 1);
        Calendar today_cal = MTDateUtil.getLocalMidnight(new Date());
        Date today = today_cal.getTime();
        // An overdue last cycle is stretched to end today so today still falls inside it; its
        // ovulation day was already set from the earlier end and is not moved.
        if (lastCycle.endDay.before(today)) {
            lastCycle.endDay = today;
        }
    }

    /**
     * completeCycle
     *
     *           <p>
     *           Fills in missing data to cycle (end, ovulation, etc).
     * @param cycle
     */
    public static void completeCycle(Cycle cycle) {

        if (cycle == null || cycle.startDay == null) {
            return;
        }

        // Make sure all dates exist
        // These will be overwritten if they are not correct.
        int averageLutealPhase = PreferenceUtil.getLutealPhaseDuration();
        // These stored averages only fill dates that are null; recorded dates are left alone.
        int averagePeriodLength = PreferenceUtil.getAveragePeriodLength();
        int averageCycleLength = PreferenceUtil.getAverageCycleLength();

        Calendar cal = null;

        if (cycle.endDay == null) {
            cal = MTDateUtil.getLocalMidnight(cycle.startDay);
            // Counts the start day as day one: a 28-day average gives start plus 27 days.
            cal.add(Calendar.DAY_OF_MONTH, averageCycleLength - 1);
            cycle.endDay = cal.getTime();
        }

        if (cycle.periodEndDay == null) {
            cal = MTDateUtil.getLocalMidnight(cycle.startDay);
            cal.add(Calendar.DAY_OF_MONTH, averagePeriodLength - 1);
            // A 5-day average period gives start plus 4 days.
            cycle.periodEndDay = cal.getTime();
        }

        if (PreferenceUtil.isTTC()) {
            Date ovulationDay = getOvulationDayForTTC(cycle);
            // A tracked ovulation outside the cycle is ignored, and the end-based estimate below
            // is used instead.
            if (cycle.isDateWithinCycle(ovulationDay)) {
                cycle.ovulationDay = ovulationDay;
            }
        }

        // Two passes: end minus the stored luteal phase, then, only if that day falls outside the
        // cycle, end minus the default 14. Example: a cycle ending on day 28 with a 14-day luteal
        // phase gives ovulation on day 14; with a 12-day phase, on day 16.
        if (!PreferenceUtil.isTTC() || cycle.ovulationDay == null) {
            cal = MTDateUtil.getLocalMidnight(cycle.endDay);
            cal.add(Calendar.DAY_OF_MONTH, -averageLutealPhase);
            Date oDay = cal.getTime();
            if (cycle.isDateWithinCycle(oDay)) {
                // This first pass replaces any ovulationDay already on the cycle whenever its
                // estimate falls inside the cycle.
                cycle.ovulationDay = oDay;
            }

            averageLutealPhase = MCOvulationCalculator.getDefaultLutealPhaseDuration();
            cal = MTDateUtil.getLocalMidnight(cycle.endDay);
            cal.add(Calendar.DAY_OF_MONTH, -averageLutealPhase);
            oDay = cal.getTime();
            // The default-length estimate only fills a still-empty ovulationDay.
            if (cycle.ovulationDay == null && cycle.isDateWithinCycle(oDay)) {
                cycle.ovulationDay = oDay;
            }
        }

    }

    public Cycle getCycleForDay(Date day) {
        List<Cycle> cycles = getCachedCycles();
        // A null day or an empty cache gives null; callers rely on this for their null checks.
        if (cycles == null || cycles.size() == 0 || day == null) {
            return null;
        }

        // The first cycle containing the day wins, including future cycles generated by earlier
        // calls.
        for (Cycle cycle : cycles) {
            if (cycle.isDateWithinCycle(day)) {
                return cycle;
            }
        }

        Cycle lastCycle = cycles.get(cycles.size() - 1);

        // create all dummy cycles up to the one we are requested
        if (lastCycle.endDay != null && day.after(lastCycle.endDay)) {

            Cycle nextCycle = lastCycle;

            // Generates consecutive predicted cycles until one contains the day, keeping them in
            // the cache. Example: last cycle ends on day 28 and the average is 28, so a query for
            // day 70 adds days 29 to 56 and 57 to 84 and returns the second; days before the first
            // cycle or in gaps return null.
            while (!nextCycle.isDateWithinCycle(day)) {
                nextCycle = generateNextCycle(nextCycle);
                cycles.add(nextCycle);
            }

            return nextCycle;
        }

        return null;
    }

    private Cycle generateNextCycle(Cycle existingCycle) {
        Calendar oldEndCal = Calendar.getInstance();

        // The new start is the day after the old end, kept at the old end's time of day;
        // completeCycle then fills end, period end and ovulation from the averages, as the new
        // cycle has no flow data.
        oldEndCal.setTime(existingCycle.endDay);

        oldEndCal.add(Calendar.DAY_OF_MONTH, 1);
        Date newStartDate = oldEndCal.getTime();

        Cycle newCycle = new Cycle();
        newCycle.startDay = newStartDate;

        completeCycle(newCycle);

        return newCycle;
    }

    private static Date getOvulationDayForTTC(Cycle cycle) {

        Date ovulationDay = null;

        // Sources are tried in order self-select, OPK, then FAM; each is consulted only when it is
        // enabled and the earlier ones found nothing.
        if (PreferenceUtil.isSelfSelect()) {
            // Self select is first priority, if enabled
            ovulationDay = getSelfSelectOvulationDay(cycle);
        }

        if (ovulationDay == null) {
            if (PreferenceUtil.isOPK()) {
                ovulationDay = getOPKOvulationDay(cycle);
            }
        }

        if (ovulationDay == null) {
            if (PreferenceUtil.isFAM()) {
                ovulationDay = getFAMOvulationDay(cycle);
            }
        }

        return ovulationDay;
    }

    private static Date getSelfSelectOvulationDay(Cycle cycle) {

        Date ovulationDay = null;

        if (cycle == null || cycle.endDay == null) {
            return ovulationDay;
        }

        Date today = MTDateUtil.getTodayMidnightInLocal().getTime();
        // A cycle that has not started yet has no tracked ovulation.
        if (today.before(cycle.startDay)) {
            return null;
        }

        if (today.before(cycle.endDay)) {
        }

        MCDAO dao = MCDAO.getInstance();
        // The first ovulation marked in the database between the cycle's start and end is
        // returned, or null.
        ovulationDay = dao.getFirstOvulationDay(cycle.startDay, cycle.endDay);

        return ovulationDay;
    }

    private static Date getOPKOvulationDay(Cycle cycle) {

        Date ovulationDay = null;

        if (cycle == null || cycle.endDay == null) {
            return ovulationDay;
        }

        Date today = MTDateUtil.getTodayMidnightInLocal().getTime();
        if (today.before(cycle.startDay)) {
            return null;
        }

        if (today.before(cycle.endDay)) {
        }

        MCDAO dao = MCDAO.getInstance();

        Date opkPositiveDay = dao.getFirstValidOPKDay(cycle.startDay, cycle.endDay);

        // Ovulation day is the day after the first positive OPK day
        if (opkPositiveDay != null) {
            Calendar opkCal = MTDateUtil.getLocalMidnight(opkPositiveDay);
            opkCal.add(Calendar.DAY_OF_MONTH, 1);
            ovulationDay = opkCal.getTime();
        }

        return ovulationDay;
    }

    private static Date getFAMOvulationDay(Cycle cycle) {

        if (cycle == null || cycle.endDay == null) {
            return null;
        }

        Date today = MTDateUtil.getTodayMidnightInLocal().getTime();
        if (today.before(cycle.startDay)) {
            return null;
        }

        if (today.before(cycle.endDay)) {
        }

        long cycleSize = cycle.getCycleLength();

        // At least nine days and five temperature readings in the whole cycle are needed before
        // windows are tested.
        if (cycleSize < 9) {
            return null;
        }

        MCDAO dao = MCDAO.getInstance();

        List<MTHealthData> total_dataList = dao.getBBTData(cycle.startDay, cycle.endDay);

        if (total_dataList.size() < 5) {
            return null;
        }

        // Offset i runs from 0 to cycleSize minus 10, so in a 28-day cycle the last test reads
        // days 18 to 26 after the start.
        for (int i = 0; i < cycleSize - 9; i++) {

            // initialize
            Calendar startCal = MTDateUtil.getLocalMidnight(cycle.startDay);
            startCal.add(Calendar.DAY_OF_MONTH, i);

            Calendar endCal = MTDateUtil.getLocalMidnight(cycle.startDay);
            endCal.add(Calendar.DAY_OF_MONTH, i + 5);

            // get 6 day high
            List<MTHealthData> dataList = dao.getBBTData(startCal.getTime(), endCal.getTime());

            if (dataList.size() < 5) {
                continue;
            }

            double max = dao.getMaxBBT(startCal.getTime(), endCal.getTime());

            startCal = MTDateUtil.getLocalMidnight(cycle.startDay);
            startCal.add(Calendar.DAY_OF_MONTH, i + 6);

            endCal = MTDateUtil.getLocalMidnight(cycle.startDay);
            endCal.add(Calendar.DAY_OF_MONTH, i + 8);

            // The following three days, offsets i+6 to i+8, form the high window.
            double min = dao.getMinBBT(startCal.getTime(), endCal.getTime());

            // A rise of more than 0.2 returns the last day of the low window. Example: i = 8, low
            // max 36.4 and high min 36.7 differ by 0.3, so the result is start plus 13 days.
            if (min - max > 0.2) {
                startCal = MTDateUtil.getLocalMidnight(cycle.startDay);
                startCal.add(Calendar.DAY_OF_MONTH, i + 5);
                return startCal.getTime();
            }

        }

        return null;
    }

    public static void notifyMCOvulationCalculatorUpdated(Context context) {

        // The intent carries only the action; receivers learn nothing but that a recalculation
        // ran.
        Intent notificationIntent = new Intent(MCOvulationCalculatorBroadcast);

        LocalBroadcastManager.getInstance(MTApp.getContext()).sendBroadcast(notificationIntent);
    }

    public static void registerMCOvulationCalculatorBroadcastReceiver(MCOvulationCalculatorBroadcastReceiver mcReceiver) {

        // The local broadcast manager delivers only inside this app process; receivers should be
        // unregistered with the method below.
        LocalBroadcastManager.getInstance(MTApp.getContext()).registerReceiver(mcReceiver, new IntentFilter(MCOvulationCalculatorBroadcast));
    }

    public static void unregisterMCOvulationCalculatorBroadcastReceiver(MCOvulationCalculatorBroadcastReceiver mcReceiver) {
        LocalBroadcastManager.getInstance(MTApp.getContext()).unregisterReceiver(mcReceiver);
    }

    /**
     * onReceive is final and ignores the intent, forwarding each broadcast to
     * onMCOvulationCalculation.
     */
    public static abstract class MCOvulationCalculatorBroadcastReceiver extends BroadcastReceiver {
        // sub-class this and implement this callback method
        public abstract void onMCOvulationCalculation();

        @Override
        public final void onReceive(Context context, Intent intent) {
            onMCOvulationCalculation();
        }
    }

    /**
     * Called after background refreshes, both for a listener passed to
     * refreshCalculationsInBackground and for each registered observer.
     */
    public interface MCOvulationCalculationListener {
        public abstract void calculationsDidFinish();
    }

}
