package com.galtanor.slutilities.type;

/**
 * A map could not be found, downloaded, opened or parsed.
 */
public class SLIndoorLocationException extends Exception {
	public SLIndoorLocationException(String message) {
		super(message);
	}
}
