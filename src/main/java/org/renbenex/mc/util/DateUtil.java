/*
 * Adds no members of its own; code in this package reaches MTDateUtil's helpers through DateUtil.
 */
package org.renbenex.mc.util;

import org.renbenex.medtracker.util.MTDateUtil;

public class DateUtil extends MTDateUtil {

}
