/*
 * Shows a list of four settings rows and opens the matching settings screen when one is tapped.
 * Each row gets this fragment as its click listener once the activity exists, and onClick
 * dispatches on the tapped view's id to one MCNavigation call.
 */
package org.renbenex.mc.fragment.settings;

import android.os.Bundle;
import android.view.View;

import org.renbenex.mc.R;
import org.renbenex.mc.navigation.MCNavigation;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;

public class ApplicationSettingsFragment extends MTFragment implements View.OnClickListener {

	@Override
	public int getLayoutResourceId() {
		return R.layout.mc_settings_application;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		findViewById(R.id.tv_ttc_settings).setOnClickListener(this);
		findViewById(R.id.tv_cycle_settings).setOnClickListener(this);
		findViewById(R.id.tv_passcode_settings).setOnClickListener(this);
		findViewById(R.id.tv_unit_settings).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Each branch casts the host activity to MTBaseActivity, so the fragment must sit in such
		// an activity or the cast throws ClassCastException; a tap on a view with any other id
		// does nothing.
		if (id == R.id.tv_ttc_settings) {
			MCNavigation.showTTCSettings((MTBaseActivity) getActivity());
		} else if (id == R.id.tv_cycle_settings) {
			MCNavigation.showCycleSettings((MTBaseActivity) getActivity());
		} else if (id == R.id.tv_passcode_settings) {
			MCNavigation.showPasscodeSettings((MTBaseActivity) getActivity());
		} else if (id == R.id.tv_unit_settings) {
			MCNavigation.showUnits((MTBaseActivity) getActivity());
		}
	}
}
