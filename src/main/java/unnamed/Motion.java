package unnamed;

/**
 * One detected step: its length in meters and the heading in radians.
 */
public final class Motion {
	public final double length;
	public final double heading;

	public Motion(double length, double heading) {
		this.length = length;
		this.heading = heading;
	}
}
