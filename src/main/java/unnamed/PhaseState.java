package unnamed;

/**
 * States of the pressure state machine in ElevatorMotionFilter.
 */
public enum PhaseState {
	TRANSIENT_PHASE,
	UNCHANGED,
	DOWN_CHANGE_IN_PROGRESS,
	UP_CHANGE_IN_PROGRESS,
	DOWN_CHANGE_DETECTED,
	UP_CHANGE_DETECTED
}
