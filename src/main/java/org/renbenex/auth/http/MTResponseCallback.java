package org.renbenex.auth.http;

/**
 * Receives the code of a server call on the UI thread: 0 on success.
 */
public interface MTResponseCallback {

	public void onResponse(int code);
}
