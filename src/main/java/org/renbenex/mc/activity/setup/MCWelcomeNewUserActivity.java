/*
 * First-run setup that walks through the listed setup fragments in order, then marks setup as
 * done.
 */
package org.renbenex.mc.activity.setup;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.mc.fragment.setup.PeriodSetupFragment;
import org.renbenex.mc.fragment.setup.TTCSetupFragment;
import org.renbenex.mc.fragment.setup.ThemeSetupFragment;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTSetupListActivity;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;

public class MCWelcomeNewUserActivity extends MTSetupListActivity {

	@Override
	public void onFinishAllFragments() {
			PreferenceUtil.setSetupDone(true);
	}

	@Override
	public List<MTSetupFragment> getSetupFragments() {
		List<MTSetupFragment> fragments = new ArrayList<MTSetupFragment>();
		
		// List order sets the order in which the screens are shown.
		fragments.add(new TTCSetupFragment());
		fragments.add(new PeriodSetupFragment());
		fragments.add(new ThemeSetupFragment());
		
		return fragments;
	}
}
