package com.galtanor.slutilities.type;

/**
 * A geographic position (latitude and longitude in degrees) with its floor number.
 */
public class SLCoordinate3D {
	public double latitude;
	public double longitude;
	public Integer floorNr;

	public SLCoordinate3D(double latitude, double longitude, Integer floorNr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.floorNr = floorNr;
	}

	public SLCoordinate3D(SLCoordinate2D position, Integer floorNr) {
		this(position.latitude, position.longitude, floorNr);
	}

	public SLCoordinate3D(SLCoordinate3D other) {
		this(other.latitude, other.longitude, other.floorNr);
	}

	/**
	 * The position without its floor, as a new object.
	 */
	public SLCoordinate2D get2DPosition() {
		return new SLCoordinate2D(latitude, longitude);
	}

	@Override
	public String toString() {
		return "SLCoordinate3D: latitude=" + latitude + ", longitude=" + longitude + ", floorNr=" + floorNr;
	}
}
