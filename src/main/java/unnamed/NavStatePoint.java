/*
 * One navigation sample: a time, coordinates and a floor copied out of an SLCoordinate3D, plus an
 * uncertainty radius, a heading and the step count gathered since the previous point.
 */
package unnamed;

import com.galtanor.slutilities.type.SLCoordinate3D;

public final class NavStatePoint {
	long timestamp;
	double latitude;
	double longitude;
	int floorNr;
	double uncertaintyRadius;
	double heading;
	int steps;
	
	/**
	 * position must be non-null. Its values are copied rather than the object kept, so later
	 * changes to position do not affect this point.
	 */
	public NavStatePoint( final long timestamp, final SLCoordinate3D position, final double uncertaintyRadius, final double heading, final int numberOfSteps ) {
		this.timestamp = timestamp;
		this.latitude = position.latitude;
		this.longitude = position.longitude;
		this.floorNr = position.floorNr;		
		this.uncertaintyRadius = uncertaintyRadius;
		this.heading = heading;
		this.steps = numberOfSteps;
	}

	@Override
	public final String toString() {
		return "dataTime: " + timestamp + ", lat: " + latitude + ", lon: " + longitude 
				+ ", floorNr: " + floorNr + ", uncertaintyRadius: " + uncertaintyRadius + ", heading: " + heading + ", steps: " + steps;
	}
  
}
