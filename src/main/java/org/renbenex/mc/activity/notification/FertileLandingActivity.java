/*
 * Landing screen for the fertile window notification: it shows a transparent layout, removes that
 * notification from the tray, opens the home screen and closes itself, so the user ends up on the
 * home screen.
 */
package org.renbenex.mc.activity.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.renbenex.mc.C;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.HomeActivity;
import org.renbenex.medtracker.activity.MTGATrackerActivity;

/**
 * Notification landing page for fertile window notification
 */
public class FertileLandingActivity extends MTGATrackerActivity implements View.OnClickListener{

    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.transparent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder in NotificationUtil.showNotification never sets auto-cancel, so removing the
        // tray entry by its ID happens here.
        notificationManager.cancel(C.notifications.NOTIFICATION_FERTILE_WINDOW_ID);

        //start the Home activity again
        Intent i = new Intent(FertileLandingActivity.this, HomeActivity.class);
        startActivity(i);
        // Finishing keeps this transparent screen off the back stack, so Back from the home screen
        // does not return to it.
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
