package org.renbenex.mc.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid of theme thumbnails: position n shows drawable n of the list in an item inflated from the
 * given layout, whose root is an ImageView.
 */
public class ThemesGridAdapter extends ArrayAdapter<Integer> {

	private final int mItemLayoutResId;

	public ThemesGridAdapter(Context context, int itemLayoutResId, List<Integer> drawableIds) {
		super(context, itemLayoutResId, drawableIds);
		mItemLayoutResId = itemLayoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(mItemLayoutResId, parent, false));
		view.setImageResource(getItem(position));
		return view;
	}
}
