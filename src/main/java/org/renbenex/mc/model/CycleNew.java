/*
 * Holds the dates of one cycle (start, end, last period day and ovulation day) along with a
 * miscarriage flag. Each date setter stores what DateUtil.getLocalMidnight returns for its
 * argument, not the argument itself, so callers should read values back through the getters. The
 * flag starts false until it is set.
 */
package org.renbenex.mc.model;

import java.util.Calendar;

import org.renbenex.mc.util.DateUtil;

public class CycleNew {

    private Calendar startCal;
    private Calendar endCal;
    /**
     * Read and written through getPeriodLastDayCal and setPeriodLastDayCal, whose names differ
     * from this field's.
     */
    private Calendar periodEndDayCal;
    private Calendar ovulationCal;
    private boolean miscarriagePresent = false;

    public Calendar getStartCal() {
        return startCal;
    }

    /**
     * Like the other three date setters, this passes its argument through
     * DateUtil.getLocalMidnight before storing it.
     */
    public void setStartCal(Calendar startCal) {
        this.startCal = DateUtil.getLocalMidnight(startCal);
    }

    public Calendar getEndCal() {
        return endCal;
    }

    public void setEndCal(Calendar endCal) {
        this.endCal = DateUtil.getLocalMidnight(endCal);
    }

    public Calendar getPeriodLastDayCal() {
        return periodEndDayCal;
    }

    public void setPeriodLastDayCal(Calendar periodEndDayCal) {
        this.periodEndDayCal = DateUtil.getLocalMidnight(periodEndDayCal);
    }

    public Calendar getOvulationCal() {
        return ovulationCal;
    }

    public void setOvulationCal(Calendar ovulationCal) {
        this.ovulationCal = DateUtil.getLocalMidnight(ovulationCal);
    }

    public boolean isMiscarriagePresent() {
        return miscarriagePresent;
    }

    public void setMiscarriagePresent(boolean hasMiscarriage) {
        this.miscarriagePresent = hasMiscarriage;
    }
}
