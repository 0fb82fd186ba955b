package unnamed;

/**
 * Called synchronously from ElevatorMotionFilter.update, onStateChanged before onFloorChange.
 */
public interface FloorChangeListener {
	
	/**
	 * a client waiting for floor changes can be notified 
	 * using this interface method 
	 * @param onFloor		signed number of floors changed
	 */
	public void onFloorChange(int onFloor);
	
	/**
	 * a client waiting for state machine events can be notified 
	 * using this interface method
	 */
	public void onStateChanged();
	
}
