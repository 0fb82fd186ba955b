package unnamed;

/**
 * Vertical speed category from the pressure filter.
 */
public enum SpeedMode {
	NONE,
	ESCALATOR_SPEED,
	ELEVATOR_SPEED
}
