package unnamed;

import android.hardware.GeomagneticField;

import com.galtanor.slutilities.type.SLCoordinate2D;
import com.galtanor.slutilities.type.SLHeadingStatus;

/**
 * Tracks walking state from step speed and converts a location into a magnetic declination that
 * becomes the heading offset of its own HeadingTracker.
 */
public final class StepTracker {
	private static int[] stateIndexMap;
	double bufferMin;
	long lastStepTime;
	public HeadingListener headingListener;
	double bufferMax;
	double sensorTime;
	double heading;
	int windowSize;
	boolean maxMinOrder;
	Settings2 settings = Settings2.getInstance();
	public HeadingTracker locator = new HeadingTracker();
	public MotionState walkState;
	private double runningThreshold;
	private double standingThreshold;
	private double walkingThreshold;
	long lastStepMillis;
	double stepSpeed;
	double filterAlpha;
	double decayFactor;
	boolean initialized;
	double[] stepBuffer;
	boolean stepDetected;
	boolean stepLocked;
	private double lastHeadingCheck;
	int bufferLength;
	int bufferIndex;
	boolean bufferFull;
	int stepCount;
	int timeToStep;

	public StepTracker() {
		// Back-reference so the HeadingTracker can reach this tracker.
		locator.owner = this;

		// Registers before the assignments below run, so the sink receives this instance while
		// only the field initializers (settings, locator) have taken effect.
		StateSink.getInstance().onState(this);

		walkState = MotionState.STANDING;
		runningThreshold = 10.0;
		standingThreshold = 1.0;
		walkingThreshold = 0.5;
		lastStepMillis = 0;
		stepSpeed = 0;
		filterAlpha = 0.75;
		decayFactor = 0.98;
		initialized = false;
		stepBuffer = new double[windowSize];
		stepDetected = false;
		stepLocked = false;
		lastHeadingCheck = 0;

		bufferLength = 25;

		bufferIndex = 0;
		bufferFull = false;
		stepCount = windowSize;
		timeToStep = stepCount;
	}

	/**
	 * Static: resets the three sensor processors shared by every instance.
	 */
	public static void initializeModules() {
		MagnetometerProcessor.reset();
		AccelerometerProcessor.reset();
		GyroProcessor.reset();
	}

	/**
	 * Lazily built map from MotionState ordinal to the case labels in updateState: STANDING 1,
	 * WALKING 2, RUNNING 3, UNKNOWN 4. A state with no entry maps to 0, matches no case and leaves
	 * walkState unchanged. Concurrent first calls can each build the array, always with the same
	 * content.
	 */
	private static int[] getStateOrdinalMap() {
		int[] map = stateIndexMap;

		if (map != null) {
			return map;
		} else {
			map = new int[MotionState.values().length];
		}
		try {
			map[MotionState.RUNNING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[MotionState.STANDING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[MotionState.UNKNOWN.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[MotionState.WALKING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		stateIndexMap = map;

		return map;
	}

	/**
	 * Java's % keeps the sign, so 7.0 becomes about 0.717 while -1.0 stays -1.0.
	 */
	public final void updateHeading(double inputHeading) {
		heading = inputHeading % 6.283185307179586D;

		double headingCheckInterval = sensorTime - lastHeadingCheck;
		// sensorTime is in nanoseconds, so 2.5e8 ns becomes 0.25 s before comparison with the plot
		// update interval.
		double interval = headingCheckInterval * 1.0E-009D;
		double intervalSetting = settings.getPlotUpdateInterval();

		if (interval > intervalSetting) {
			if (headingListener != null) {
				headingListener.setHeadingWithStatus(heading, SLHeadingStatus.CONFIRMED);
			}

			// Reset only after an interval has passed, with or without a listener, so the listener
			// hears at most once per interval.
			lastHeadingCheck = sensorTime;
		}
	}

	// update the location data
	public final void updateLocation(SLCoordinate2D location) {
		// The magnetic declination at the location, height 0, in radians becomes the locator's
		// heading offset (positive toward east).
		GeomagneticField field = new GeomagneticField((float) location.latitude, (float) location.longitude, 0f, System.currentTimeMillis());
		locator.headingOffset = Math.toRadians(field.getDeclination());
	}

	/**
	 * Hands this tracker to the accelerometer, magnetometer and gyro processors.
	 */
	public final void refresh() {
		AccelerometerProcessor.setState(this);
		MagnetometerProcessor.setState(this);
		GyroProcessor.setState(this);
	}

	/**
	 * Hysteresis: from STANDING or UNKNOWN, speed must exceed standingThreshold (1.0) to become
	 * WALKING, while WALKING and RUNNING drop to STANDING only at or below walkingThreshold (0.5).
	 * Above runningThreshold (10.0) the state is always RUNNING. A speed of 0.8 keeps WALKING as
	 * WALKING and STANDING as STANDING.
	 */
	void updateState() {
		MotionState previousState = walkState;
		switch (getStateOrdinalMap()[walkState.ordinal()]) {
		case 1:
			if (stepSpeed > runningThreshold ) {
				walkState = MotionState.RUNNING;
			} else {
				if (stepSpeed > standingThreshold) {
					walkState = MotionState.WALKING;
				} else {
					walkState = MotionState.STANDING;
				}
			}
			break;
		case 2:
			if (stepSpeed > runningThreshold) {
				walkState = MotionState.RUNNING;
			} else {
				if (stepSpeed > walkingThreshold) {
					walkState = MotionState.WALKING;
				} else {
					walkState = MotionState.STANDING;
				}
			}
			break;
		case 3:
			if (stepSpeed > runningThreshold ) {
				walkState = MotionState.RUNNING;
			} else {
				if (stepSpeed > walkingThreshold) {
					walkState = MotionState.WALKING;
				} else {
					walkState = MotionState.STANDING;
				}
			}
			break;
		case 4:
			if (stepSpeed > runningThreshold) {
				walkState = MotionState.RUNNING;
			} else {
				if (stepSpeed > standingThreshold ) {
					walkState = MotionState.WALKING;
				} else {
					walkState = MotionState.STANDING;
				}
			}
			break;
		}
		// The listener hears only on a state change and receives stepSpeed scaled by the step
		// length.
		if ((headingListener != null) && (!(walkState.equals(previousState)))) {
			double stepLength = stepSpeed * settings.getStepLength();
			headingListener.setHeading(stepLength);
		}
	}

	@Override
	public final String toString() {
		String output = "";

		double stepThreshold = settings.getStepThreshold();
		output = output + "stepThreshold:" + stepThreshold + "\n";

		double stepLength = settings.getStepLength();
		output = output + "stepLength:" + stepLength + "\n";

		boolean maxMinOrder = this.maxMinOrder;
		output = output + "maxMinOrder:" + maxMinOrder + "\n";

		int timeToStep = this.timeToStep;
		output = output + "timeToStep:" + timeToStep + "\n";

		double bufferMax = this.bufferMax;
		output = output + "buffer_max:" + bufferMax + "\n";

		double bufferMin = this.bufferMin;
		output = output + "buffer_min:" + bufferMin + "\n";
		if (bufferFull)
			for (int i = bufferIndex + 1; i < bufferIndex + windowSize; ++i)
				output = output + stepBuffer[(i % windowSize)] + "\n";
		return output;
	}
}
