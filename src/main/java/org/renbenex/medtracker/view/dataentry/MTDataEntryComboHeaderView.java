/*
 * Builds a horizontal header of two equal halves, each inflated from the section-header layout and
 * given its own icon and title. setUpIconAndTitle rebuilds both halves on every call, so calling
 * it again swaps the icons and titles rather than adding to them.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renbenex.medtracker.R;

/**
 * A section header in two halves, each with its own icon and title, over an MTDataEntryComboView.
 */
public class MTDataEntryComboHeaderView extends LinearLayout {

	public MTDataEntryComboHeaderView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public void setUpIconAndTitle(int leftIcon, String leftTitle, int rightIcon, String rightTitle) {
		// Clearing first keeps repeated calls from stacking more than two halves.
		removeAllViews();
		addHalf(leftIcon, leftTitle);
		addHalf(rightIcon, rightTitle);
	}

	private void addHalf(int icon, String title) {
		// Inflated without attaching, so the half gets the weighted layout params below instead of
		// the layout's own.
		View half = LayoutInflater.from(getContext()).inflate(R.layout.mt_data_entry_section_header, this, false);
		((ImageView) half.findViewById(R.id.iv_data_entry_section_icon)).setImageResource(icon);
		((TextView) half.findViewById(R.id.tv_data_entry_section_title)).setText(title);
		// Width 0 with weight 1 for each half splits the row's width evenly between the two.
		addView(half, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}
}
