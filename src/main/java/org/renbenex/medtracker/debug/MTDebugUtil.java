package org.renbenex.medtracker.debug;

/**
 * Process-wide debug switches, all off by default. They are static, so a change affects every
 * caller until it is set again.
 */
public class MTDebugUtil {

	private static boolean notificationDebug = false;

	private static boolean serviceDebug = false;

	private static boolean lifeCycleDebug = false;

	/**
	 * @return the notificationDebug
	 */
	public static boolean isNotificationDebug() {
		return notificationDebug;
	}

	/**
	 * @param notificationDebug
	 *            the notificationDebug to set
	 */
	public static void setNotificationDebug(boolean notificationDebug) {
		MTDebugUtil.notificationDebug = notificationDebug;
	}

	/**
	 * @return the serviceDebug
	 */
	public static boolean isServiceDebug() {
		return serviceDebug;
	}

	/**
	 * @param serviceDebug
	 *            the serviceDebug to set
	 */
	public static void setServiceDebug(boolean serviceDebug) {
		MTDebugUtil.serviceDebug = serviceDebug;
	}

	/**
	 * @return the lifeCycleDebug
	 */
	public static boolean isLifeCycleDebug() {
		return lifeCycleDebug;
	}

	/**
	 * @param lifeCycleDebug
	 *            the lifeCycleDebug to set
	 */
	public static void setLifeCycleDebug(boolean lifeCycleDebug) {
		MTDebugUtil.lifeCycleDebug = lifeCycleDebug;
	}

}
