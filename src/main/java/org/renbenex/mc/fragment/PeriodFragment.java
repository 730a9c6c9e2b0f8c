/*
 * Drives the home screen, which shows the current cycle state in a circle: days left in a running
 * period, days to the next period, or, for users trying to conceive, days to ovulation.
 * onActivityCreated binds views, click handlers and a calculator broadcast receiver. onStart calls
 * init once with the calculator's current results, then starts a background refresh whose listener
 * calls init again. init reads the MCOvulationCalculator singleton and PreferenceUtil and rewrites
 * the circle labels on every call. The receiver registered in onActivityCreated is removed in
 * onDestroy, and both asynchronous callbacks refresh only while the fragment is visible.
 */
package org.renbenex.mc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.util.MHIOUtil;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.WhatsNewForNewUserActivity;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.model.Cycle;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.mc.view.MCCycleCircleView;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.model.theme.MTTheme;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTThemeManager;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTLoaderUrlImageView;

public class PeriodFragment extends MTFragment {

    /**
     * Together with mPeriodHeader, mDaysToPeriod and mNextPeriodDate, these labels are bound in
     * onActivityCreated, so init must not run before that method.
     */
    TextView mDaysLeftText;
    TextView mFooterDate;
    TextView mPeriodHeader;

    MCCycleCircleView mCycleCircleView;
    TextView mCycleDataHeader, mCycleDataDateCount, mCycleDataFooterOne, mCycleDataFooterTwo;
    TextView mDaysToPeriod;
    TextView mNextPeriodDate;
    RelativeLayout menu_container;
    ImageView mHeaderInfo;
    ImageView mHeaderMenu;
    private MTLoaderUrlImageView mHomeBackground;
    private MTBaseActivity parentActivity;
    /**
     * Kept as a field so that onDestroy unregisters the same instance that onActivityCreated
     * registered.
     */
    MCOvulationCalculator.MCOvulationCalculatorBroadcastReceiver mMCReciever;
    private boolean showingInitialDialog = false;

    @Override
    public int getLayoutResourceId() {
        return R.layout.tab_period;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The circle is made of four views: a header, a large count, and two footer lines beneath
        // it.
        mPeriodHeader = (TextView) findViewById(R.id.circle_data_header);
        mDaysToPeriod = (TextView) findViewById(R.id.circle_data_date_count);
        mDaysLeftText = (TextView) findViewById(R.id.circle_data_footer_one);
        mNextPeriodDate = (TextView) findViewById(R.id.circle_data_footer_two);

        showVersionChanges();
        menu_container = (RelativeLayout) findViewById(R.id.menu_container);
        // Tapping the menu area casts the host to MTBaseContainerActivity to open the drawer, so
        // the fragment must be hosted by that activity type.
        menu_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MTBaseContainerActivity) getActivity()).showMenu();
            }
        });
        mHeaderInfo = (ImageView) findViewById(R.id.home_header_info);
        mFooterDate = (TextView) findViewById(R.id.home_footer_date);

        mHeaderInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The info icon opens WhatsNewForNewUserActivity as a new activity.
                Intent i = new Intent(getActivity(), WhatsNewForNewUserActivity.class);
                startActivity(i);
            }
        });
        String todayStr = MTValues.getString(R.string.today);
        // The footer shows the localized "today" string, a space, and today's local-midnight date
        // as abbreviated month, day and four-digit year in the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy",
                Locale.getDefault());
        todayStr += " " +  simpleDateFormat.format(MTDateUtil.getTodayMidnightInLocal()
                        .getTime());
        mFooterDate.setText(todayStr);
        mCycleCircleView = (MCCycleCircleView) findViewById(R.id.my_cycle_cirle);
        LinearLayout innerCircleDataContainer = (LinearLayout) findViewById(R.id.my_cycle_inner_circle_data_container);
        // Tapping the inner circle opens the day details for today's local midnight, passing null
        // as the third argument.
        innerCircleDataContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MTNavigation.showDayDetails((MTBaseActivity) getActivity(),
                        MTDateUtil.getTodayMidnightInLocal().getTime(), null);

            }
        });
        // Recalculations announced by broadcast redraw the labels only while the fragment is
        // visible; a hidden fragment is brought up to date in its next onStart.
        mMCReciever = new MCOvulationCalculator.MCOvulationCalculatorBroadcastReceiver() {

            @Override
            public void onMCOvulationCalculation() {
                if (isFragmentVisible())
                    init();
            }
        };
        MCOvulationCalculator.registerMCOvulationCalculatorBroadcastReceiver(mMCReciever);
    }
    
    @Override
    public void onStart() {
        ((MTBaseActivity)getActivity()).removeActionBar();
        // Resets the init counter so that it counts only the calls made since this start.
        initOnStartCount = 0;
        super.onStart();
        // The first init uses whatever results the calculator already holds, so the screen fills
        // at once. calculateCycles then recomputes in the background and calls init again when it
        // finishes.
        init();
        
        calculateCycles();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The background is reloaded on every resume, so a theme chosen elsewhere appears when the
        // user returns.
        loadThemeBackground();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Unregisters in onDestroy, which pairs with the registration in onActivityCreated.
        MCOvulationCalculator.unregisterMCOvulationCalculatorBroadcastReceiver(mMCReciever);
    }

    int initOnStartCount = 0;

    /**
     * Recomputes every label from scratch. It runs several times (on start, on the receiver, and
     * after the background refresh), so the views that the ovulation-day branch hides or shrinks
     * are first reset to the layout's state.
     */
    private void init() {
        initOnStartCount++;
        mPeriodHeader.setVisibility(View.VISIBLE);
        mNextPeriodDate.setVisibility(View.VISIBLE);
        mDaysLeftText.setVisibility(View.VISIBLE);
        mDaysToPeriod.setTextSize(35);
        // Today is taken at local midnight. The equals checks against nextOvulation below can
        // match only if the calculator returns its dates at the same local midnight.
        final Date today = MTDateUtil.getLocalMidnight(new Date()).getTime();
        
        Cycle currentCycle = MCOvulationCalculator.getInstance().getCycleForDay(today);
        // This scenario arises when there is no cycle data for today.
        if (currentCycle == null) {
            // With no cycle covering today, only the footer line changes; the header, count and
            // date keep their previous text.
            mDaysLeftText.setText(MTValues.getString(R.string.add_2_cycles));
            
        } else {
            final boolean isTTC = PreferenceUtil.isTTC();
            
            Date lastPeriodStartDay = currentCycle.startDay;
            Date lastPeriodEndDay = currentCycle.periodEndDay;

            Date nextPeriod = MCOvulationCalculator.getInstance().getNextPeriodDate();
            Date nextOvulation = MCOvulationCalculator.getInstance().getNextOvulationDate();
            
            // All three values are required. If any of them is missing, the screen falls back to
            // the same "add 2 cycles" hint used when there is no cycle.
            if (lastPeriodEndDay!= null && nextPeriod != null && nextOvulation != null) {
                // A logged period shorter than the average is stretched to the average. For
                // example, if the period started on day 0 and ended on day 3, and the average is
                // 5, the end becomes day 5.
                long currentPeriodLength = MTDateUtil.getDifferenceInDays(lastPeriodStartDay, lastPeriodEndDay);
                
                // If the the currentPeriod length is less than the average
                // then let's make it the average period .. 
                if (currentPeriodLength <  MCOvulationCalculator.getInstance().getAveragePeriodDuration()) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(lastPeriodStartDay);
                    cal.add(Calendar.DATE, MCOvulationCalculator.getInstance().getAveragePeriodDuration());
                    lastPeriodEndDay = cal.getTime();
                }
                
                // Now check if today is a period day.
                if (lastPeriodEndDay != null && lastPeriodEndDay.after(today)) {
                    mPeriodHeader.setText(MTValues.getString(R.string.current_period));
                    int daysLeftInCurrentPeriod = (int) MTDateUtil.getDifferenceInDays(
                            lastPeriodEndDay, today);
                    
                    // The singular label is used only for exactly 1; every other count, 0
                    // included, gets the plural.
                    if (daysLeftInCurrentPeriod == 1) {
                        mDaysLeftText.setText(MTValues.getString(R.string.day_left));
                    } else {
                        mDaysLeftText.setText(MTValues.getString(R.string.days_left));
                    }
                    mDaysToPeriod.setText("" + daysLeftInCurrentPeriod);
                    mNextPeriodDate.setText(MTDateUtil
                            .formatDateToLocal(lastPeriodEndDay, "EEE, MMM d"));
                } else {
                    // If today is not a period day, Then check if she is TTC.
                    if (!isTTC) {
                        mPeriodHeader.setText(MTValues.getString(R.string.next_period));
                        long daysToNextPeriod = MTDateUtil.getDifferenceInDays(nextPeriod,
                                today);
                        if (daysToNextPeriod == 1)
                            mDaysLeftText.setText(MTValues.getString(R.string.day_left));
                        else
                            mDaysLeftText.setText(MTValues.getString(R.string.days_left));
                        mDaysToPeriod.setText("" + daysToNextPeriod);
                        mNextPeriodDate.setText(MTDateUtil.formatDateToLocal(nextPeriod,
                                "EEE, MMM d"));
                    } else {
                        // If she is TTC, then we will show ovulation 
                        // if it is not already crossed or is it today.
                        mPeriodHeader.setText(MTValues.getString(R.string.next_period));
                        // Starts as the distance to the next period and is replaced by the
                        // distance to ovulation when that is shown instead.
                        long daysAway = MTDateUtil.getDifferenceInDays(nextPeriod, today);
                        
                        // On ovulation day the header and date are hidden.
                        if (nextOvulation != null && nextOvulation.equals(today)) {
                            // On ovulation day the header and date are hidden. init's opening
                            // lines make them visible again on the next call.
                            mPeriodHeader.setVisibility(View.GONE);
                            mNextPeriodDate.setVisibility(View.GONE);
                        } else {
                            mPeriodHeader.setVisibility(View.VISIBLE);
                            mNextPeriodDate.setVisibility(View.VISIBLE);
                            // If the ovulation date lies between today and the next
                            // period then show ovulation info.
                            if (nextOvulation != null 
                                    && nextOvulation.before(nextPeriod)
                                    && nextOvulation.after(today)) {
                                mPeriodHeader.setText(MTValues.getString(R.string.next_ovulation));
                                
                                daysAway = MTDateUtil.getDifferenceInDays(nextOvulation, today);
                                mNextPeriodDate.setText(MTDateUtil.formatDateToLocal(nextOvulation,
                                        "EEE, MMM d"));
                            } else {
                                // Otherwise show the next period.
                                mNextPeriodDate.setText(MTDateUtil.formatDateToLocal(nextPeriod,
                                        "EEE, MMM d"));
                            }
                        }
                        
                        if (nextOvulation != null
                                && nextOvulation.equals(today)) {
                            // On ovulation day the count view shows the "ovulation day" text at 12
                            // density-dependent pixels instead of a number, and the footer label
                            // is hidden.
                            mDaysLeftText.setVisibility(View.GONE);
                            mDaysToPeriod.setTextSize(MTViewUtil.getDensityDependentPixels(12));
                            mDaysToPeriod.setText(MTValues.getString(R.string.ovulation_day));
                        } else {
                            mDaysLeftText.setVisibility(View.VISIBLE);
                            mDaysToPeriod.setTextSize(MTViewUtil.getDensityDependentPixels(35));
                                
                            // The "until" wording is used here; 1 gives the singular, any other
                            // value the plural.
                            if (daysAway == 1)
                                mDaysLeftText.setText(MTValues.getString(R.string.day_until));
                            else
                                mDaysLeftText.setText(MTValues.getString(R.string.days_until));

                            mDaysToPeriod.setText("" + daysAway);
                        }
                    }
                }
            } else {
                // Reached when the period end date or either prediction is missing.
                mDaysLeftText.setText(MTValues.getString(R.string.add_2_cycles));
            }

        }
        
    }

    private void loadThemeBackground() {
        // The image view is looked up again on each resume before the theme callback uses it.
        mHomeBackground = (MTLoaderUrlImageView) findViewById(R.id.home_background);
        MTThemeManager.getInstance().getPreferredTheme(
                new MTThemeManager.MTPreferredThemeListener() {

                    @Override
                    public void onThemeReceived(MTTheme theme) {
                        // With no theme, the background's visibility is left as it is.
                        if (theme != null) {
                            theme.applyImageWithKeyType(mHomeBackground, "image");
                            mHomeBackground.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void showVersionChanges() {
        showPromotionalPrompt();
    }
    
    private void showPromotionalPrompt(){
    }

    /**
     * Reads the raw "changes" resource into a string. It returns an empty string if MHIOUtil
     * throws MHHapiException; an IOException is passed to the caller.
     */
    private CharSequence getChangesInVersionText() throws IOException {
        String changes = "";
        try {
            changes = MHIOUtil.getInputStreamAsString(getResources().openRawResource(R.raw.changes));
        } catch (MHHapiException e) {
            e.printStackTrace();
        }
        return changes;
    }
    
    private void calculateCycles() {
        // The listener runs init again once the background calculation finishes, but only while
        // the fragment is visible.
        MCOvulationCalculator.getInstance().refreshCalculationsInBackground(new MCOvulationCalculator.MCOvulationCalculationListener() {
            
            @Override
            public void calculationsDidFinish() {
                if (isFragmentVisible())
                    init();
            }
        });
    }
}
