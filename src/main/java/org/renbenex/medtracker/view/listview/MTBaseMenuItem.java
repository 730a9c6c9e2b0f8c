/*
 * Holds a fixed title and click listener for one row of MTListView's menu and hands them back
 * unchanged through the MTMenuItem getters.
 */
package org.renbenex.medtracker.view.listview;

import android.view.View;

import org.renbenex.medtracker.view.MTListView;

/**
 * A menu row with a title and a click action.
 */
public class MTBaseMenuItem implements MTListView.MTMenuItem {

	private final String title;
	private final View.OnClickListener listener;

	public MTBaseMenuItem(String title, View.OnClickListener listener) {
		this.title = title;
		this.listener = listener;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public View.OnClickListener getOnClickListener() {
		return listener;
	}
}
