package com.galtanor.slutilities.type;

/**
 * The user's movement as reported to SLIndoorLocationManagerListener.didUpdateMotionType.
 */
public enum MotionType {
	UNKNOWN,
	STANDING,
	WALKING,
	RUNNING,
	STAIR,
	ESCALATOR,
	ELEVATOR
}
