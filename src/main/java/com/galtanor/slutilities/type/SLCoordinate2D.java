package com.galtanor.slutilities.type;

/**
 * A geographic position: latitude and longitude in degrees.
 */
public class SLCoordinate2D {
	public double latitude;
	public double longitude;

	public SLCoordinate2D(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "SLCoordinate2D: latitude=" + latitude + ", longitude=" + longitude;
	}
}
