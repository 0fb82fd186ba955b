package com.galtanor.slutilities.type;

import java.io.IOException;

/**
 * JSON data (map, building info, log settings) could not be read.
 */
public class SLJsonProcessingException extends IOException {
	public SLJsonProcessingException(String message) {
		super(message);
	}

	public SLJsonProcessingException(String message, Throwable cause) {
		super(message, cause);
	}
}
