/*
 * Shows the manager's default local themes in a grid and highlights the preferred one by
 * background colour. The preferred theme's name arrives through a listener callback and is
 * replaced on each tap. The adapter compares every theme's name against it when drawing a cell.
 * onResume tells a registered listener that every theme is shown.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.theme.MTTheme;
import org.renbenex.medtracker.util.MTThemeManager;
import org.renbenex.medtracker.view.MTLoaderUrlImageView;

/**
 * The themes of MTThemeManager as a grid of thumbnails; a tap makes that theme the preferred one.
 * The listener hears once every theme is shown.
 */
public class MTThemeSettingFragment extends MTFragment {

	public interface MTAllThemeLoadedListener {
		public void onThemeFinishedLoaded();
	}

	/**
	 * May stay null; onResume then skips the notification.
	 */
	private MTAllThemeLoadedListener mListener;
	private List<MTTheme> mThemes;
	/**
	 * Null until the callback supplies a theme, or when there is none. Since equals(null) is
	 * false, no cell is highlighted then.
	 */
	private String mPreferredName;
	private ThemeAdapter mAdapter;

	public void setListener(MTAllThemeLoadedListener listener) {
		mListener = listener;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.mt_theme_settings;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter calls size on this list, so the manager must return a list rather than null.
		mThemes = MTThemeManager.getInstance().getDefaultLocalThemes();
		MTThemeManager.getInstance().getPreferredTheme(new MTThemeManager.MTPreferredThemeListener() {
			@Override
			public void onThemeReceived(MTTheme theme) {
				// Themes are matched by name rather than by object, so a different instance with
				// the same name is still highlighted.
				mPreferredName = theme == null ? null : theme.getName();
			}
		});

		mAdapter = new ThemeAdapter();
		GridView grid = (GridView) findViewById(R.id.gv_theme_list);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes mThemes directly, matching the adapter's getItem and
				// getItemId.
				MTTheme theme = mThemes.get(position);
				MTThemeManager.getInstance().setPreferredTheme(theme);
				mPreferredName = theme.getName();
				// Redraws every cell, so the previous choice loses its highlight and the new one
				// gains it.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The themes are local, so all are shown once the grid has its adapter. A host fragment
	 * resumes before its children, so it has registered by now.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mListener != null) {
			mListener.onThemeFinishedLoaded();
		}
	}

	private class ThemeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mThemes.size();
		}

		@Override
		public Object getItem(int position) {
			return mThemes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, since the themes carry no id of their own here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused cells are rebound completely below, so nothing from their previous theme
			// remains.
			View item = convertView != null ? convertView
					: LayoutInflater.from(getActivity()).inflate(R.layout.mt_theme_settings_item, parent, false);
			MTTheme theme = mThemes.get(position);
			// Loads the theme's image of key type "thumbnail" into the cell's image view.
			theme.applyImageWithKeyType((MTLoaderUrlImageView) item.findViewById(R.id.iv_theme_thumbnail), "thumbnail");
			// Both branches set a colour, so a recycled cell never keeps a highlight left over
			// from another theme.
			item.setBackgroundColor(getResources().getColor(theme.getName().equals(mPreferredName) ? R.color.screens_selected : R.color.screens_divider));
			return item;
		}
	}
}
