package org.renbenex.medtracker.thread;

import android.os.AsyncTask;

/**
 * A background task whose result goes to its state listener, if it has one, on the main thread.
 */
public abstract class MTAsyncTask extends AsyncTask<Void, Integer, Object> {

	public abstract MTTaskStateListener getTaskStateListener();

	@Override
	protected void onPostExecute(Object result) {
		MTTaskStateListener listener = getTaskStateListener();
		if (listener != null) {
			listener.onTaskFinished(result);
		}
	}
}
