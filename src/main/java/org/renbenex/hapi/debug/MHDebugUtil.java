/*
 * Process-wide debug switches for general, HTTP, hapi and account logging, all off until a setter
 * turns them on.
 */
package org.renbenex.hapi.debug;

public class MHDebugUtil {

	/**
	 * Plain static fields with no synchronization, so a flag set on one thread is not guaranteed
	 * to be seen at once on another.
	 */
	private static boolean debug = false;
	private static boolean httpDebug = false;
	private static boolean hapiDebug = false;
	private static boolean accountDebug = false;

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		MHDebugUtil.debug = debug;
	}

	public static boolean isHttpDebug() {
		return httpDebug;
	}

	public static void setHttpDebug(boolean httpDebug) {
		MHDebugUtil.httpDebug = httpDebug;
	}

	public static boolean isHapiDebug() {
		return hapiDebug;
	}

	public static void setHapiDebug(boolean hapiDebug) {
		MHDebugUtil.hapiDebug = hapiDebug;
	}

	public static boolean isAccountDebug() {
		return accountDebug;
	}

	public static void setAccountDebug(boolean accountDebug) {
		MHDebugUtil.accountDebug = accountDebug;
	}
	
	
	
}
