package org.renbenex.medtracker.activity.fragment;

import org.renbenex.medtracker.activity.MTSetupListActivity;

/**
 * One step of an MTSetupListActivity. finish() ends the step, and the host then shows the next
 * one; outside a setup list it closes the screen like any MTFragment.
 */
public abstract class MTSetupFragment extends MTFragment {

	@Override
	public void finish() {
		if (getActivity() instanceof MTSetupListActivity) {
			((MTSetupListActivity) getActivity()).onSetupFragmentFinished(this);
		} else {
			super.finish();
		}
	}
}
