package com.galtanor.slutilities.type;

/**
 * Whether a reported location is backed by a recent Wi-Fi match (CONFIRMED) or not.
 */
public enum SLLocationStatus {
	CONFIRMED,
	UNCONFIRMED
}
