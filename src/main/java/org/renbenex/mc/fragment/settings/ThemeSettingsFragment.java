/*
 * Shows a grid of theme thumbnails. Once the host activity exists, it finds the grid in the
 * settings_theme layout, fills it through ThemesGridAdapter with the drawable ids in
 * THEME_THUMBNAIL_IDS, and logs the position of each tapped cell. mThemesGrid is assigned only in
 * onActivityCreated, so it is null before that callback.
 */
package org.renbenex.mc.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.Arrays;

import org.renbenex.mc.R;
import org.renbenex.mc.activity.adapter.ThemesGridAdapter;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.debug.MTDebug;

public class ThemeSettingsFragment extends MTFragment implements View.OnClickListener {

	/**
	 * Array order is grid order: click position n refers to index n here, so position 3 is
	 * theme_thumb_03_goth.
	 */
	public static final Integer[] THEME_THUMBNAIL_IDS =  new Integer[] {
		R.drawable.theme_thumb_00_default,
		R.drawable.theme_thumb_01_foliage,
		R.drawable.theme_thumb_02_snow_flower,
		R.drawable.theme_thumb_03_goth,
		R.drawable.theme_thumb_04_bird,
		R.drawable.theme_thumb_05_wall_flower,
		R.drawable.theme_thumb_06_wall_leaves,
		R.drawable.theme_thumb_07_cat,
		R.drawable.theme_thumb_08_dog,
		R.drawable.theme_thumb_09_japdoll,
		R.drawable.theme_thumb_10_manga,
		R.drawable.theme_thumb_11_ninja,
		R.drawable.theme_thumb_12_coffee,
		R.drawable.theme_thumb_13_summer
	};
	
	
	GridView mThemesGrid;
	
	@Override
    public int getLayoutResourceId() {
        return R.layout.settings_theme;
    }

    @Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    	return inflater.inflate(R.layout.settings_theme, container, false);
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView has returned the inflated layout, so gv_themes can be found in
		// it.
		mThemesGrid = (GridView) findViewById(R.id.gv_themes);
		
		// Arrays.asList gives a fixed-size list backed by the shared static array, so the adapter
		// keeps its order.
		mThemesGrid.setAdapter(new ThemesGridAdapter(getActivity(), R.layout.grid_item_themes, Arrays.asList(THEME_THUMBNAIL_IDS)));
		mThemesGrid.setOnItemClickListener(new GridItemClickListener());
	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
		
		
		}
	}
	
	private class GridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
			// position is the zero-based index into THEME_THUMBNAIL_IDS.
			MTDebug.log("clicked on position " + position);
		}
		
	}
}
