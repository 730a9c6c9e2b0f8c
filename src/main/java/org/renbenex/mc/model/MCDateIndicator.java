/*
 * Draws a marker on a circular cycle ring at the slice for the current cycle day, with a "Day"
 * label and the day number on top of it. The constructor stores the ring geometry and decodes the
 * marker image once. Each drawDateIndicator call takes today's local midnight plus the static
 * testNum offset, asks MCOvulationCalculator for the cycle holding that day, and turns the day
 * into an angle. It then rotates the image, places it just outside the ring and writes the two
 * text lines centred on it.
 */
package org.renbenex.mc.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.util.Date;

import org.renbenex.mc.R;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTViewUtil;

public class MCDateIndicator{

	/**
	 * Day offset shared by every instance and added to today's date when drawing. Each addTest
	 * call moves the shown day one day later.
	 */
	private static int	testNum			= 0;

	public static void addTest()
	{
		testNum++;
	}

	/**
	 * Used only to look up the localized "Day" label; the bitmap is decoded through the
	 * application context instead.
	 */
	private Context			context;

	/**
	 * Ring radius and centre, in canvas pixels. The marker is placed relative to these.
	 */
	private float			radius;
	private float			centerX;
	private float			centerY;

	/**
	 * Unrotated source image. A rotated copy is made on every draw, and this one's width sets how
	 * far outside the ring the marker sits.
	 */
	private Bitmap			indicatorBitmap;

	public MCDateIndicator(float cX, float cY, float r, Context ctx)
	{
		context = ctx;
		radius = r;
		centerX = cX;
		centerY = cY;
		indicatorBitmap = BitmapFactoryInstrumentation.decodeResource(
				MTApp.getContext().getResources(), R.drawable.img_indicator);
	}

	/**
	 * Angles are measured clockwise from 12 o'clock, because x uses sin, y uses cos, and y is
	 * subtracted since canvas y grows downward.
	 */
	public void drawDateIndicator(Canvas canvas)
	{
		Date dateToUse = null;

		dateToUse = MTDateUtil.getLocalMidnight(new Date()).getTime();

		// Custom test date
		dateToUse = MTDateUtil.addDates(dateToUse, testNum);

		// Supplies both the cycle length, which sets the slice size, and the 1-based cycle day of
		// dateToUse.
		Cycle currCycle = MCOvulationCalculator.getInstance().getCycleForDay(
				dateToUse);
	
		// Calculating indicator angle
		float oneCircle = 360;
		// Degrees per day. Example: a 28-day cycle gives 360 / 28 ≈ 12.86 degrees per slice.
		float oneDegree = oneCircle / currCycle.getCycleLength();
		// Day 1 starts at 0 degrees. With 28 days, day 8 starts at 7 × 12.86 = 90 degrees, the 3
		// o'clock position.
		float indicatorAngle = oneDegree * (currCycle.getCycleDay(dateToUse) - 1);
		// Moves the marker to the middle of its slice, so day 8 of 28 ends at about 96.4 degrees.
		indicatorAngle += oneDegree / 2f;

		// Rotating bitmap
		Bitmap rotatedBitmap = MTViewUtil.rotateBitMap(indicatorBitmap, indicatorAngle + 270);

		// Calculating centered coordinates
		int width = indicatorBitmap.getWidth();
		// A rotated bitmap usually has a larger bounding box than the source, so the rotated size
		// is what is used to centre it.
		int largeWidth = rotatedBitmap.getWidth();
		int height = indicatorBitmap.getHeight();
		int largeHeight = rotatedBitmap.getHeight();

		// Centre of the marker lies half the source width beyond the ring, so the marker sits just
		// outside the circle rather than across it.
		float markerRadius = radius + width / 2f;

		float x = (float) (Math.sin(Math.toRadians(indicatorAngle)) * markerRadius);
		float y = (float) (Math.cos(Math.toRadians(indicatorAngle)) * markerRadius);

		// Converts the polar offset to a top-left drawing position by shifting back half of the
		// rotated image's size.
		x = centerX + x - largeWidth / 2f;
		y = centerY - y - largeHeight / 2f;

		// Text height scales with the marker image: a quarter of its unrotated height.
		int dayTextSize = height / 4;
		Paint cycleIndicatorPaint = new Paint();
		cycleIndicatorPaint.setTextSize(dayTextSize);
		cycleIndicatorPaint.setColor(Color.WHITE);

		String day = context.getString(R.string.Day);
		String dayNumber = Integer.toString(currCycle.getCycleDay(dateToUse));

		Rect dayBounds = new Rect();
		cycleIndicatorPaint.getTextBounds(day, 0, day.length(), dayBounds);
		Rect dayNumberBounds = new Rect();
		cycleIndicatorPaint.getTextBounds(dayNumber, 0, dayNumber.length(),
				dayNumberBounds);

		// Centres the label horizontally on the marker. These are integer halves, so odd widths
		// round down by up to one pixel. The label's baseline sits at the marker's vertical
		// centre.
		float dayTextX = x + (largeWidth / 2 - dayBounds.width() / 2);
		float dayTextY = y + (largeHeight / 2f);

		float dayValueTextX = x
				+ (largeWidth / 2 - dayNumberBounds.width() / 2);
		// The number's baseline is one text height plus 3 pixels below the label's baseline.
		float dayValueTextY = dayTextY + dayTextSize + 3;

		// The image goes down first so that both text lines are painted over it.
		canvas.drawBitmap(rotatedBitmap, x, y, cycleIndicatorPaint);
		canvas.drawText(day, dayTextX, dayTextY, cycleIndicatorPaint);
		canvas.drawText(dayNumber, dayValueTextX, dayValueTextY,
				cycleIndicatorPaint);

	}

}
