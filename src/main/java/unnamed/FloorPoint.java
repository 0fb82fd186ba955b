package unnamed;

/**
 * The SLPoint class represents a 2D position with x and y in meters and corresponding floor number.
 */
public class FloorPoint {

	/** The x coordinate in meters **/
	public final double x;
	/** The y coordinate in meters **/
	public final double y;
	/** The corresponding floor number **/
	public final Integer floorNr;

	/**
	 * Creates a position with x, y and floor number.
	 *
	 * @param x The x coordinate in meters.
	 * @param y The y coordinate in meters.
	 * @param floorNr The corresponding floor number.
	 */
	public FloorPoint(double x, double y, Integer floorNr) {
		super();
		this.x = x;
		this.y = y;
		// floorNr is a boxed Integer and is stored without a check, so it may be null.
		this.floorNr = floorNr ;
	}

	/**
	 * Creates a position with x, y and floor number from another SLPoint position.
	 *
	 * @param point The SLPoint position to use for the creation.
	 */
	public FloorPoint(FloorPoint point) {
		super();
		// point must not be null. All three fields are final, so the copy cannot change
		// afterwards.
		this.x = point.x;
		this.y = point.y;
		this.floorNr = point.floorNr ;
	}


	@Override
	public String toString() {
		// The "SLPoint" label is printed for subclasses too, inside their own prefix.
		return "SLPoint: x="+x+", y="+y+", floorNr="+floorNr;
	}
}
