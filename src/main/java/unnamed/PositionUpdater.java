/*
 * Applies each wifi scan to the particle set in escalating steps. A score above the threshold
 * gives a plain weight update; otherwise a local reinitialisation on neighbour links is tried.
 * Once the shared HealthState has run out of tolerance during a floor transition, it tries a
 * reinitialisation on matching floors and finally a global one. The HealthState counter rises on
 * good scans, falls on failed ones and is reset after a floor or global reinitialisation.
 * cachedLinks is filled only when the map reports wifi at construction.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class PositionUpdater {	//Wifi Update
	Settings settings = Settings.getInstance();
	public WifiMap source;
	private ArrayList cachedLinks;	//allPositions()
	HealthState healthState;
	
	public PositionUpdater(WifiMap wifiMap) {
		this.source = wifiMap;
		if (wifiMap.isWifiAvailable()) {
			this.cachedLinks = wifiMap.allPositions();
		}
		this.healthState = new HealthState(this);
	}
	
	
	/** confidence score of the wifi estimation */
	private static double computeScore(double[] rssiLiklihoods, int wifiSize, int particles) {
		// The score is the log10 of the mean likelihood per particle, divided by the number of
		// readings. For example, a likelihood sum of 1e-6, 100 particles and 3 readings give (-6 -
		// 2) / 3 ≈ -2.67. A zero sum gives negative infinity, which never exceeds any threshold.
		double rssiSum = MathUtils.sum(rssiLiklihoods),
		logRssiSum = Math.log10(rssiSum),
		rssiSumPerRssi = logRssiSum / wifiSize,
		logParticles = Math.log10(particles),
		logParticlesPerRssi = logParticles / wifiSize,
		finalScore = rssiSumPerRssi - logParticlesPerRssi;
		return finalScore;
	}
	
	
	/** updates or reinitializes the particle filter 
	 * 	using the current wifi scan */
	public final UpdateType updatePosition(ParticleSet particleFilter, List wifiMeasurements, boolean floorTransitionActive, boolean highPressureSampleFreq, double pressurePeriodMilliSeconds) {
		UpdateType wifiReinit;
		List usableWifi = source.usableReadings(wifiMeasurements);
		double wifiScore;
		int nrWifi = usableWifi.size(), minNrWifi = settings.getMinNrWifi();
		
		
		// Here every scan attempts a global reinit: NEGATIVE_INFINITY accepts any finite score. The
		// health state is reset when it succeeds.
		if (settings.isAlwaysDoGlobalReinit()) {
			boolean globalReinitMade;
			if (settings.isUseQuickReinit()) {
				globalReinitMade = this.tryReinitialize(particleFilter, usableWifi, source.candidatePositions(usableWifi), Double.NEGATIVE_INFINITY);
			} else {	//reinitialization with all positions
				globalReinitMade = this.tryReinitialize(particleFilter, usableWifi, this.cachedLinks, Double.NEGATIVE_INFINITY);
			}
			if (globalReinitMade) {
				this.healthState.reset();
				wifiReinit = UpdateType.GLOBAL_REINIT;
			} else {
				wifiReinit = UpdateType.NO_UPDATE;
			}
			
		} else {
			// The sample-frequency flag decides whether the extra upper bound applies and which
			// time threshold is used below, and the pressure period becomes the timeDiff compared
			// with that threshold.
			this.healthState.updateBounds(highPressureSampleFreq, pressurePeriodMilliSeconds);
			// The empty check also stops the update when minNrWifi is zero or less.
			if (nrWifi < minNrWifi || usableWifi.isEmpty()) {
				wifiReinit = UpdateType.NO_USED_WIFI;	//no positions to compare
				
			} else {
				double[] rssiLiklihoods = source.likelihoods(usableWifi, particleFilter.particles);
				wifiScore = computeScore(rssiLiklihoods, nrWifi, particleFilter.particles.size());
				double wifiReinitThresh = settings.getWifiReinitThresh();	//for sufficient wifi
				
				// The test is strict, so a score equal to the threshold goes to part 2.
				if (wifiScore > wifiReinitThresh) {
					/** PART 1: tracker is probably on track, standard weight update */
					particleFilter.updateWeights(rssiLiklihoods);
					particleFilter.resampleIfDegenerate();
					HealthState hS = this.healthState;
					// Increments, then clamps. With upperBound 0, a counter of 0 stays 0 and
					// verified becomes true, while -3 only rises to -2.
					hS.counter = Math.min(hS.upperBound, ++hS.counter);
					hS.verified = hS.verified || hS.counter >= hS.upperBound;
					wifiReinit = UpdateType.STANDARD_UPDATE;
					
				} else {	//score <= threshold
					/** PART 2: local reinitialization on the neighbour links of the particles */
					boolean wifiReinitMade = tryReinitialize(particleFilter, usableWifi, source.expandToNeighbours(particleFilter.particles), wifiReinitThresh);
					if (wifiReinitMade) wifiReinit = UpdateType.LOCAL_REINIT;
					
					else {
						HealthState hS = this.healthState;
						// Tolerance ends once the counter sits at lowerBound or timeDiff exceeds
						// the time threshold. With lowerBound -5, a counter of -4 drops to -5, so
						// the next steps run.
						hS.counter = Math.max(hS.lowerBound, --hS.counter);
						boolean floorTranstolerance;
						if (hS.pressureReliable) {
							floorTranstolerance = (hS.counter > hS.lowerBound) && !(hS.timeDiff > hS.owner.settings.getWifiReinitTimeThresholdPressure());
						} else {
							floorTranstolerance = (hS.counter > hS.lowerBound) && !(hS.timeDiff > hS.owner.settings.getWifiReinitTimeThreshold());
						}

						if (floorTranstolerance) {	//health state still within its bounds
							wifiReinit = UpdateType.NO_UPDATE_HEALTHSTATE;
							
						} else {
							
							// Outside a floor transition, no floor or global reinitialisation is
							// tried.
							if (!floorTransitionActive) {
								wifiReinit = UpdateType.NO_UPDATE_NAVFILTER;
								
							/** PART 3: reinitialization to positions on matching floors */
							} else if (source.hasMultipleFloors() && tryReinitialize(particleFilter, usableWifi, source.positionsOnMatchingFloors(particleFilter.particles), settings.getWifiReinitFloorThresh())) {
								this.healthState.reset();
								wifiReinit = UpdateType.FLOOR_REINIT;
							
							/** PART 4: global reinitialization */
							} else if (settings.isUseQuickReinit()
									? tryReinitialize(particleFilter, usableWifi, source.candidatePositions(usableWifi), settings.getWifiReinitGlobalThresh())
									: tryReinitialize(particleFilter, usableWifi, this.cachedLinks, settings.getWifiReinitGlobalThresh())) {
								this.healthState.reset();
								wifiReinit = UpdateType.GLOBAL_REINIT;
								
							} else {
								/** all parts failed */
								wifiReinit = UpdateType.NO_UPDATE;
							}
						}
					}
				}
			}
		}
		return wifiReinit;
	}
	
	
	
	
	/**
	 * Scores the candidates' likelihoods against the current particle count and resamples from the
	 * candidates only when the score strictly exceeds thresh; otherwise the particle set is left
	 * unchanged.
	 */
	public final boolean tryReinitialize(ParticleSet particleFilter, List usableWifi, ArrayList candidates, double thresh) {
		boolean reinitMade = false;
		double rssiLik[] = source.likelihoods(usableWifi, candidates);	//actual likelihood computation
		double score = computeScore(rssiLik, usableWifi.size(), particleFilter.particles.size());
		if (score > thresh) {	// check likely wifi
				particleFilter.resampleFrom(candidates, rssiLik);
				reinitMade = true;
		}
		return reinitMade;
	}
	
}
