package unnamed;

/**
 * The MapPosEstimate class represents a position estimate on the map consisting of x, y coordinates
 * and a heading angle. Additionally, a standard deviation is given for all position estimates.
 */
public final class MapPosEstimate extends MapPos {
	/**
	 * Create a map position estimate from a x, y position.
	 *
	 * @param x The x coordinate of the map position estimate.
	 * @param y The y coordinate of the map position estimate.
	 * @param floorNr The floor-number the map position is located in.
	 * @param heading The map position estimate heading angle.
	 * @param posStdDev The standard deviation of the map position estimate.
	 */
	public MapPosEstimate(double x, double y, Integer floorNr, double heading, double posStdDev) {
		super(x, y, floorNr, heading);
		// posStdDev is final and declared further down, so every constructor has to assign it.
		this.posStdDev=posStdDev;
	}

	/**
	 * Creates a position estimate from a MapPos position.
	 *
	 * @param mapPos The position to use for the creation.
	 * @param posStdDev The standard deviation of the map position estimate.
	 */
	public MapPosEstimate(MapPos mapPos, double posStdDev) {
		// Copies position, floor and heading from mapPos. If mapPos is itself an estimate, its
		// posStdDev is replaced by the given one.
		super(mapPos);
		this.posStdDev=posStdDev;
	}

	/**
	 * The standard deviation of the position estimate.
	 */
	public final double posStdDev;
	
	@Override
	public final String toString() {
		// Prefixes stack, e.g. "MapPosEst: MapPos: SLPoint: x=1.0, y=2.0, floorNr=0, heading=0.5,
		// posStdDev=1.5".
		return "MapPosEst: " + super.toString() + ", posStdDev="+posStdDev;
	}

}
