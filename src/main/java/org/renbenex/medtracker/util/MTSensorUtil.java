/*
 * Tells whether a step counter can be used: the OS must be KitKat or newer and the system must
 * offer a default step-counter sensor.
 */
package org.renbenex.medtracker.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

public class MTSensorUtil {

	public static boolean isStepCounterSupported(Context context) {
		// Older versions return false without asking the sensor service.
		if (!MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.KITKAT)) {
			return false;
		}
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// A missing sensor manager counts as unsupported.
		return sm != null && sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
	}
}
