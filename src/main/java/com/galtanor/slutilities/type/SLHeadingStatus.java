package com.galtanor.slutilities.type;

/**
 * The status reported with a heading.
 */
public enum SLHeadingStatus {
	CONFIRMED
}
