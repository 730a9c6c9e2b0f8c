package org.renbenex.medtracker.model;

/**
 * One calendar cell's decoration: whether the day shows a top bar, and its colour or image.
 */
public class MTCalendarDayItem {

	public boolean isTopBarRequired = false;

	/** A colour int (not a resource id). */
	public int topBarColor;

	/** A drawable resource id, 0 when the bar is a plain colour. */
	public int topBarImage;
}
