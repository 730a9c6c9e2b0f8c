package org.renbenex.medtracker.util;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.model.theme.MTTheme;

/**
 * The app's themes and the preferred one. The name of the preferred theme is stored, so the
 * choice is kept across starts.
 */
public class MTThemeManager {

	public interface MTPreferredThemeListener {
		public void onThemeReceived(MTTheme theme);
	}

	private static final String PREFERRED_THEME = "preferred_theme";

	private static MTThemeManager instance;

	private boolean hasThemes = false;
	private List<MTTheme> localThemes = new ArrayList<MTTheme>();

	public static synchronized MTThemeManager getInstance() {
		if (instance == null) {
			instance = new MTThemeManager();
		}
		return instance;
	}

	public void setHasThemes(boolean hasThemes) {
		this.hasThemes = hasThemes;
	}

	public void setDefaultLocalTheme(List<MTTheme> themes) {
		localThemes = new ArrayList<MTTheme>(themes);
	}

	public List<MTTheme> getDefaultLocalThemes() {
		return localThemes;
	}

	public boolean hasPreferredTheme() {
		return MTPreferenceUtil.getStringForKey(PREFERRED_THEME, null) != null;
	}

	/**
	 * @param theme
	 *            null clears the choice
	 */
	public void setPreferredTheme(MTTheme theme) {
		MTPreferenceUtil.setStringForKey(theme == null ? null : theme.getName(), PREFERRED_THEME);
	}

	/**
	 * Hands the preferred theme to the listener, or null when there is none (or the app has no
	 * themes).
	 */
	public void getPreferredTheme(MTPreferredThemeListener listener) {
		MTTheme preferred = null;
		String name = MTPreferenceUtil.getStringForKey(PREFERRED_THEME, null);
		if (hasThemes && name != null) {
			for (MTTheme theme : localThemes) {
				if (name.equals(theme.getName())) {
					preferred = theme;
				}
			}
		}
		listener.onThemeReceived(preferred);
	}
}
