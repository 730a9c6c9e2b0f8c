package org.renbenex.medtracker.analytics;

import java.util.List;

import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;

/**
 * Passes events raised inside the app on to the tracker.
 */
public class MTInternalEventManager {

	public enum EVENT_NAME {
		GA_MC_OTHER_APP_PROMOTE
	}

	private static MTInternalEventManager instance;

	public static synchronized MTInternalEventManager getInstance() {
		if (instance == null) {
			instance = new MTInternalEventManager();
		}
		return instance;
	}

	/**
	 * Sends every GoogleAnalyticsEvent in the data to the tracker.
	 */
	public void sendInternalEvent(EVENT_NAME name, List<Object> data) {
		for (Object item : data) {
			if (item instanceof GoogleAnalyticsEvent) {
				GoogleAnalyticsEvent event = (GoogleAnalyticsEvent) item;
				MTEasyTracker.sendEvent(event.getCategory(), event.getAction(), event.getLabel());
			}
		}
	}
}
