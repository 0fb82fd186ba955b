package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The underlying WiFi map data
 * contains links with each link having numberOfPoints equidistant WiFi points 
 * The recorded RSS values may contain null values
 */
public class WifiMapBase {
	
	// list of wifi links
  protected ArrayList links;
  // list of known bssids
  protected ArrayList bssids;
	
	/**
	 * Returns the measured levels in the iteration order of valids, so index j matches rssiVector
	 * for the same list.
	 */
	public static double[] readingValues(List valids) {
		double[] result = new double[valids.size()];
		int j = 0;
		for (Iterator it=valids.iterator(); it.hasNext(); j++) {
			result[j] = ((WifiMeasurement)it.next()).level;
		}
		return result;
	}	
	
	/**
	 * Returns true if bssid is recognized by the underlying wifi map
	 * @param bssid
	 * @return true if recognized, false otherwise
	 */
	public final boolean hasBssid(String bssid) {
		// This is a linear search, so each call costs time proportional to the number of known
		// bssids.
		return this.bssids.indexOf(bssid) >= 0;
	}
	
	/** 
	 * Get the expected rssi value for each measurement in the given list at the given position on the network map.
	 * @param netPos
	 * @return double array of expected rssi values
	 */
	public final double[] rssiVector(NetPos netPos, List valids) {
		double[] result = new double[valids.size()];
		int i = 0;
		for (Iterator it=valids.iterator(); it.hasNext(); i++) {
			Object next = it.next();
			String bssid = ((WifiMeasurement)next).bssid;
			int linkID = netPos.linkId;
			double d = netPos.distance;
			// The position's linkId indexes links directly. An unknown bssid or off-link distance
			// yields -150.0 from rssiAt.
			result[i] = ((WifiLink)this.links.get(linkID)).rssiAt(d, bssid);
		}
		return result;
	}
	
    /**
     * Returns a string representation of the wifi map
     * @return A string representation
     */
	public String toString() {
		return "WifiMap object with " + this.links.size() + " links.";
	}

}
