/*
 * A range picker with its own merged layout that shows the current value as a count with "day" or
 * "days".
 */
package org.renbenex.mc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.renbenex.mc.R;
import org.renbenex.medtracker.view.MTNumRangePickerView;

public class MCNumRangePickerView extends MTNumRangePickerView{

	private TextView numDaysView;
	public MCNumRangePickerView(Context context) {
		super(context);
	}
	
	public MCNumRangePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init(int leftBtnRes, int rightBtnRes, int minValue, int maxValue, int defaultValue) {
		// Looked up before super.init, so the text view is ready if init calls updateUI.
		numDaysView = (TextView)findViewById(R.id.num_display);
		
		super.init(leftBtnRes, rightBtnRes, minValue, maxValue, defaultValue);
	}

	@Override
	public void updateUI() {
		// Example: 1 gives "1 day", while 0 and 3 give "0 days" and "3 days".
		String timeString = getCurrentValue() > 1 ? " days" : " day";
		numDaysView.setText(getCurrentValue() + timeString);
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_num_range_picker;
	}
}
