package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Units settings: the BBT temperature unit, stored with MTPreferenceUtil.setBBTUnits as one of the
 * temperature_units entries (the first is Fahrenheit, any other stored value counts as the second).
 */
public class MTUnitSettingFragment extends MTFragment {

	@Override
	public int getLayoutResourceId() {
		return R.layout.settings_units;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final String[] units = getResources().getStringArray(R.array.temperature_units);
		RadioButton first = (RadioButton) findViewById(R.id.rb_bbt_units_first);
		RadioButton second = (RadioButton) findViewById(R.id.rb_bbt_units_second);
		first.setText(units[0]);
		second.setText(units[1]);

		RadioGroup group = (RadioGroup) findViewById(R.id.rg_bbt_units);
		group.check(units[0].equalsIgnoreCase(MTPreferenceUtil.getBBTUnits()) ? R.id.rb_bbt_units_first : R.id.rb_bbt_units_second);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				MTPreferenceUtil.setBBTUnits(checkedId == R.id.rb_bbt_units_first ? units[0] : units[1]);
			}
		});
	}
}
