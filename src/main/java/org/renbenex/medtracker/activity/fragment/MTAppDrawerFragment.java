/*
 * Fills the side-menu layout from the app's hooks once the activity exists: the header text, three
 * menu lists and a click handler on the support row. Each list and its title are handled together
 * by showSection.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.view.MTListView;
import org.renbenex.medtracker.view.MTLoadingDialog;

/**
 * The app's side menu: a header with the app name, the Discover, Community and More lists, and a
 * Support row. A list with no items is left out together with its title.
 */
public abstract class MTAppDrawerFragment extends MTMenuFragment {

	public abstract void onSupportSelected(MTLoadingDialog dialog);

	public abstract String getHeaderTitle();

	public abstract List<MTListView.MTMenuItem> getDiscoverMenuItems();

	public abstract List<MTListView.MTMenuItem> getCommunityMenuItems();

	public abstract List<MTListView.MTMenuItem> getMoreMenuItems();

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_app_drawer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) findViewById(R.id.drawer_header_title)).setText(getHeaderTitle());
		// The three lists are filled in the same fixed order in which they appear in the layout
		// ids.
		showSection(R.id.drawer_discover_title, R.id.drawer_discover_list, getDiscoverMenuItems());
		showSection(R.id.drawer_community_title, R.id.drawer_community_list, getCommunityMenuItems());
		showSection(R.id.drawer_more_title, R.id.drawer_more_list, getMoreMenuItems());

		findViewById(R.id.drawer_support).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is already on screen when the hook receives it; nothing here closes
				// it.
				MTLoadingDialog dialog = new MTLoadingDialog(getActivity());
				dialog.show();
				onSupportSelected(dialog);
			}
		});
	}

	/**
	 * titleId is hidden only when the list is empty. items must not be null, because isEmpty is
	 * called on it.
	 */
	private void showSection(int titleId, int listId, List<MTListView.MTMenuItem> items) {
		((MTListView) findViewById(listId)).setMenuItems(items);
		// The list still receives its empty items before its title is hidden.
		if (items.isEmpty()) {
			findViewById(titleId).setVisibility(View.GONE);
		}
	}
}
