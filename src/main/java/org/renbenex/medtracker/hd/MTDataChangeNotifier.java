/*
 * Contract for registering change listeners under query keys, looking them up by key, and removing
 * them by key or by listener.
 */
package org.renbenex.medtracker.hd;

import org.renbenex.medtracker.MTDataChangeListener;

public interface MTDataChangeNotifier {

	public void addListener(String queryKey, MTDataChangeListener listener);

	public void removeListener(String queryKey);

	public void removeListener(MTDataChangeListener listener);

	public MTDataChangeListener getListener(String key);
}
