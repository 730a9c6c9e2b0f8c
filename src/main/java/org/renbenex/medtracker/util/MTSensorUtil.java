package org.renbenex.medtracker.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class MTSensorUtil {

	public static boolean isStepCounterSupported(Context context) {
		if (!MTUtil.isAndroidOSAtLeast(19)) {
			return false;
		}
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sm != null && sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
	}
}
