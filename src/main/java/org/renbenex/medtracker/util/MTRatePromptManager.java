package org.renbenex.medtracker.util;

/**
 * Counts the sessions that lead to the rate-the-app prompt.
 */
public class MTRatePromptManager {

	private static MTRatePromptManager instance;

	public static synchronized MTRatePromptManager getInstance() {
		if (instance == null) {
			instance = new MTRatePromptManager();
		}
		return instance;
	}

	public void resetSessionCount() {
		MTPreferenceUtil.setIntForKey(0, "rate_prompt_session_count");
	}
}
