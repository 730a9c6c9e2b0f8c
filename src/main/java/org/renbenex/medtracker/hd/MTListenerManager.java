/*
 * Listeners sit in one static map shared by every instance. A listener added through a fresh
 * manager can therefore be found by key from any other manager.
 */
package org.renbenex.medtracker.hd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.renbenex.medtracker.MTDataChangeListener;

public class MTListenerManager implements MTDataChangeNotifier {

	private static Map<String, MTDataChangeListener> listeners = new HashMap<String, MTDataChangeListener>();

	@Override
	public void addListener(String queryKey, MTDataChangeListener listener) {
		// A null listener is ignored, and a repeated key replaces the earlier listener.
		if (listener != null) {
			listeners.put(queryKey, listener);
		}
	}

	@Override
	public MTDataChangeListener getListener(String key) {

		return listeners.get(key);
	}

	@Override
	public void removeListener(String queryKey) {
		listeners.remove(queryKey);
	}

	@Override
	public void removeListener(MTDataChangeListener listener) {
		// Removes entries matching the listener, and entries with no listener
		Iterator<Map.Entry<String, MTDataChangeListener>> it = listeners.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, MTDataChangeListener> e = it.next();
			MTDataChangeListener listenerValue = e.getValue();

			// Matching uses equals, so every key mapped to an equal listener goes in one pass.
			// Removing through the iterator avoids ConcurrentModificationException.
			if (listenerValue == null || listenerValue.equals(listener)) {
				it.remove();
			}
		}

	}

}
