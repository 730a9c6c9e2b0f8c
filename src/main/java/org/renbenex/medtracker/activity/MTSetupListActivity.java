package org.renbenex.medtracker.activity;

import android.os.Bundle;

import java.util.List;

import org.renbenex.medtracker.activity.fragment.MTSetupFragment;

/**
 * Shows the setup fragments one after another. Each MTSetupFragment.finish() moves on to the next
 * one; after the last, onFinishAllFragments() runs and the activity returns RESULT_OK.
 */
public abstract class MTSetupListActivity extends MTBaseActivity {

	private static final String STATE_INDEX = "setup_index";

	private List<MTSetupFragment> mFragments;
	private int mIndex;

	public abstract List<MTSetupFragment> getSetupFragments();

	public abstract void onFinishAllFragments();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFragments = getSetupFragments();
		mIndex = savedInstanceState != null ? savedInstanceState.getInt(STATE_INDEX, 0) : 0;
		showSetupFragment();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt(STATE_INDEX, mIndex);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		showSetupTitle();
	}

	/**
	 * Only the step on screen can move the list on, so a step that finishes twice (a double tap)
	 * does not skip the next one.
	 */
	public void onSetupFragmentFinished(MTSetupFragment fragment) {
		if (isFinishing() || fragment != mFragments.get(mIndex)) {
			return;
		}

		if (mIndex < mFragments.size() - 1) {
			mIndex++;
			showSetupFragment();
		} else {
			onFinishAllFragments();
			finishWithSuccessResult();
		}
	}

	private void showSetupFragment() {
		setFragment(mFragments.get(mIndex));
		showSetupTitle();
	}

	private void showSetupTitle() {
		if (currentFragment != null && currentFragment.isAdded()) {
			setTitle(currentFragment.getTitle());
		}
	}
}
