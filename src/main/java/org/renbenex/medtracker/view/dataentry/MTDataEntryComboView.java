package org.renbenex.medtracker.view.dataentry;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Two entry views side by side in one row, each taking half of the width.
 */
public class MTDataEntryComboView extends LinearLayout {

	public MTDataEntryComboView(Activity activity, MTDataEntryView left, MTDataEntryView right) {
		super(activity);
		setOrientation(HORIZONTAL);
		addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(right, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}
}
