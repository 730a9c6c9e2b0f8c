/*
 * A SwitchCompat with the code and XML constructors only, so layouts can declare it; it adds no
 * behavior.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The framework's on/off switch.
 */
public class MTSwitch extends SwitchCompat {

	public MTSwitch(Context context) {
		super(context);
	}

	public MTSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
