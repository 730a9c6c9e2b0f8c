package org.renbenex.medtracker.branding;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * A brand: key/value settings (colours as "#rrggbb" or "0xrrggbb", image URLs).
 */
public class MTBrand {

	private final JSONObject values;

	public MTBrand(JSONObject values) {
		this.values = values;
	}

	public String getValue(String key) {
		return values.optString(key, null);
	}

	/**
	 * Null when the brand has no valid colour for the key.
	 */
	public Integer getColor(String key) {
		String value = getValue(key);
		if (value == null) {
			return null;
		}
		try {
			return Color.parseColor(value.replace("0x", "#"));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public String getImageUrl(String key) {
		return getValue(key);
	}
}
