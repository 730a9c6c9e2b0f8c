package org.renbenex.hapi;

/**
 * A failure of the health-data API (server, connection or data).
 */
public class MHHapiException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MHHapiException(String message) {
		super(message);
	}

	public MHHapiException(String message, Throwable cause) {
		super(message, cause);
	}

	public MHHapiException(Throwable cause) {
		super(cause);
	}
}
