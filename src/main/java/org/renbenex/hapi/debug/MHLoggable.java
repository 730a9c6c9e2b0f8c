package org.renbenex.hapi.debug;

/**
 * Lets callers check whether an object expects to log before logging.
 */
public interface MHLoggable {

	/**
	 * 
	 * @return whether or not the implementing object expects to log.
	 */
	public boolean isLoggable();
}
