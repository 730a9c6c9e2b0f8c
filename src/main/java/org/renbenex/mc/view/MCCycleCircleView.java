/*
 * Draws a circle for the cycle that contains today: a filled inner circle, a thin outer ring, arcs
 * on the ring for each day with logged flow and for a six-day fertile window ending on ovulation,
 * date labels, and a date indicator. initView rebuilds all of the geometry from the view width and
 * from the cycle that the MCOvulationCalculator singleton returns for today's local midnight. It
 * runs from the constructors, on every size change, and whenever the calculator reports that its
 * calculations are finished. Arcs are placed by angle from -90 degrees, and each cycle day takes
 * roughly 360 divided by the cycle length. A theme colour fetched through MTThemeManager can
 * replace the inner circle colour.
 */
package org.renbenex.mc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.model.Cycle;
import org.renbenex.mc.model.MCArcPaint;
import org.renbenex.mc.model.MCCircleShape;
import org.renbenex.mc.model.MCDateIndicator;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.theme.MTTheme;
import org.renbenex.medtracker.model.MTCircleArc;
import org.renbenex.medtracker.model.MTCircleText;
import org.renbenex.medtracker.util.MTCircleArcManager;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTThemeManager;
import org.renbenex.medtracker.util.MTViewUtil;

public class MCCycleCircleView extends View implements
		MCOvulationCalculator.MCOvulationCalculationListener {
	
	// Scaling Variables
	float innerCircleRadius;
	/**
	 * Both radii come from the view width alone, so on a non-square view the circles are sized by
	 * width. They stay 0 until the view has a size.
	 */
	float outterCircleRadius;
	/**
	 * Holds the last theme colour string that was accepted. The inner paint takes this value only
	 * when a theme colour is accepted.
	 */
	private String mInnerCircleColor;
	private float innerCircleRatio;
	private float outterCircleRatio;
	private float centerX;
	private float centerY;
	/**
	 * Held as a float so that the degree and length divisions below are not integer divisions.
	 */
	private float cycleLength;
	private MCDateIndicator dateIndicator;

	// Context
	private Context context;

	// Cycle Variables
	private Cycle currentCycle;

	// Color information

	private static final String defaultInnerCircleColor = "#03979A";

	// Arc Managers
	private MTCircleArcManager periodArcManager;
	/**
	 * Both managers are created only when a current cycle exists, which is why onDraw checks
	 * currentCycle before it uses them.
	 */
	private MTCircleArcManager fertileArcManager;

	// Path Variables
	private MCCircleShape innerCircle;
	private MCCircleShape outterCircleCW;
	/**
	 * The same ring traced the other way round. onDraw strokes both outlines with the same paint.
	 */
	private MCCircleShape outterCircleCCW;
	private PathMeasure pm;
	Paint innerCirclePaint;
	/**
	 * Each flow and fertility paint is one instance that is handed to every arc of its kind.
	 */
	private MCArcPaint flowSpottingPaint = new MCArcPaint(255, 247, 189, 214);
	private MCArcPaint flowLightPaint = new MCArcPaint(255, 243, 152, 192);
	private MCArcPaint flowMediumPaint = new MCArcPaint(255, 225, 100, 165);
	private MCArcPaint flowHeavyPaint = new MCArcPaint(255, 209, 45, 145);
	private MCArcPaint fertileNormalPaint = new MCArcPaint(255, 138, 211, 218);
	private MCArcPaint fertileMorePaint = new MCArcPaint(255, 105, 200, 202);
	private MCArcPaint fertileMosrPaint = new MCArcPaint(255, 64, 192, 196);

	/**
	 * Shared by all date labels. Its size and colour are set in setupPeriodArc, which initView
	 * runs before setupFertileWindow, so the fertile labels rely on that order.
	 */
	private Paint cycleDateTextPaint = new Paint();

	/**
	 * Built once with the default locale at construction, so month abbreviations follow that
	 * locale.
	 */
	private SimpleDateFormat circleDateFormat = new SimpleDateFormat("MMM d",
			Locale.getDefault());
	private SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMM",
			Locale.getDefault());
	private SimpleDateFormat dayDateFormat = new SimpleDateFormat("d",
			Locale.getDefault());

	/**
	 * The ratios must be set before initView, which multiplies them by the width. The geometry
	 * built here is replaced once onSizeChanged runs.
	 */
	public MCCycleCircleView(Context context) {
		super(context);
		mInnerCircleColor = defaultInnerCircleColor;
		innerCircleRatio = 0.6f;
		outterCircleRatio = 0.75f;
		this.context = context;

		initView();

	}

	/**
	 * Constructor used for layout inflation, with the same defaults and setup as the
	 * single-argument one.
	 */
	public MCCycleCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInnerCircleColor = defaultInnerCircleColor;
		innerCircleRatio = 0.6f;
		outterCircleRatio = 0.75f;
		this.context = context;

		initView();
	}

	/**
	 * Builds everything in dependency order. The center and cycle come first because every shape
	 * uses the center. The inner paint is made before the theme request that may recolour it. The
	 * outer ring is made before the period labels, which measure its path. Returns true only when
	 * a cycle exists for today. With no cycle the circles are still built, but no arcs, labels or
	 * date indicator are.
	 */
	public boolean initView() {
		boolean initSucceeded = false;

		initialization();
		setupInnerCircle();
		updateInnerCircleColor();
		setupOutterCircle();

		if (currentCycle == null) {
			MTDebug.log("Current cycle is null ");
			initSucceeded = false;
		} else {
			MTDebug.log("currentCycle information: "
					+ currentCycle.toString());

			// Cached for the angle maths in both arc setups, which run after this line.
			cycleLength = currentCycle.getCycleLength();
			setupPeriodArc();
			setupFertileWindow();
			// Built after outterCircleRadius is known, because it is sized from the outer ring.
			dateIndicator = new MCDateIndicator(centerX, centerY,
					outterCircleRadius, context);
			initSucceeded = true;

		}

		return initSucceeded;
	}

	private void initialization() {
		// Uses integer division, so a measured width of 501 gives a center of 250.
		centerX = getMeasuredWidth() / 2;
		centerY = getMeasuredHeight() / 2;

		// Truncating to local midnight means the lookup uses a day boundary rather than the
		// current time.
		Date today = MTDateUtil.getLocalMidnight(new Date()).getTime();
		currentCycle = MCOvulationCalculator.getInstance().getCycleForDay(today);

	}

	// Setup Methods
	private void setupInnerCircle() {
		// Example: a width of 500 at ratio 0.6 gives a radius of 150.
		innerCircleRadius = ((float) getWidth() * innerCircleRatio) / 2;
		innerCirclePaint = new Paint();
		// Every rebuild starts from the default colour. A theme colour applies again only after
		// the theme callback runs.
		innerCirclePaint.setColor(Color.parseColor(defaultInnerCircleColor));
		innerCirclePaint.setStrokeWidth(3);
		innerCirclePaint.setStyle(Paint.Style.FILL);
		innerCirclePaint.setAntiAlias(true);

		innerCircle = new MCCircleShape(centerX, centerY, innerCircleRadius,
				innerCirclePaint, Path.Direction.CW);

	}
	
	/**
	 * The listener ignores a null theme. It checks the server value by parsing it first; if the
	 * value can't be parsed, it reports an error and leaves the current colour in place.
	 */
	private void updateInnerCircleColor() {
		MTThemeManager.getInstance().getPreferredTheme(
				new MTThemeManager.MTPreferredThemeListener() {

					@Override
					public void onThemeReceived(MTTheme theme) {
						if (theme != null) {
							// Turns a 0x prefix into #, which is the form Color.parseColor
							// accepts.
							String incomingColor = theme.getValue("theme_color").replace("0x", "#");

							try {
								Color.parseColor(incomingColor);
								updateInnerCircleColor(incomingColor);
							} catch(IllegalArgumentException e) {
								MTEasyTracker.sendError("MCCycleCircleView", "Bad theme color from server " + theme.getValue("theme_color"));
							}
						}
					}
				});
	}

	/**
	 * Stores the colour, recolours the existing inner paint and schedules a redraw. The caller
	 * must pass a string that Color.parseColor accepts, or this throws.
	 */
	private void updateInnerCircleColor(String colorFromServer) {
		mInnerCircleColor = colorFromServer;
		innerCirclePaint.setColor(Color.parseColor(mInnerCircleColor));
		invalidate();
	}

	private void setupOutterCircle() {
		int defaultOutterStrokeWidth = MTViewUtil
				.getDensityDependentPixels(1);
		// Example: a width of 500 at ratio 0.75 gives a radius of 187.5.
		outterCircleRadius = ((float) getWidth() * outterCircleRatio) / 2;

		Paint outterCirclePaint = new Paint();
		outterCirclePaint.setColor(Color.GRAY);
		outterCirclePaint.setStrokeWidth(defaultOutterStrokeWidth);
		outterCirclePaint.setStyle(Paint.Style.STROKE);
		outterCirclePaint.setAntiAlias(true);

		 outterCircleCW = new MCCircleShape(centerX, centerY, outterCircleRadius,
		 outterCirclePaint, Path.Direction.CW);
		
		outterCircleCCW = new MCCircleShape(centerX, centerY, outterCircleRadius,
				outterCirclePaint, Path.Direction.CCW);

	}

	/**
	 * Gives each cycle day an arc slot, starting at -90 degrees, and draws an arc only for days
	 * with a recognised flow; then it adds the date labels. Example: a 5-day period in a 28-day
	 * cycle gives round(5 / 28 * 360) = 64 degrees in total and round(64 / 5) = 13 degrees per
	 * day, so the slots start at -90, -77, -64 and so on.
	 */
	private void setupPeriodArc() {

		float endDayNum = currentCycle.getPeriodDuration();

		int totalPeriodAngle = Math
				.round(endDayNum / cycleLength * 360);
		int eachPeriodDayArcAngle = Math.round(totalPeriodAngle / endDayNum);

		int defaultPeriodArcStartAngle = -90;

		int numDaysInCycle = (int) currentCycle.getCycleLength();

		periodArcManager = new MTCircleArcManager();
		Date currentDate = currentCycle.startDay;

		int periodArcStartAngle = defaultPeriodArcStartAngle;

		// Runs over the whole cycle, not only the period, so flow logged on any day of the cycle
		// gets an arc.
		for (int i = 0; i < numDaysInCycle; i++) {

			String flowForDate = currentCycle
					.getFlowForDate(currentDate);
			MCArcPaint flowColor = getPaintByFlow(flowForDate);

			// A day with no flow, or a flow that isn't recognised, gets no arc but still advances
			// the angle, so later arcs stay on their own day.
			if (flowColor != null) {

				// The bounding box is the square around the outer ring, so the arcs lie on the
				// ring itself.
				MTCircleArc arc = new MTCircleArc(flowColor, centerX
						- outterCircleRadius, centerY - outterCircleRadius,
						centerX + outterCircleRadius, centerY
								+ outterCircleRadius, periodArcStartAngle,
						eachPeriodDayArcAngle);

				periodArcManager.addArc(arc);
			}

			periodArcStartAngle = periodArcStartAngle + eachPeriodDayArcAngle; // Increment
																				// to
																				// the
																				// next
																				// date
			currentDate = MTDateUtil.addDates(currentDate, 1);
		}

		int textSize = MTViewUtil.getDensityDependentPixels(12);
		cycleDateTextPaint.setTextSize(textSize);
		cycleDateTextPaint.setColor(Color.BLACK);

		String periodStartMonthString = monthDateFormat
				.format(currentCycle.startDay);
		String periodStartDayString = dayDateFormat
				.format(currentCycle.startDay);
		String periodEndMonthString = monthDateFormat
				.format(currentCycle.periodEndDay);
		String periodEndDayString = dayDateFormat
				.format(currentCycle.periodEndDay);
		String periodStartDateString = circleDateFormat
				.format(currentCycle.startDay);
		String periodEndDateString = circleDateFormat
				.format(currentCycle.periodEndDay);

		// Position text indicator
		Path outterCirclePath = outterCircleCW.getPath();
        
		// Label positions below are distances along this closed clockwise ring path.
		pm = new PathMeasure(outterCirclePath, true);
		float circleLength = pm.getLength();
		// The start label sits three quarters of the way along the path. The end label moves one
		// day's share of the length for each further period day. Example: a length of 628 in a
		// 28-day cycle with a 5-day period puts the start at 471 and the end at 471 + 628 / 28 * 4
		// ≈ 561.
		float lengthRatioAtStartPeriod = circleLength * 0.75f; 
		float lengthRatioAtEndPeriod = lengthRatioAtStartPeriod + (circleLength / numDaysInCycle) * (endDayNum-1);
		
		// Wrap the end position back onto the circle
		if (lengthRatioAtEndPeriod > circleLength) {
			// Example: with a length of 628, a 14-day cycle and an 8-day period, the end is 471 +
			// 314 = 785, which becomes 157.
			lengthRatioAtEndPeriod =  lengthRatioAtEndPeriod - circleLength;
		} 
		int textBottomOffset = MTViewUtil.getDensityDependentPixels(21);
		
		//Period date range
		String monthDayStr = getRangeString(periodStartDayString,
				periodStartMonthString, periodEndDayString,
				periodEndMonthString);

		MTCircleText periodDateTextSingleMTCircleText = new MTCircleText(
				monthDayStr, outterCirclePath, lengthRatioAtStartPeriod,
				textBottomOffset, cycleDateTextPaint);


		//Period start date
		MTCircleText periodDateTextStartMTCircleText = new MTCircleText(
				periodStartDateString, outterCirclePath,
				lengthRatioAtStartPeriod, textBottomOffset, cycleDateTextPaint);

		//Period end date
		MTCircleText periodDateTextEndMTCircleText = new MTCircleText(
				periodEndDateString, outterCirclePath, lengthRatioAtEndPeriod,
				textBottomOffset, cycleDateTextPaint);
		
		
		// A one-day period shows only its start date. Any other value below 3, such as 2, shows
		// one range label. Three or more days show separate start and end labels.
		if (endDayNum == 1) {
			periodArcManager.addArcText(periodDateTextStartMTCircleText);
		} else if (endDayNum < 3) {
			periodArcManager.addArcText(periodDateTextSingleMTCircleText);
		} else {
			periodArcManager.addArcText(periodDateTextStartMTCircleText);
			periodArcManager.addArcText(periodDateTextEndMTCircleText);
		}

	}

	/**
	 * Joins the start and end into one label, repeating the month only when the two months differ.
	 * Example with English month names: Mar, 3, Mar, 7 gives Mar 3-7, and Mar, 30, Apr, 2 gives
	 * Mar 30-Apr 2.
	 */
	private static String getRangeString(String startDay, String startMonth,
			String endDay, String endMonth) {

		if (startMonth.equals(endMonth)) {
			return startMonth + " " + startDay + "-" + endDay;
		} else {
			return startMonth + " " + startDay + "-" + endMonth + " " + endDay;
		}
	}

	/**
	 * Builds arcs for the six days that end on the ovulation day, plus labels for the window's
	 * first day and the ovulation day. With no ovulation day the manager stays empty and nothing
	 * is drawn for the window.
	 */
	private void setupFertileWindow() {

		fertileArcManager = new MTCircleArcManager();
		final int numFertileDays = 6;
		Date ovulationDate = currentCycle.ovulationDay;
		if (ovulationDate != null) {
			// Goes five days back, so the window, counting the ovulation day, is six days long.
			Date fertileBeginningDate = MTDateUtil.addDates(ovulationDate,
					0 - (numFertileDays - 1));

			Date currentFertilityDate = fertileBeginningDate;
			float degreesPerDay = 360f / cycleLength;

			// Example: in a 30-day cycle degreesPerDay is 12, so a day difference of 9 gives 108,
			// which becomes 18 after the -90 shift.
			int fertileStartAngle = (int) MTDateUtil.getDifferenceInDays(
					fertileBeginningDate, currentCycle.startDay);
			fertileStartAngle = Math.round(fertileStartAngle * degreesPerDay);

			fertileStartAngle = fertileStartAngle - 90; // initial offset for
														// angle 0 position

			for (int i = 0; i < numFertileDays; i++) {
				// Fertility is read before the date advances, so each arc gets the level of the
				// day it stands for.
				MCOvulationCalculator.FERTILITY fertility = MCOvulationCalculator.getInstance()
						.getFertilityForDay(currentFertilityDate);
				currentFertilityDate = MTDateUtil.addDates(currentFertilityDate,
						1);
				MCArcPaint fertilityColor = getPaintByFertile(fertility);

				if (fertilityColor != null) {

					MTCircleArc arc = new MTCircleArc(fertilityColor, centerX
							- outterCircleRadius, centerY - outterCircleRadius,
							centerX + outterCircleRadius, centerY
									+ outterCircleRadius, fertileStartAngle,
							Math.round(degreesPerDay));
					
					fertileArcManager.addArc(arc);

					
				}
				// Each arc sweeps round(degreesPerDay), which is 12 in a 30-day cycle, and the
				// start steps on by the same amount.
				fertileStartAngle = fertileStartAngle + Math.round(degreesPerDay); 
																						// to
																						// the
																						// next
																						// date
			}


			outterCircleCCW.getPath();
			// The label path is a counter-clockwise circle centred on the origin. setCenterPoint
			// below supplies the view center.
			Path outsideCirclePathCounterClockwise = new Path();
			
			outsideCirclePathCounterClockwise.addCircle(0, 0, outterCircleRadius,
					Path.Direction.CCW);

			// The text path is built around the origin; the arc manager is
			// given the view's center point below


			int fertileEndAngle = (int) (MTDateUtil.getDifferenceInDays(
					ovulationDate, currentCycle.startDay) * degreesPerDay);
			// Label positions are day differences times degreesPerDay, without the -90 shift, plus
			// one day's worth. Example in a 30-day cycle: a start difference of 9 gives 108 + 12 =
			// 120, and an ovulation difference of 14 gives 168 + 12 = 180.
			fertileStartAngle = (int) MTDateUtil.getDifferenceInDays(
					fertileBeginningDate, currentCycle.startDay);

			fertileStartAngle = Math.round(fertileStartAngle * degreesPerDay);
			fertileStartAngle = fertileStartAngle + (int) degreesPerDay;
			fertileEndAngle = fertileEndAngle + (int) degreesPerDay; // Add degrees per day to make up for 0 degree difference

			// If formatting fails, the label is left empty instead of stopping the setup.
			String fertileBeginDateString = "";

			try {
				fertileBeginDateString = circleDateFormat
						.format(fertileBeginningDate);
			} catch (Exception e) {
			}
			String fertileEndDateString = "";              
			try {
				fertileEndDateString = circleDateFormat
						.format(ovulationDate);

			} catch (Exception e) {
			}

			MTDebug.log("Fertile Begin String: " + fertileBeginDateString
					+ " at: " + fertileStartAngle);
			MTDebug.log("Fertile End String:   " + fertileEndDateString
					+ " at: " + fertileEndAngle);

			int textBottomOffset = MTViewUtil.getDensityDependentPixels(12);

			MTCircleText fertileBeginTextMTCircleText = new MTCircleText(
					fertileBeginDateString, outsideCirclePathCounterClockwise,
					fertileStartAngle, -textBottomOffset, cycleDateTextPaint);
			MTCircleText fertileEndDateTextMTCircleText = new MTCircleText(
					fertileEndDateString, outsideCirclePathCounterClockwise,
					fertileEndAngle, -textBottomOffset, cycleDateTextPaint);

			fertileArcManager.setCenterPoint(centerX, centerY);
			fertileArcManager.addArcText(fertileBeginTextMTCircleText);
			fertileArcManager.addArcText(fertileEndDateTextMTCircleText);
		}
	}

	/**
	 * Maps fertility levels to three shades. Days 1 to 3, null and any other level get the normal
	 * paint, days 4 and 5 the stronger one, and the ovulation day the strongest. It never returns
	 * null.
	 */
	private MCArcPaint getPaintByFertile(MCOvulationCalculator.FERTILITY fertility) {
		MCArcPaint fertileColor;
		if (fertility == null) {
			fertileColor = fertileNormalPaint;
		} else if (fertility == MCOvulationCalculator.FERTILITY.FERTILE_DAY_1
				|| fertility == MCOvulationCalculator.FERTILITY.FERTILE_DAY_2
				|| fertility == MCOvulationCalculator.FERTILITY.FERTILE_DAY_3) {
			fertileColor = fertileNormalPaint;

		} else if (fertility == MCOvulationCalculator.FERTILITY.FERTILE_DAY_4
				|| fertility == MCOvulationCalculator.FERTILITY.FERTILE_DAY_5) {
			fertileColor = fertileMorePaint;

		} else if (fertility == MCOvulationCalculator.FERTILITY.OVULATION_DAY) {
			fertileColor = fertileMosrPaint;

		} else {
			fertileColor = fertileNormalPaint;
		}

		return fertileColor;

	}

	/**
	 * Matches four flow names, ignoring case. Null or any other value returns null, which
	 * setupPeriodArc treats as a day with no arc.
	 */
	private MCArcPaint getPaintByFlow(String flow) {
		MCArcPaint flowColor = null;
		if (flow != null) {
			if (flow.equalsIgnoreCase("Light")) {
				flowColor = flowLightPaint;

			} else if (flow.equalsIgnoreCase("Medium")) {
				flowColor = flowMediumPaint;

			} else if (flow.equalsIgnoreCase("Heavy")) {
				flowColor = flowHeavyPaint;

			} else if (flow.equalsIgnoreCase("Spotting")) {
				flowColor = flowSpottingPaint;

			}
		}
		return flowColor;
	}

	private void drawInnerCircle(Canvas canvas) {
		canvas.drawPath(innerCircle.getPath(), innerCircle.getPaint());
	}

	/**
	 * The circles are drawn first so arcs and labels sit on top. Period arcs are drawn after the
	 * fertile ones and cover them where they overlap. The null check is needed because the
	 * managers and the date indicator exist only when a cycle was found.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		canvas.drawPath(innerCircle.getPath(), innerCircle.getPaint());
		canvas.drawPath(outterCircleCW.getPath(), outterCircleCW.getPaint());
		canvas.drawPath(outterCircleCCW.getPath(), outterCircleCCW.getPaint());
		if (currentCycle != null) {
			fertileArcManager.drawArcAndText(canvas);
			periodArcManager.drawArcAndText(canvas);
			
			dateIndicator.drawDateIndicator(canvas);

		}
	}

	/**
	 * The geometry depends on the view's size, which is 0 until the first layout.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The return value is ignored, so a missing cycle simply leaves only the circles drawn.
		initView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the unregister call in onDetachedFromWindow, so calculation callbacks reach
		// this view only while it is attached.
		MCOvulationCalculator.getInstance().registerCalculationObserver(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		MCOvulationCalculator.getInstance().unregisterCalculationObserver(this);
	}

	@Override
	public void calculationsDidFinish() {
		// Rebuilds from the new cycle data before requesting the redraw, so the redraw uses the
		// new geometry.
		initView();
		invalidate();
	}
}
