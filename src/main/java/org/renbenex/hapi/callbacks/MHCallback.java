package org.renbenex.hapi.callbacks;

/**
 * Called once when a piece of work is done.
 */
public interface MHCallback {

	public void done();
}
