package org.renbenex.medtracker.GCM;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of the reminders screen for community (push) notifications. The screen hides it while
 * the notification feature flag is off.
 */
public class MTGCMNotificationTypeView extends LinearLayout {

	public MTGCMNotificationTypeView(Context context) {
		super(context);
	}

	public MTGCMNotificationTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
