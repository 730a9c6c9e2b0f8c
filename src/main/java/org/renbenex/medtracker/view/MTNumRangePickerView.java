/*
 * Keeps its value in fields: init wires the two buttons to step by one, and subclasses draw the
 * value in updateUI, reading it with getCurrentValue. init must run after the buttons are in this
 * view's hierarchy, since it looks them up by id.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * A -/+ number picker. The two buttons step the value within [min, max]; updateUI runs at init
 * and after every change.
 */
public abstract class MTNumRangePickerView extends MTRelativeLayout {

	private int minValue;
	private int maxValue;
	private int currentValue;

	public MTNumRangePickerView(Context context) {
		super(context);
	}

	public MTNumRangePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int decrementButtonId, int incrementButtonId, int minValue, int maxValue, int defaultValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		// The default is not clamped; with min 1, max 5 and default 9, the first + press gives
		// min(5, 10) = 5.
		this.currentValue = defaultValue;
		findViewById(decrementButtonId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				step(-1);
			}
		});
		findViewById(incrementButtonId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				step(1);
			}
		});
		// Called here so the first display shows the default.
		updateUI();
	}

	private void step(int delta) {
		// Clamped on each press: with min 0 and max 10, + at 10 stays 10 and - at 0 stays 0.
		currentValue = Math.max(minValue, Math.min(maxValue, currentValue + delta));
		updateUI();
	}

	public int getCurrentValue() {
		return currentValue;
	}

	public abstract void updateUI();
}
