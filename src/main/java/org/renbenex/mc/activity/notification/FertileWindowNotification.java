/*
 * Background worker started by the alarm from NotificationUtil.setNotification to post the fertile
 * window reminder. It reads the scheduled epoch time from the intent and records today as the last
 * fertile window notification date. It then posts a notification that opens the landing screen and
 * schedules the next alarm.
 */
package org.renbenex.mc.activity.notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.renbenex.hapi.util.MHDateUtil;
import org.renbenex.mc.C;
import org.renbenex.mc.R;
import org.renbenex.mc.util.DateUtil;

public class FertileWindowNotification extends IntentService {
    public FertileWindowNotification() {
        // The system needs a public no-argument constructor to create the service, and
        // IntentService uses the name for its worker thread.
        super("");
    }

    public FertileWindowNotification(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // when the notification should be displayed. It is given in epoch
        // (i.e. long information)
        if (intent != null && intent.getExtras() != null) {

            long notificationTime = intent.getExtras().getLong(
                    "notification_time");
            showNotification( notificationTime);
        }
    }

    private void showNotification(long notificationTime) {
        NotificationUtil.setLastFertileWindowNotificationDate(MHDateUtil.formatDateToLocal(DateUtil.getTodayMidnightInLocal().getTime(), "yyyy-MM-dd"));
        // The target is given by an action string, not by class.
        Intent intent = new Intent("org.renbenex.mc.activity.notification.FertileLandingActivity");// FertileLandingActivity

        // Extra information with the notification id
        intent.putExtra("EXTRA_NOTIFICATION_ID", C.notifications.NOTIFICATION_FERTILE_WINDOW_ID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        String title = "MC Notification";
        String message = NotificationUtil.getFertileWindowNotificationMessage();
        int smallIcon = R.drawable.ic_notif_small_flower;

        Resources res = this.getResources();
        Drawable largeIconDrawable = res.getDrawable(R.drawable.ic_notif_large_flower);
        Bitmap largeIcon = ((BitmapDrawable)largeIconDrawable).getBitmap();

        NotificationUtil.showNotification(intent, C.notifications.NOTIFICATION_FERTILE_WINDOW_ID,
                title, message, largeIcon, smallIcon, notificationTime);
        // This must run after today's date is stored above. With that date, daysSinceLastPrompt is
        // 0, which is within 7 days, so the new alarm moves one average cycle later and does not
        // fire again for this window.
        NotificationUtil.setFertileWindowNotification();
    }
}
