package unnamed;

/**
 * The MapPos class represents a position on the map consisting of x, y coordinates and a heading angle.
 */
public class MapPos extends FloorPoint {
	/**
	 * The map position heading angle.
	 */
	private double heading;


	/**
	 * Creates an instance from coordinates, floor number and heading.
	 *
	 * @param x The x coordinate of the map position.
	 * @param y The y coordinate of the map position.
	 * @param floorNr The floor-number the map position is located in.
	 * @param heading The map position heading angle.
	 */
	public MapPos(double x, double y, Integer floorNr, double heading) {
		super(x, y, floorNr);
		this.heading=heading;
	}

	/**
	 * Creates an instance from another MapPos instance.
	 *
	 * @param mapPos The MapPos position to copy.
	 */
	public MapPos(MapPos mapPos) {
		// The FloorPoint copy constructor takes x, y and floor. Heading is read straight from the
		// source's private field.
		super(mapPos);
		this.heading=mapPos.heading;
	}

	/**
	 * Creates an instance from a FloorPoint position with an additional heading angle information.
	 *
	 * @param point The FloorPoint position to use for the creation.
	 * @param heading The map position heading angle.
	 */
	public MapPos(FloorPoint point, double heading) {
		// If point is itself a MapPos, its heading is not copied; the given heading replaces it.
		super(point);
		this.heading=heading;
	}

	@Override
	public String toString() {
		// Nests the FloorPoint text, e.g. "MapPos: SLPoint: x=1.0, y=2.0, floorNr=0, heading=0.5".
		return "MapPos: " + super.toString() + ", heading="+heading;
	}
}
