package unnamed;

/**
 * Multiplies each particle weight by a heading and node-proximity factor. weights keeps the last
 * factors, with 0 for floor change links.
 */
public final class LinkWeightUpdater {
	private double[] weights;
	private Settings settings = Settings.getInstance();
	private NetworkMap networkMap;

	
	public LinkWeightUpdater(NetworkMap networkMap) {
		this.networkMap = networkMap;
	}
	
	
	/** scales the particle weights by heading agreement and distance to the link nodes */
	public final void updateWeights(ParticleSet particleFilter, Motion motion) {
		
		this.weights = new double[particleFilter.particles.size()];
		for (int i = 0; i < particleFilter.particles.size(); ++i) {
			NetPos netPos = particleFilter.particleAt(i);
			Link link = this.networkMap.getLink(netPos.linkId);
			
			if (networkMap.isFloorChange(link) && !settings.isUsePartialWifi()) {
				/** don't consider floor change links if not allowed
				 * 	(unless partial wifi is used) */
				
				particleFilter.weights[i] = 0.0;	//always 0
			} else {
				double dH =this.networkMap.orientation - motion.heading - link.heading;
				//deviation of link heading from network orientation/ movement direction
				
				double expTerm = Math.exp(-1.0 * Math.pow(MathUtils.normalizeAngle(dH, Math.PI), 2.0)),
					dW = this.settings.getRelWifiDead(),
					shiftTerm = this.settings.getHeadingDiffTerm(),
					w = Math.min(1.0, Math.max(0.0, dW*expTerm + shiftTerm));
					//weight for particle with deviation dH from the network orientation
				
				double l = netPos.distance,
						distFromBestMatch = (l < link.distance - l) ? l: link.distance - l,
								tE = Math.max(link.width / 2.0, this.settings.getMinNodeDistThreshold());
					//distFromBestMatch is the actual distance from the closest node on a link
				
				if (distFromBestMatch < tE) {
					// Within tE of the nearer node, w blends linearly to 1 at the node. Example:
					// tE=1, distance 0.5, w=0.2 gives 0.6.
					w = 1.0 + distFromBestMatch*((w - 1.0) / tE);
				}
				particleFilter.scaleWeight(i, w);	//w is multiplied to particle.weight
				this.weights[i] = w;	//weight stored
			}
		}
	}
}
