/*
 * Contract for a local AP store: it receives AP locations and the last fix, and selects BSSIDs.
 */
package com.zalsavel.placeengine;

public
interface PeQueryLocalDB {
	public void setApLocations(PeApLocationInfo[] apLocations);
	public void setLastLocation(PeLocation location);
	public String[] getBssidsForObtainApLocations(String[] bssids);
}
