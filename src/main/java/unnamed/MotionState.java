package unnamed;

/**
 * Walking state derived from the step speed by StepTracker.
 */
public enum MotionState {
	STANDING,
	WALKING,
	RUNNING,
	UNKNOWN
}
