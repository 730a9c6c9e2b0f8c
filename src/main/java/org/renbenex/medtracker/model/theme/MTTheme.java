package org.renbenex.medtracker.model.theme;

import org.json.JSONObject;
import org.renbenex.medtracker.view.MTLoaderUrlImageView;

/**
 * A named theme: values such as "image", "thumbnail", "theme_color" and "outline_color".
 */
public abstract class MTTheme {

	protected final String name;
	protected final JSONObject content;

	public MTTheme(String name, JSONObject content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the value, or "" when the theme has none
	 */
	public String getValue(String key) {
		return content.optString(key);
	}

	/**
	 * Shows the theme's image of the given key ("image", "thumbnail") in the view.
	 */
	public abstract void applyImageWithKeyType(MTLoaderUrlImageView view, String keyType);
}
