/*
 * Builds its rows from a list: setMenuItems clears the children, then inflates list_item_menu once
 * per item and copies the item's title and click listener onto it.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.renbenex.medtracker.R;

/**
 * A vertical list of menu rows, one per MTMenuItem: its title, clickable.
 */
public class MTListView extends LinearLayout {

	public interface MTMenuItem {
		String getTitle();

		View.OnClickListener getOnClickListener();
	}

	public MTListView(Context context) {
		// Delegates so the vertical orientation is set in one constructor.
		this(context, null);
	}

	public MTListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setMenuItems(List<? extends MTMenuItem> items) {
		// Clearing first makes each call replace the rows instead of adding to them.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (MTMenuItem item : items) {
			// Inflated against this parent without attaching, so the XML layout params apply; the
			// layout's root must be a TextView or the cast fails.
			TextView row = (TextView) inflater.inflate(R.layout.list_item_menu, this, false);
			row.setText(item.getTitle());
			row.setOnClickListener(item.getOnClickListener());
			addView(row);
		}
	}
}
