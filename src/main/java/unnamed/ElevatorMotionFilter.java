package unnamed;

/**
 * Kalman filter over pressure with state (filteredHeight, velocity). Its covariance is
 * [covariance, trend; trend, processNoise]. A state machine on velocity peaks turns each pressure
 * change into a signed floor count.
 */
public final class ElevatorMotionFilter implements PressureListener {
	private double innovation, innovationVariance;
	private Settings settings = Settings.getInstance();
	
	/** listens to state changes and floor change transitions */
	private FloorChangeListener listener = null;
	
	/** was the filter started? */
	boolean started = false;
	
	/** variance of the state of the Kalman filter */
	private double covariance = 1.0;
	private double trend = 0.0;
	
	/** state and process noise strength of the Kalman filter */
	private double processNoise = 0.02, filteredHeight = Double.NaN, 
			velocity = 0.0, measurementNoise = 0.1, bias = 0.0;
	
	/** lower bound for process noise */
	private double minProcessNoise = 1e-6;
	
	/** filter timing related measures **/
	private double previousTime = Double.NaN, currentTime = Double.NaN, 
			lastTransitionTime = Double.NaN, phaseStartHeight = Double.NaN, 
			phaseDelta = Double.NaN;
	
	/** step per floor used to convert the phase delta into floors */
	private double stepSize = 0.6;
	
	/** offset applied before rounding */
	private double roundingOffset = 0.05;
	
	/** residual height that does not yet correspond to a floor change
	 * (from phases shorter than 1 floor) */
	private double residualAccumulator = 0.0;

	/** time [s] after which the residual height is discarded */
	private double timeoutSeconds = 30.0;
	
	/** trend */
	private boolean trendUp = true;
	
	/** minVelocity, maxVelocity */
	private double minVelocity = Double.POSITIVE_INFINITY, 
			maxVelocity = Double.NEGATIVE_INFINITY;
	
	/** hysteresis to ignore velocity fluctuations of the pressure sensor */
	private double hysteresis = 2e-3;
	
	/** process noise below which the transient phase ends */
	private double speedThreshold= 1e-3;
	
	/** velocity above which a change starts */
	private double changeThreshold= 1.2e-2;
	
	/** velocity band considered as standing still */
	private double stillThreshold= 0.005;
	
	/** the state that 
	 * 		(1)  the main logic is based on, and
	 * 		(2)  which the outside world can observe */
	PhaseState state = PhaseState.TRANSIENT_PHASE;
	
	/** the movement category (see the SpeedMode) */
	SpeedMode movement = SpeedMode.NONE;
	
	/** speed up to which we assume an escalator */
	private double escalatorThreshold= 5e-2;
	
	
	
	public ElevatorMotionFilter() {
		this(null);
	}
	
	
	public ElevatorMotionFilter(FloorChangeListener listener) {
		this.listener = listener;
	}

	
	
	/** a pressure measurement was received */
	@Override
	public final void update(PressureMeasurement pr) {
		this.started=true;
		// Pressure-based floor changes need pressure use switched on (map key usePressure).
		if (!settings.isUsePressure()) {
			settings.setUseReducedWifiReinit(false);
		}
		
		// currentTime and previousTime hold timestamps in seconds, so T below is the sample
		// interval and lastTransitionTime is a time too.
		this.previousTime = currentTime;
		this.currentTime = pr.getTimeSeconds();	//timestamp in seconds
		
		// The first sample only seeds the filtered value with the raw pressure. Velocity stays 0
		// until a second sample gives an interval T.
		if (Double.isNaN(this.previousTime)) {
			this.filteredHeight = pr.pressure;
			return;
		}

		
		/** ------ the actual Kalman filter update steps ------- */
		
		double y = pr.pressure, T = this.currentTime - this.previousTime, 	//filter parameters
				h2 = this.filteredHeight + T*this.velocity,	//height prediction
				v2 = this.velocity,	//velocity next step = const.
				P2 = this.covariance + 2.0*T*this.trend + T*T*this.processNoise + 0.0,	//covariance prediction
				N2 = this.trend + T*this.processNoise,	//trend prediction
				Q2 = this.processNoise + this.minProcessNoise;
		
		// Covariance prediction for step T is P + 2T·N + T²·Q. Example: P=1, N=0, Q=0.02, T=0.5
		// gives 1.005.
		this.innovation = y - h2;	//innovation
		this.innovationVariance = this.measurementNoise + P2;	//innovation variance
		
		double K_P = P2/this.innovationVariance,	//Kalman matrix components
				K_n = N2/this.innovationVariance;

		//height updated
		this.filteredHeight = h2 + this.innovation*K_P;	
		this.velocity = v2 + this.innovation*K_n;	//velocity updated
		this.covariance = (1.0 - K_P)*P2;	//covariance updated
		this.trend = (1.0 - K_P)*N2;	//trend updated
		// The only process noise injected per step is minProcessNoise, added in Q2.
		this.processNoise = Q2 - K_n*N2;	//noise updated
		
		
		
		//tracking the velocity extremes
		if (this.velocity > this.maxVelocity) {
			this.maxVelocity = this.velocity;
		}
		if (this.velocity < this.minVelocity) {
			this.minVelocity = this.velocity;
		}
		
		
		/** hysteresis to ignore velocity fluctuations of the pressure sensor */
		int trendSwitch = 0;
		// trendSwitch is 1 when velocity drops hysteresis below its running maximum, and -1 when
		// it rises hysteresis above its minimum. Example: max 0.030 and velocity 0.027 (< 0.028)
		// switches. The opposite extreme restarts at the current velocity.
		if (this.trendUp) {
			if (this.velocity < this.maxVelocity - this.hysteresis) {
				this.minVelocity = this.velocity;
				this.trendUp = false;
				trendSwitch=1;
			}	
		} else {
			if (this.velocity > this.minVelocity + this.hysteresis) {
				this.maxVelocity = this.velocity;
				this.trendUp = true;
				trendSwitch=-1;
			}
		}
		
		
		/** -------------- START OF THE STATE MACHINE -------------- */

		/** up- and downwards state transition */
		PhaseState oldState = this.state;
		
		
		// phaseDelta is set only in the single update that enters a CHANGE_DETECTED state.
		this.phaseDelta = Double.NaN;
		switch (this.state) {
			// Leaves only when the velocity variance has dropped below speedThreshold and velocity
			// lies within ±stillThreshold.
			case TRANSIENT_PHASE:	//wait until the filter has settled
				if ((this.processNoise < this.speedThreshold) 
						&& (-this.stillThreshold < this.velocity) && (this.velocity < this.stillThreshold)) {
					this.state = PhaseState.UNCHANGED;
				}
				break;
			case UNCHANGED:	//remember the level while standing still
				if ((-this.stillThreshold < this.velocity) && (this.velocity < this.stillThreshold)) {
					// Tracks the level while still, so it holds the last still level when motion
					// starts.
					this.phaseStartHeight = this.filteredHeight;
				}
				
				// Rising pressure (positive velocity) is taken as descending, hence DOWN.
				if (this.velocity > this.changeThreshold) {
					this.state = PhaseState.DOWN_CHANGE_IN_PROGRESS;
					break;
				}
				if (this.velocity < -this.changeThreshold) {
					this.state = PhaseState.UP_CHANGE_IN_PROGRESS;
				}
				break;
			case DOWN_CHANGE_IN_PROGRESS:
				// The change is detected at the velocity peak, not at standstill.
				if (trendSwitch == 1) {	//velocity peak passed
					this.state = PhaseState.DOWN_CHANGE_DETECTED;
					if (!Double.isNaN(this.phaseStartHeight)) {
						this.phaseDelta = this.filteredHeight - this.phaseStartHeight;
					}
				}
				break;
				
			case UP_CHANGE_IN_PROGRESS:
				if ((trendSwitch == -1)) {	//velocity peak passed
					this.state = PhaseState.UP_CHANGE_DETECTED;
					if (!Double.isNaN(this.phaseStartHeight)) {
						this.phaseDelta = this.filteredHeight - this.phaseStartHeight;
					}
				}
				break;
				
			// Detected states last exactly one update. Multiplying the velocity variance by 9
			// makes TRANSIENT_PHASE wait for the filter to settle again.
			case UP_CHANGE_DETECTED: 	//change ended, back to the transient phase
				this.state = PhaseState.TRANSIENT_PHASE;
				this.processNoise = this.processNoise*9.0;
				break;
			case DOWN_CHANGE_DETECTED: 	//change ended, back to the transient phase
				this.state = PhaseState.TRANSIENT_PHASE;
				this.processNoise = this.processNoise*9.0;
				break;
			default:
				break;
		}
		
		if (this.state.equals(PhaseState.TRANSIENT_PHASE)) {	//no motion
			movement = SpeedMode.NONE;
		} else if (this.state.equals(PhaseState.UNCHANGED)) {
			movement = SpeedMode.NONE;
		} else if (Math.abs(this.velocity) < this.changeThreshold) {	//no motion
			movement = SpeedMode.NONE;
		} else if (Math.abs(this.velocity) < this.escalatorThreshold) {
			movement = SpeedMode.ESCALATOR_SPEED;
		} else {
			movement = SpeedMode.ELEVATOR_SPEED;
		}
		
		// onStateChanged fires at most once per update, before any onFloorChange.
		if (this.listener != null && !this.state.equals(oldState)) {
			/** let the outside world know about the new state */
			this.listener.onStateChanged();
		}
		
		switch (this.state) {
			/** finally decide how many floors this phase corresponds to */
			case DOWN_CHANGE_DETECTED:
				// NaN on the first detection, so the residual is cleared then as well.
				double timeSinceTransition = this.currentTime - this.lastTransitionTime;
				if (Double.isNaN(timeSinceTransition) || (timeSinceTransition > this.timeoutSeconds)) {
					this.residualAccumulator = 0.0;
				}
				//number of floors the elevator ascended/descended during the phase
				int flrNrs = (int) Math.round(Math.abs(
						(this.phaseDelta+this.residualAccumulator+this.roundingOffset) / this.stepSize));
				// Example with stepSize 0.6: phaseDelta 1.1 gives round(1.15/0.6)=2 floors. 0.2
				// gives round(0.417)=0 and is kept as residual.
				if (flrNrs == 0) {
					this.residualAccumulator = this.residualAccumulator + this.phaseDelta;	//height diff waits until next state change
				} else {
					this.residualAccumulator = 0.0;
					if (this.listener != null) {
						/** let the outside world know about the floor change (negative for downwards) */
						this.listener.onFloorChange(-flrNrs);
					}
				}
				// Updated even when zero floors are reported, so the residual timeout restarts.
				this.lastTransitionTime = this.currentTime;
				break;
				
			case UP_CHANGE_DETECTED:
				timeSinceTransition = this.currentTime - this.lastTransitionTime;
				if (Double.isNaN(timeSinceTransition) || (timeSinceTransition > this.timeoutSeconds)) {
					this.residualAccumulator = 0.0;
				}
				// The upward phaseDelta is negative, so subtracting the offset grows the magnitude
				// just as adding it does downwards.
				flrNrs =  (int) Math.round(Math.abs(
						(this.phaseDelta+this.residualAccumulator-this.roundingOffset) / this.stepSize));
				if (flrNrs == 0) {
					this.residualAccumulator = this.residualAccumulator + this.phaseDelta;
				} else {
					this.residualAccumulator = 0.0;
					if (this.listener != null) {
						this.listener.onFloorChange(flrNrs);
					}
				}
				this.lastTransitionTime = this.currentTime;
				break;
				
			default:
				break;
		}
		
	}
}
