package org.renbenex.medtracker.activity;

import android.app.Activity;

import org.renbenex.medtracker.analytics.MTEasyTracker;

/**
 * A plain activity that reports its start and stop to analytics.
 */
public class MTGATrackerActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		MTEasyTracker.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MTEasyTracker.activityStop(this);
	}
}
