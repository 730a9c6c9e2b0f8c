package org.renbenex.medtracker.branding;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the current brand and tells the brand views about it. A listener gets the current brand
 * as soon as it registers. The default brand has no values, so the views show their defaults.
 */
public class MTBrandManager {

	public interface MTBrandListener {
		void onBrandChanged(MTBrand brand);
	}

	private static MTBrandManager instance;

	private final List<MTBrandListener> listeners = new ArrayList<MTBrandListener>();

	private MTBrand currentBrand = new MTBrand(new JSONObject());

	public static synchronized MTBrandManager getInstance() {
		if (instance == null) {
			instance = new MTBrandManager();
		}
		return instance;
	}

	public MTBrand getCurrentBrand() {
		return currentBrand;
	}

	public void registerBrandListener(MTBrandListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		listener.onBrandChanged(currentBrand);
	}

	public void unregisterBrandListener(MTBrandListener listener) {
		listeners.remove(listener);
	}
}
