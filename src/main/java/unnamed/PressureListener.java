package unnamed;

/**
 * Receives the pressure measurements handed on by PressureDispatcher.
 */
public interface PressureListener {
	public void update(PressureMeasurement measurement);
}
