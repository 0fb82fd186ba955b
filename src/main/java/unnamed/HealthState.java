/*
 * Tracks how well recent wifi scans agreed with the tracker, as a counter held between a negative
 * lower bound and an upper bound. PositionUpdater raises it on good scans and lowers it on failed
 * ones, verified latches once the counter reaches the upper bound, and reset clears both.
 */
package unnamed;

public final class HealthState {
	double timeDiff;
	int counter, upperBound, lowerBound;
	final PositionUpdater owner;
	boolean verified, pressureReliable;
	
	
	/**
	 * The bounds are read from owner.settings at once, so that field must already be set;
	 * PositionUpdater's field initialiser sets it before constructing this.
	 */
	HealthState(PositionUpdater owner) {
		this.owner = owner;
		this.reset();
		this.updateBounds(false, 1.0);
	}
	
	
	public final void reset() {
		this.verified = false;
		this.counter = 0;
		
	}
	
	public final void updateBounds(boolean isPressureReliable, double timeDiff) {
		this.timeDiff = timeDiff;
		int upperBound = 0;
		this.pressureReliable = isPressureReliable;
		
		if (owner.settings.isUseReducedWifiReinit() && isPressureReliable) {
			upperBound = owner.settings.getWifiReinitCounterThresholdExtra();
		} else {
			upperBound = 0;
		}
		this.upperBound = upperBound;
		// Example: threshold 5 with no extra bound gives the range [-5, 0], so a counter of 3 is
		// clamped to 0.
		this.lowerBound = -owner.settings.getWifiReinitCounterThreshold();

		//keep the counter within the bounds
		this.counter = Math.min(this.upperBound, this.counter);
		this.counter = Math.max(this.lowerBound, this.counter);
	}
	
	
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("HealthState [counter=");
		sb.append(counter);
		sb.append(", lowerBound=");
		sb.append(lowerBound);
		sb.append(", upperBound=");
		sb.append(upperBound);
		sb.append(", timeDiff=");
		sb.append(timeDiff);
		sb.append(", verified=");
		sb.append(verified);
		sb.append(", isPressureReliable=");
		sb.append(pressureReliable);
		sb.append("]");
		return sb.toString();
	}
	
}
