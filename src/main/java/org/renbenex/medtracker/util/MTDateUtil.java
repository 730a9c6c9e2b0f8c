package org.renbenex.medtracker.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.renbenex.hapi.util.MHDateUtil;

/**
 * Calendar-day helpers. "Local" means the device's time zone. Every method that returns a Calendar
 * returns a new one.
 */
public class MTDateUtil extends MHDateUtil {

	private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * @return 00:00:00.000 local time of the given day, or null for null
	 */
	public static Calendar getLocalMidnight(Date date) {
		return date == null ? null : getLocalMidnight(date.getTime());
	}

	public static Calendar getLocalMidnight(long timeInMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	public static Calendar getLocalMidnight(Calendar calendar) {
		return calendar == null ? null : getLocalMidnight(calendar.getTimeInMillis());
	}

	public static Calendar getTodayMidnightInLocal() {
		return getLocalMidnight(System.currentTimeMillis());
	}

	/**
	 * @return a new date the given number of calendar days later (earlier when negative)
	 */
	public static Date addDates(Date date, int days) {
		Calendar c = dateToCalendar(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/**
	 * @return the number of local calendar days between the two, whatever their order
	 */
	public static long getDifferenceInDays(long first, long second) {
		return Math.abs(getDayNumber(first) - getDayNumber(second));
	}

	public static long getDifferenceInDays(Date first, Date second) {
		return getDifferenceInDays(first.getTime(), second.getTime());
	}

	public static long getDifferenceInDays(Calendar first, Calendar second) {
		return getDifferenceInDays(first.getTimeInMillis(), second.getTimeInMillis());
	}

	/**
	 * Days since 1970-01-01 of the local calendar day, so a daylight-saving change does not count.
	 */
	private static long getDayNumber(long timeInMillis) {
		Calendar local = Calendar.getInstance();
		local.setTimeInMillis(timeInMillis);
		Calendar utc = new GregorianCalendar(UTC);
		utc.clear();
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		return Math.round(utc.getTimeInMillis() / (double) DAY_IN_MILLIS);
	}

	public static String formatDate(Date date, String pattern) {
		return formatDateToLocal(date, pattern);
	}

	public static String formatDateToUTC(Date date, String pattern) {
		DateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(UTC);
		return format.format(date);
	}

	/**
	 * Parses the text in local time.
	 * 
	 * @return the date, or null for null text or text that does not match the pattern
	 */
	public static Date getLocalDateFromString(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @return local midnight of the calendar day the given instant has in UTC when it is a UTC
	 *         midnight; any other instant (such as a stored local midnight) keeps its local day
	 */
	public static Calendar getLocalMidnightCalendarFromUTC(Calendar calendar) {
		if (calendar.getTimeInMillis() % DAY_IN_MILLIS != 0) {
			return getLocalMidnight(calendar);
		}
		Calendar utc = new GregorianCalendar(UTC);
		utc.setTimeInMillis(calendar.getTimeInMillis());
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
		return local;
	}

	/**
	 * @return the same date and time of day as the given local calendar, in UTC
	 */
	public static Calendar getUTCFromLocal(Calendar calendar) {
		Calendar utc = new GregorianCalendar(UTC);
		utc.clear();
		utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
		utc.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
		return utc;
	}

	public static Calendar dateToCalendar(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	public static boolean isToday(Calendar calendar) {
		return getDifferenceInDays(calendar.getTimeInMillis(), System.currentTimeMillis()) == 0;
	}

	/**
	 * @return whether at least interval milliseconds have passed since the given time
	 */
	public static boolean hasTimeElapsed(long since, long interval) {
		return System.currentTimeMillis() - since >= interval;
	}

	/**
	 * @return the local clock time of the instant, e.g. "8:30 PM"
	 */
	public static String convertHourAndMinuteToString(long timeInMillis) {
		return formatDateToLocal(new Date(timeInMillis), "h:mm a");
	}
}
