package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class WifiLink {
	
	// number of equidistant points (fingerprints) along the trajectory
	public final int numberOfPoints;
	
	// distance between two consecutive points
	public final double distanceInterval;
	
	// recorded WiFi data
	// a map from BSSIDs to an (ordered) list of RSS values;
	// RSS values are Shorts and have to be multiplied by 0.01
	// e.g. wifiData.get(bssid).get(7)*0.01 is the RSS value
	//	for that WiFi network at measurement point with number 7
	private HashMap wifiData; 
	
	// corresponding link's ID
	public final int linkId;
	
	/**
	 * Constructor
	 */
	public WifiLink(int numberOfPoints, double distanceInterval, HashMap wifiData, int linkId) {
		this.numberOfPoints = numberOfPoints;
		this.distanceInterval = distanceInterval;
		this.wifiData = wifiData;
		this.linkId = linkId;
	}
	
	/**
	 * Returns the expected RSSI at distance d along the link, linearly interpolated between the
	 * two recorded points around d. Any position off the link, unknown bssid or null entry gives
	 * -150.0.
	 */
	public final double rssiAt(double d, String bssid) {
		final double MISSING_WIFI_RSSI_DEFAULT = -150.0;
		
		// position outside the link's interval
		if (d < 0.0 || d > distanceInterval*(numberOfPoints-1)) {
			return MISSING_WIFI_RSSI_DEFAULT;
		}
		
		// d is within the link's interval
		final int previousId = (int) Math.floor(d / distanceInterval);  // ID of previous recorded value
		double value; // the RSSI value at distance d according to recorded WiFi signal strength
        
		// find RSS value for specified bssid
		try {
			Short valueShort = ((ArrayList<Short>)wifiData.get(bssid)).get(previousId);
			if (valueShort == null) {
				// no RSS value is recorded for distance d and bssid,
				// return default "missing WiFi value"
				return MISSING_WIFI_RSSI_DEFAULT;
			}
			else { 
				// convert Short into double
				value = (double) valueShort * 0.01;  
			}
			
		    // no linear interpolation is required if position lies (numerically) on a wifi point
			final double SMALL_DISTANCE = 1e-12;
			// This is the fraction of the way from point previousId to the next point; for
			// example, d=5.0 with interval 2.0 gives previousId 2 and fraction 0.5.
			double normalizedInterdistance = d / distanceInterval - previousId;
			// At exactly the last point the fraction is zero, so previousId+1 is not read there.
			if (normalizedInterdistance > SMALL_DISTANCE) {
		        // linear interpolation at normalized interdistance from previous point
		        Short nextValueShort = ((ArrayList<Short>)wifiData.get(bssid)).get(previousId+1);   // next value
	    		if (nextValueShort == null) {
	    			// BSSID of previous value found, BSSID of next value not found ::
	    			// return default "missing WiFi value"
	    			return MISSING_WIFI_RSSI_DEFAULT;
	    		}
	    		else { 
	    			// BSSID of both previous and next values found ::
	    			// create interpolated value, return it
	    			double nextValue = (double) nextValueShort * 0.01;  // convert Short into double
	    			// For example, value -60, next -70 and fraction 0.25 give -62.5.
	    			value = (nextValue * normalizedInterdistance) + (value * (1-normalizedInterdistance));
	    			return value;
	    		}
		    } else {
				// no interpolation needed: return previous value
				return value;
			}
		}
		catch (Exception e) {
			// bssid not found or no recorded point at the index
			return MISSING_WIFI_RSSI_DEFAULT;
		}
	}
	
    /**
     * Returns a string representation of the wifi link
     * @return the string representation
     */
	public final String toString() {
		return "WifiLink: linkID = " + this.linkId +
				", numberOfPoints = " + this.numberOfPoints +
				", distanceInterval = " + this.distanceInterval +
				", wifiData = " + this.wifiData.toString() +
				"\n";
	}
}
