/*
 * Immutable holder of one analytics event's category, action and label, set once in the
 * constructor and read back through the three getters.
 */
package org.renbenex.medtracker.model.analytics.googleanalytics;

public class GoogleAnalyticsEvent {

	private final String category;
	private final String action;
	private final String label;

	public GoogleAnalyticsEvent(String category, String action, String label) {
		this.category = category;
		this.action = action;
		this.label = label;
	}

	public String getCategory() {
		return category;
	}

	public String getAction() {
		return action;
	}

	public String getLabel() {
		return label;
	}
}
