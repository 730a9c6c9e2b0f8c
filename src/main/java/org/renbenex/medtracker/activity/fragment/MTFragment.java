package org.renbenex.medtracker.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.navigation.MTNavigation;

/**
 * Base of the framework's screens. The view is the layout named by getLayoutResourceId; the
 * title is the one MTNavigation shows the fragment with.
 */
public abstract class MTFragment extends Fragment {

	private String title;
	private MTBaseActivity loadingActivity;

	public abstract int getLayoutResourceId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutResourceId(), container, false);
	}

	public View findViewById(int id) {
		return getView().findViewById(id);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean showsActionBar() {
		return true;
	}

	/**
	 * Returns true when the fragment handled Back itself.
	 */
	public boolean goBack() {
		return false;
	}

	public boolean isFragmentVisible() {
		return isAdded() && isVisible() && isResumed();
	}

	/**
	 * The dialog belongs to the activity; a screen that is left while its work runs (saving on
	 * onStop) hides it there when the work calls back.
	 */
	public void showLoadingDialog() {
		loadingActivity = (MTBaseActivity) getActivity();
		loadingActivity.showLoadingDialog();
	}

	public void hideLoadingDialog() {
		MTBaseActivity activity = getActivity() != null ? (MTBaseActivity) getActivity() : loadingActivity;
		if (activity != null) {
			activity.hideLoadingDialog();
		}
	}

	/**
	 * Closes this screen: back to the previous screen of the navigation stack, or the activity
	 * finishes when there is none.
	 */
	public void finish() {
		if (!MTNavigation.navigateBack(getActivity())) {
			getActivity().finish();
		}
	}

	public Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}

	public Window getWindow() {
		return getActivity().getWindow();
	}
}
