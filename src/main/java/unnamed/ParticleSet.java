package unnamed;

import java.util.ArrayList;

public final class ParticleSet {
  private Settings config = Settings.getInstance();
	
    // list of Position
	public ArrayList particles;
	
	// array of Double
	public double[] weights;
	
	private int resamplesLeft;
	
	/**
	 * Systematic resampling: returns the indices of the drawn entries.
	 */
	private static int[] systematicIndices(double[] weights, int n) {
	    // One random draw d sets n evenly spaced thresholds (j+d)/n, and each picks the first
	    // index whose cumulative weight reaches it. For example, n=4 and d=0.5 give 0.125, 0.375,
	    // 0.625 and 0.875. Weights are expected to sum to 1, so the last cumulative value reaches
	    // every threshold.
	    int i = 0;
	    double d = RandomUtil.nextDouble();
	    double[] cumulative = MathUtils.cumulativeSum(weights);
	    int[] indices = new int[n];
	    for (int j =0; j<n; j++) {
	      double l = (j+d)/n;
	      while (cumulative[i] < l) {
	    	  i++;
	      }
	      indices[j] = i;
	    }
	    return indices;
	}
	
	public ParticleSet(int partCnt){
		this.particles = new ArrayList();
		particles.ensureCapacity(partCnt);
		this.weights = new double[partCnt];
		for (int i = 0; i < partCnt; i++){  
		   // Every particle starts at distance 0 on link 1; resetWeights then replaces the weights
		   // of 1 with 1/partCnt.
		   particles.add(new NetPos(1,0));
		   weights[i] = 1;
		}
		resetWeights();
		resamplesLeft = config.getResInterval();
	}	
	
	/**
	 * Resets the weights of all particles to the reciprocal of the number of particles
	 */
	private void resetWeights() {
		int partCnt = particles.size();
		for (int i = 0; i < partCnt; i++){  
			this.weights[i] = 1.0/partCnt;
		}		
	}

	/**
	 * @param pos
	 * @return the net position
	 */
	public final NetPos particleAt(int pos) {
		return (NetPos)particles.get(pos);
	}
	
	/**
	 * Resamples the particles when the effective sample size is too small
	 * or the resampling interval has run out
	 */
	public final void resampleIfDegenerate() {
    // normalize the weights if needed:
	  MathUtils.normalize(weights);
	  int partCnt = particles.size();
	  
	  double diversity = 0;
	  for (int j = 0; j < particles.size(); j++) {
		  diversity += weights[j]*weights[j]; 
	  }
	  // Effective sample size is 1/sum(w^2); four equal weights of 0.25 give 4, and a single
	  // weight of 1 gives 1.
	  double effectiveNO = 1.0/diversity; 
	  // Check the effective sample size
	  if ( effectiveNO < config.getMinEffectiveNumber() * partCnt || resamplesLeft == 0) {
	    // copy the particles
	    ArrayList holdPos = new ArrayList();
	    // Particles are replaced in place, so drawn indices must read from this snapshot, not from
	    // entries already overwritten.
	    holdPos.ensureCapacity(partCnt);
	    int[] idx = systematicIndices(weights, partCnt);
	    for (int i = 0; i < partCnt; i++){  
	    	holdPos.add(i, new NetPos((NetPos)particles.get(i)));
	    }
	    for (int i = 0; i < partCnt; i++){  
	    	particles.set(i, new NetPos((NetPos)holdPos.get(idx[i])));
	    }
	    resetWeights();
	    resamplesLeft = config.getResInterval();
	  }
	  // Counted down on every call; after a reset to interval R, a forced resample happens R calls
	  // later.
	  resamplesLeft--;	
	}
	
	/**
	 * Multiplies the weight of particle with index pos by value.
	 */
	public final void scaleWeight(int pos, double value) {
		this.weights[pos]*= value;
	}
	
	/**
	 * Sets particle i to a copy of the given position.
	 */
	public final void setParticle(int i, NetPos np) {
		this.particles.set(i, new NetPos(np));
	}
	
	public final void resampleFrom(ArrayList alternatives, double[]posterior) {
		MathUtils.normalize(posterior);
		// posterior must align with alternatives by index and is normalized even when alternatives
		// is empty.
		if (alternatives.size() == 0) return;
		int partCnt = particles.size();
		int[] idx = systematicIndices(posterior, partCnt);
		for (int i = 0; i < partCnt; i++){  
		   // Each particle gets its own NetPos object, even when several draws pick the same
		   // alternative.
		   particles.set(i, new NetPos((NetPos)alternatives.get(idx[i])));
		}
		resetWeights();
	}
	
	/**
	 * likEsts needs at least one entry per particle, in particle order.
	 */
	public final void updateWeights(double[] likEsts) {
		for (int i = 0; i < particles.size(); i++) {	
			this.scaleWeight(i, likEsts[i]);
		}
		MathUtils.normalize(weights);
	}
	
    /**
     * Returns a string representation of the ParticleSet
     * @return A string representation
     */
	public final String toString() {
		String str = "Particles: \n";
		for (int k = 0; k < particles.size(); k++) {
			str += "i: " +k +", linkID=" + ((NetPos)particles.get(k)).linkId 
				+ ", distance=" + ((NetPos)particles.get(k)).distance
				+ ", weight=" + weights[k] +"\n";
		}
		return str;	
	}	
}
