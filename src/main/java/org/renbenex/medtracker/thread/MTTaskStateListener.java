package org.renbenex.medtracker.thread;

/**
 * Told when an MTAsyncTask has finished.
 */
public interface MTTaskStateListener {

	public void onTaskFinished(Object result);
}
