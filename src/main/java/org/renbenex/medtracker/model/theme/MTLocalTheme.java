/*
 * Shows a bundled theme's images by treating the theme's value for a key as the name of a drawable
 * in the app's own package.
 */
package org.renbenex.medtracker.model.theme;

import android.content.Context;

import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.view.MTLoaderUrlImageView;

/**
 * A theme bundled with the app: its images are drawable names.
 */
public class MTLocalTheme extends MTTheme {

	public MTLocalTheme(String name, JSONObject content) {
		super(name, content);
	}

	@Override
	public void applyImageWithKeyType(MTLoaderUrlImageView view, String keyType) {
		Context context = MTApp.getContext();
		int resId = context.getResources().getIdentifier(getValue(keyType), "drawable", context.getPackageName());
		// getIdentifier returns 0 when no drawable has that name, and the view then keeps whatever
		// image it already had.
		if (resId != 0) {
			view.setImageResource(resId);
		}
	}
}
