/*
 * Short-lived service that, on creation, schedules or cancels the period, fertile window and
 * ovulation reminder alarms and then stops itself.
 */
package org.renbenex.mc.activity.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MCNotificationService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setNotifications();
		this.stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// All the work runs in onCreate, so the system need not restart it after a kill.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setNotifications() {
		NotificationUtil.setPeriodNotification();
		NotificationUtil.setFertileWindowNotification();
		NotificationUtil.setOvulationNotification();
	}
}
