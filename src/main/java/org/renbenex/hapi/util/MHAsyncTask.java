package org.renbenex.hapi.util;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the main thread, then onPostExecute with its result on the main thread.
 */
public abstract class MHAsyncTask<T> {

	public abstract T doInBackground();

	public void onPostExecute(T result) {
	}

	public void execute() {
		new AsyncTask<Void, Void, T>() {
			@Override
			protected T doInBackground(Void... params) {
				return MHAsyncTask.this.doInBackground();
			}

			@Override
			protected void onPostExecute(T result) {
				MHAsyncTask.this.onPostExecute(result);
			}
		}.execute();
	}
}
