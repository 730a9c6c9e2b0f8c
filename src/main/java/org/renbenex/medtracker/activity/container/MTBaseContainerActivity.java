package org.renbenex.medtracker.activity.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTDrawerActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.activity.fragment.MTMenuFragment;

/**
 * The container screen: fragments in content_frame and the drawer type registered in
 * MTContainerStrategyFactory as its side menu.
 */
public class MTBaseContainerActivity extends MTDrawerActivity {

	/**
	 * True when no screen was restored, so the subclass shows its home screen.
	 */
	protected boolean needGotoHome;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		needGotoHome = !(restored instanceof MTFragment);
		if (!needGotoHome) {
			currentFragment = (MTFragment) restored;
		}
	}

	@Override
	public MTMenuFragment getMenuFragment() {
		try {
			return MTContainerStrategyFactory.getInstance().getDrawerType().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("No drawer type registered in MTContainerStrategyFactory", e);
		}
	}

	public void showMenu() {
		openDrawer();
	}
}
