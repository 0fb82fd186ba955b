package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The underlying WiFi map data
 * contains links with each link having numberOfPoints equidistant WiFi points 
 * The recorded RSS values may contain null values
 */
public final class WifiMap extends WifiMapBase {
	
	/**
	 * All thresholds, variances and switches used below come from this one shared settings object.
	 */
	private static Settings config = Settings.getInstance();
	
	// reference navigation graph
	private NetworkMap graph;
	
	// indicates if trackMap contains wifi data
	private boolean wifiAvailable;
	
	// mappings w.r.t. bssid
	// a mapping from bssid to array of involved linkIDs
	private HashMap linksByBssid; 
	
	/**
	 * Zero-mean Gaussian density of an RSSI difference, floored at the configured minimum
	 * likelihood. With a positive floor, one badly matching reading cannot zero a whole product.
	 */
	private static double clampValue(double v) {
	    return Math.max(MathUtils.gaussianPdf(v, 0, config.getWifiMeasurementVariance()), config.getMinWifiLikelihood());
	}
	
	/**
	 *  Returns the product of the individual wifi measurement likelihoods
	 */
	private double[] productLikelihood (List valids, ArrayList particles) {
		final int nrMeas = valids.size();
		final int nrPart = particles.size();
		double dstWifi;
	    
		// get the measured wifi rssi values for the current scan:
		final double[] rssiVals = readingValues(valids);
		final double[] result  = new double[nrPart];
		
		// create the likelihood vector for the current scan:
		for(int i = 0; i < nrPart; i++) {	
			// get the vector of expected RSSI values at the particle's position
			double[] mapVals = rssiVector((NetPos)particles.get(i), valids);
			// With no valid readings every particle keeps likelihood 1.0.
			result[i] = 1.0;
			for (int j = 0; j < nrMeas; j++){
				// Expected values are raised to at least the threshold before differencing, so the
				// -150.0 missing value counts as the threshold.
				dstWifi = Math.max(mapVals[j], config.getMinWifiExpectedLevel());
				dstWifi = clampValue(rssiVals[j]-dstWifi);
				result[i] *= dstWifi;
			}
		}
		return result;
	}
	
	/**
	 * Constructor
	 */
	public WifiMap(TrackMap trackMap, NetworkMap graph) {		
		this.graph = graph;
		this.links = trackMap.getWifiLinks();
		this.bssids = trackMap.getAllBssids();
		this.wifiAvailable = trackMap.isWifiMapAvailable();
		this.linksByBssid = trackMap.getWifiIdsByBssid();
	}
	
	/**
	 * Get all positions on links corresponding to given collection of link IDs
	 */
	private ArrayList positionsForLinks(Set linkIDs) {
		// Positions come in the iteration order of linkIDs, which is ascending for a TreeSet.
		ArrayList result = new ArrayList();
		for (Iterator it = linkIDs.iterator(); it.hasNext();) {
			ArrayList positions = this.positionsOnLink((Integer)it.next());
			for (NetPos next : (ArrayList<NetPos>)positions) {
				result.add(next);
			}
		}
		return result;
	}
	
	/**
	 * One position per recorded point at 0, interval, 2*interval and so on; for example, 3 points
	 * at 1.5 give 0.0, 1.5 and 3.0.
	 */
	private ArrayList positionsOnLink(int linkID) {
		ArrayList result = new ArrayList();
		WifiLink wifiLink = (WifiLink)links.get(linkID);
		int nrDistances = wifiLink.numberOfPoints;
		for (int i=0; i<nrDistances; i++) {
			double d = i * wifiLink.distanceInterval;
			result.add(new NetPos(linkID, d));	
		}
		return result;
	}
	
	/**
	 * @return all positions on all wifi links
	 */
	public final ArrayList allPositions() {
		ArrayList result = new ArrayList();
		// Index 0 of links is skipped; each position carries the list index i as its link ID.
		for (int i=1; i<this.links.size(); i++) {
			WifiLink wifiLink = (WifiLink)links.get(i);
			int nrDistances = wifiLink.numberOfPoints;
			for (int j=0; j<nrDistances; j++) {
				double d = j * wifiLink.distanceInterval;
				result.add(new NetPos(i, d));	
			}
		}
		return result;
	}
	
	/**
	 * @param floor
	 * @return all positions on wifi links on the given floor
	 */
	public final ArrayList positionsOnFloor(int floor) {
		ArrayList result = new ArrayList();
		for (int i=1; i<this.links.size(); i++) {
			WifiLink wifiLink = (WifiLink)links.get(i);
			// The floor test uses wifiLink.linkId, while the positions below carry the list index
			// i.
			if (graph.isOnFloor(wifiLink.linkId, floor)) {
				int nrDistances = wifiLink.numberOfPoints;
				for (int j=0; j<nrDistances; j++) {
					double d = j * wifiLink.distanceInterval;
					result.add(new NetPos(i, d));	
				}
			}
		}
		return result;
	}
	
	/**
	 * Find all positions on wifi links lying on the floors of the links of the given
	 * {@link NetPos}s (only links whose two nodes are on the same floor count)
	 */ 
	public final ArrayList positionsOnMatchingFloors(ArrayList netPositions) {
		// The set keeps each floor once, so many particles on one floor do not repeat positions.
		// An empty input gives an empty result.
		Set floors = new TreeSet();
		for (int k=0; k<netPositions.size(); k++) {
			// floors of the start and end node of the link
			int[] floorId = new int[2];
			Link link = (Link)this.graph.links.get(((NetPos)netPositions.get(k)).linkId);
			floorId[0] = ((Node)this.graph.nodes.get(link.startNode)).position.floorNr;
			floorId[1] = ((Node)this.graph.nodes.get(link.endNode)).position.floorNr;
			// A link whose two nodes are on different floors adds no floor.
			if (floorId[0]==floorId[1]) {
				floors.add(floorId[0]);
			}
		}
		
		ArrayList result = new ArrayList();
		for (int i=1; i<this.links.size(); i++) {
			WifiLink wifiLink = (WifiLink)links.get(i);
			for (Iterator it=floors.iterator(); it.hasNext();) {
				int floorNr = ((Integer)it.next()).intValue(); 
				if (graph.isOnFloor(wifiLink.linkId, floorNr)) {
					int nrDistances = wifiLink.numberOfPoints;
					for (int j=0; j<nrDistances; j++) {
						double d = j * wifiLink.distanceInterval;
						result.add(new NetPos(i, d));	
					}
				}
			}
		}
		return result;
	}
		
	
	/**
	 * Returns positions on every link that recorded at least one of the readings' bssids. Bssids
	 * without links are ignored, and a link shared by several bssids appears once.
	 */
	public final ArrayList candidatePositions(List valids) {
		// candidate links are determined by a collection of relevant link IDs
		Set linkIDs = new TreeSet();
		for (Iterator it=valids.iterator(); it.hasNext();) {		
			WifiMeasurement m = (WifiMeasurement)it.next();	
			ArrayList trackNos_ = (ArrayList)linksByBssid.get(m.bssid);
			if (trackNos_ != null) {
				for (int j = 0; j < trackNos_.size(); ++j){
					linkIDs.add(trackNos_.get(j));				
				}
			}
		}
		return this.positionsForLinks(linkIDs);
	}
	
	/**
	 * Keeps readings whose bssid is in the map and whose level is above the threshold. Input order
	 * is kept, which the likelihood methods rely on to align indexes.
	 */
	public final List usableReadings(List readings) {
		// Select only the recognizable readings
		List valids = new ArrayList();	
		for (Iterator it=readings.iterator(); it.hasNext();) {
			WifiMeasurement next = (WifiMeasurement)it.next();
			if (this.hasBssid(next.bssid) && next.level > config.getMinWifiExpectedLevel()) {
				valids.add(next);
			}
		}
		return valids;
	}
	
	
	public final boolean isWifiAvailable() {
		return this.wifiAvailable;
	}
	
	/**
	 * Returns a likelihood vector corresponding to the given particles. 
	 * Likelihoods are either computed as product or using the relative method
	 */
	public final double[] likelihoods(List valids, ArrayList particles) {
		// This is the reference level from which predicted offsets are scaled in the relative
		// method.
		final double minRSS = -100.0; 
		if (config.isUseRelative()) {
			final int nrMeas = valids.size();
			final int nrPart = particles.size();
			final double weightCoef = 0.0;
			final double minNrWifi = 2;
			double predWifi, ratioWifi;
			
			// get the measured wifi rssi values for the current scan:
			final double[] rssiVals = readingValues(valids);
			final double[] result  = new double[nrPart];
			
			// create the likelihood vector for the current scan:
			for(int i = 0; i < nrPart; ++i) {
				// -- get the predicted rssi for the current particle (map position):
				double[] predVals = rssiVector((NetPos)particles.get(i), valids);
				// nrPred equals nrMeas, since both arrays come from valids.
				final int nrPred = predVals.length;
				double[] denomPredWifi = new double[nrPred];
				
				// -- collect the errors and predicted rssi values above the threshold;
				//  predicted values below it are raised to the threshold
				List<Double> errors = new ArrayList<Double>();
				List<Double> predictions = new ArrayList<Double>();
				for (int j = 0; j < nrPred; ++j){
					// Only predictions above the threshold feed the ratio. Lower ones, including
					// the -150.0 missing value, are raised to the threshold for the correction
					// below.
					if (predVals[j] > config.getMinWifiExpectedLevel()) {
						errors.add(rssiVals[j] - predVals[j]);
						predictions.add(predVals[j]);
					}
					else {
						predVals[j] = config.getMinWifiExpectedLevel();
					}
				}
				// -- compute the ratio (only for at least two valid error values, otherwise zero)
				if (errors.size() >= minNrWifi) {
					ratioWifi = MathUtils.weightedRatio((ArrayList) predictions, (ArrayList) errors, minRSS, 0.0);
				}
				else {
					ratioWifi = 0;
				}
				
				// scale the offset of the predicted rssi by the computed ratio
				for (int j = 0; j < nrPred; ++j){
					// For example, predicted -60, minRSS -100 and ratio 0.1 give predWifi 4.0, so
					// a measured -55 leaves a residual of 1.0.
					predWifi = (predVals[j] -  minRSS) * ratioWifi + weightCoef;
					denomPredWifi[j] = rssiVals[j] - predWifi - predVals[j];
				}
				
				// -- multiply the likelihoods of a normal distribution over the corrected differences of rssi's
				result[i] = 1.0;
				for (int j = 0; j < nrMeas; ++j){
					result[i] *= clampValue(denomPredWifi[j]);
				}
			}
			return result;
		}
		else {
			return this.productLikelihood(valids, particles);
		}
	}
	
	/**
	 * Returns all positions on the links of the given {@link NetPos}s
	 * and on the neighbouring links of those links.
	 * @param netPositions of the current particles
	 * @return all positions on the current and neighbouring links
	 */
	public final ArrayList expandToNeighbours(ArrayList netPositions) {
		Set linkIDs = new TreeSet();
		// identify all currently known linkIDs (not their neighbours) 
		for (int i=0; i<netPositions.size(); i++) {
			NetPos next = (NetPos)netPositions.get(i);
			// gather the link ID
			linkIDs.add(next.linkId);
		}		
		
		// expand the linkIDs to add neighbours
		Set expandedIDs = new TreeSet(linkIDs);
		for (Iterator it=linkIDs.iterator(); it.hasNext();) {
			int next = ((Integer)it.next()).intValue();
			expandedIDs.addAll(graph.getNeighbourLinkIds(next));
		}
		
		// gather a list of NetPos at snapped positions of all expanded linkIDs
		ArrayList expandedNetPos = new ArrayList();
		for (Iterator it=expandedIDs.iterator(); it.hasNext();) {
			Integer next = (Integer)it.next();
			// Here link IDs from particles and the graph index links directly.
			WifiLink wifiLink = (WifiLink)links.get(next);			
			int nrDistances = wifiLink.numberOfPoints;
			for (int i=0; i<nrDistances; i++) {
				double d = i * wifiLink.distanceInterval;
				expandedNetPos.add(new NetPos(next.intValue(), d));	
			}	
		}
		return expandedNetPos;
	}
	
	/**
	 * Returns the result of the graph's hasMultipleFloors()
	 */
	public final boolean hasMultipleFloors() {
		return this.graph.hasMultipleFloors();
	}
	
    /**
     * Returns a string representation of the wifi map
     * @return A string representation
     */
	public final String toString() {
		String str = "WiFi map informmation: \n";
		if (wifiAvailable) {
			str += "wifi map is available!\n";
			int length = links.size();
			// Starts at 1, matching the link indexing used by the position methods.
			for (int i=1; i<length; i++) {
				str += ((WifiLink)this.links.get(i)).toString() + "\n";
			}
			return str;
		} else {
			str += "wifi map is not available!\n";
			return str;
		}
	}	

}
