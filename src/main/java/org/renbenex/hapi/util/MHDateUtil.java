package org.renbenex.hapi.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers of the health-data API.
 */
public class MHDateUtil {

	/**
	 * Formats the date with the pattern in the device's time zone.
	 */
	public static String formatDateToLocal(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
