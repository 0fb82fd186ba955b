/*
 * Keeps a pedestrian tracker's motion state, heading and magnetic correction. updateState sorts
 * stepSpeed into STANDING, WALKING or RUNNING, with a higher bar to start walking than to keep
 * walking, and notifies the HeadingListener on each change. updateHeading forwards the heading no
 * more often than the plot update interval. updateLocation evaluates a spherical-harmonic
 * geomagnetic model in the HeadingTracker's GeodeticSolver and stores the declination, in radians,
 * as that tracker's headingOffset. refresh hands this instance to the accelerometer, magnetometer
 * and gyro processors.
 */
package unnamed;

import com.galtanor.slutilities.type.SLCoordinate2D;
import com.galtanor.slutilities.type.SLHeadingStatus;

public final class StepTracker {
	private static int[] stateIndexMap;
	double bufferMin;
	long lastStepTime;
	/**
	 * May be null; updateHeading and updateState then skip their notifications.
	 */
	public HeadingListener headingListener;
	double bufferMax;
	double sensorTime;
	double heading;
	int windowSize;
	boolean maxMinOrder;
	Settings settings = Settings.getInstance();
	public HeadingTracker locator = new HeadingTracker();
	public MotionState walkState;
	/**
	 * Set in the constructor and compared with stepSpeed only in updateState; walkingThreshold is
	 * lower than standingThreshold.
	 */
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
		// The HeadingTracker gets a back reference, and StateSink receives this tracker before the
		// assignments below run, so at that moment walkState is still null and the thresholds are
		// 0.
		locator.owner = this;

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
		// windowSize is not assigned before this line, so it is still 0: stepBuffer gets length 0,
		// and stepCount and timeToStep below also start at 0.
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
	 * Calls reset on the three sensor processors; unlike refresh, it needs no tracker instance.
	 */
	public static void initializeModules() {
		MagnetometerProcessor.reset();
		AccelerometerProcessor.reset();
		GyroProcessor.reset();
	}

	/**
	 * Maps each MotionState ordinal to the case number used in updateState, built once and cached
	 * in stateIndexMap. A constant missing at runtime raises NoSuchFieldError and is skipped,
	 * leaving its slot at 0, which matches no case, so updateState then leaves walkState
	 * unchanged.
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

	public final void updateHeading(double inputHeading) {
		// Java's % keeps the sign, so 7.0 becomes about 0.717, while -1.0 stays -1.0 instead of
		// wrapping to about 5.283.
		heading = inputHeading % 6.283185307179586D;

		// The gap since the last report is scaled by 1e-9 and must exceed the plot update
		// interval. If sensorTime rises by 1e8 per call and the setting is 0.45, the fifth call
		// sees 0.5 and reports, while the four before it only store heading.
		double headingCheckInterval = sensorTime - lastHeadingCheck;
		double interval = headingCheckInterval * 1.0E-009D;
		double intervalSetting = settings.getPlotUpdateInterval();

		if (interval > intervalSetting) {
			if (headingListener != null) {
				headingListener.setHeadingWithStatus(heading, SLHeadingStatus.CONFIRMED);
			}

			// Reset only when a report was due, even with no listener set, so calls in between
			// keep adding time toward the next report.
			lastHeadingCheck = sensorTime;
		}
	}

	// update the location data
	public final void updateLocation(SLCoordinate2D location) {
		// Fills the solver's inputs from location, with height 0 and the epoch year fixed at 2011,
		// then evaluates the model; stages whose inputs equal the last values cached in the solver
		// are skipped.
		HeadingTracker locator = this.locator;

		GeodeticSolver calculator = locator.geodeticSolver;
		calculator.latitude = location.latitude;
		calculator.longitude = location.longitude;
		calculator.height = 0;
		calculator.epochYear = 2011;
		// Used to scale gnmDot when the Gauss coefficients are adjusted further down.
		calculator.yearsSinceReference = calculator.epochYear - calculator.referenceYear;

		// Convert degrees into radians and evaluate spherical functions
		calculator.pi = 3.14159265359;
		calculator.degToRad = calculator.pi / 180;
		calculator.lonRad = calculator.longitude * calculator.degToRad;
		calculator.latRad = calculator.latitude * calculator.degToRad;
		calculator.sinLon = Math.sin(calculator.lonRad);
		calculator.sinLat = Math.sin(calculator.latRad);
		calculator.cosLon = Math.cos(calculator.lonRad);
		calculator.cosLat = Math.cos(calculator.latRad);
		calculator.sinLat2 = calculator.sinLat * calculator.sinLat;
		calculator.cosLat2 = calculator.cosLat * calculator.cosLat;

		// These seed the angle-addition recurrence below, which yields sin and cos of order times
		// longitude; for order 2 it gives sin 2λ = 2·sinλ·cosλ.
		calculator.sinMultiples[1] = calculator.sinLon;
		calculator.cosMultiples[1] = calculator.cosLon;

		// Compute rotation matrices from ellipsoidal to spherical
		// coordinates
		if ((calculator.height != calculator.lastHeight) || (calculator.latitude != calculator.lastLatitude)) {
			calculator.rootTerm = Math.sqrt(calculator.semiMajorSq - calculator.eccentricitySq * calculator.sinLat2);
			calculator.heightTerm = calculator.height * calculator.rootTerm;
			calculator.ratioSq = (calculator.heightTerm + calculator.semiMajorSq)
					/ (calculator.heightTerm + calculator.semiMinorSq)
					* ((calculator.heightTerm + calculator.semiMajorSq)
							/ (calculator.heightTerm + calculator.semiMinorSq));
			// cosPhi and sinPhi are the cosine and sine of the geocentric colatitude, derived from
			// the ellipsoidal latitude.
			calculator.cosPhi = calculator.sinLat / Math.sqrt(calculator.ratioSq * calculator.cosLat2 + calculator.sinLat2);
			calculator.sinPhi = Math.sqrt(1 - calculator.cosPhi * calculator.cosPhi);

			calculator.rSquared = calculator.height * calculator.height + 2 * calculator.heightTerm
					+ (calculator.constX - calculator.constY * calculator.sinLat2)
							/ (calculator.rootTerm * calculator.rootTerm);
			calculator.rMag = Math.sqrt(calculator.rSquared);
			calculator.rootDenom = Math.sqrt(calculator.semiMajorSq * calculator.cosLat2 + calculator.semiMinorSq * calculator.sinLat2);
			// cosDelta and sinDelta rotate the geocentric field components back into the geodetic
			// frame at the end.
			calculator.cosDelta = (calculator.height + calculator.rootDenom) / calculator.rMag;
			calculator.sinDelta = calculator.eccentricitySq * calculator.cosLat * calculator.sinLat / (calculator.rMag * calculator.rootDenom);
		}

		if (calculator.longitude != calculator.lastLongitude) {
			for (calculator.order = 2; calculator.order <= calculator.maxDegree; ++calculator.order) {
				calculator.sinMultiples[calculator.order] = (calculator.sinMultiples[1] * calculator.cosMultiples[calculator.order - 1]
						+ calculator.cosMultiples[1] * calculator.sinMultiples[calculator.order - 1]);
				calculator.cosMultiples[calculator.order] = (calculator.cosMultiples[1] * calculator.cosMultiples[calculator.order - 1]
						- calculator.sinMultiples[1] * calculator.sinMultiples[calculator.order - 1]);
			}
		}

		// Evaluate Schmidt normalized associated Legendre functions
		// and their first derivatives.
		// First, fill the diagonal and sub-diagonal terms first
		// Then recursively fill the off-diagonal terms.
		calculator.radiusRatio = calculator.refRadius / calculator.rMag;
		calculator.radiusPow = calculator.radiusRatio * calculator.radiusRatio;
		calculator.sumYZeroSin = 0;
		calculator.sumY = 0;
		calculator.sumX = 0;
		calculator.sumZ = 0;
		calculator.degree = 1;
		while (calculator.degree <= calculator.maxDegree) {
			calculator.radiusPow *= calculator.radiusRatio;

			calculator.order = 0;
			calculator.step = 1;

			// With order 0 and step 1 this equals degree + 1, so the inner loop visits orders 0
			// through degree; degree 3 gives four passes.
			calculator.remaining = (calculator.degree + calculator.order + calculator.step) / calculator.step;

			while (calculator.remaining > 0) {
				if ((calculator.height != calculator.lastHeight) || (calculator.latitude != calculator.lastLatitude)) {
					// legendre is a flat array with a stride of 13 per order; the diagonal term is
					// built from the previous diagonal at degree-1, order-1.
					if (calculator.degree == calculator.order) {
						calculator.legendre[calculator.degree + calculator.order * 13] = calculator.sinPhi
								* calculator.legendre[calculator.degree - 1 + (calculator.order - 1) * 13];
						calculator.legendreDeriv[calculator.order][calculator.degree] = calculator.sinPhi
								* calculator.legendreDeriv[calculator.order - 1][calculator.degree - 1] + calculator.cosPhi
								* calculator.legendre[calculator.degree - 1 + (calculator.order - 1) * 13];
					}
					if ((calculator.degree == 1) && (calculator.order == 0)) {
						calculator.legendre[calculator.degree + calculator.order * 13] = calculator.cosPhi
								* calculator.legendre[calculator.degree - 1 + calculator.order * 13];
						calculator.legendreDeriv[calculator.order][calculator.degree] = calculator.cosPhi
								* calculator.legendreDeriv[calculator.order][calculator.degree - 1] - calculator.sinPhi
								* calculator.legendre[calculator.degree - 1 + calculator.order * 13];
					}
					if ((calculator.degree > 1) && (calculator.degree != calculator.order)) {
						// Zeroes the degree-2 entry when it lies above the diagonal, so the
						// recurrence reads 0 there: for degree 2 and order 1, P(0,1) is set to 0
						// before P(2,1) = cosPhi·P(1,1) minus the recurrence factor times 0.
						if (calculator.order > calculator.degree - 2) {
							calculator.legendre[calculator.degree - 2 + calculator.order * 13] = 0;
						}
						if (calculator.order > calculator.degree - 2) {
							calculator.legendreDeriv[calculator.order][calculator.degree - 2] = 0;
						}

						calculator.legendre[calculator.degree + calculator.order * 13] = calculator.cosPhi
								* calculator.legendre[calculator.degree - 1 + calculator.order * 13]
								- calculator.recurrence[calculator.order][calculator.degree]
										* calculator.legendre[calculator.degree - 2 + calculator.order * 13];

						calculator.legendreDeriv[calculator.order][calculator.degree] = calculator.cosPhi
								* calculator.legendreDeriv[calculator.order][calculator.degree - 1]
								- calculator.sinPhi * calculator.legendre[calculator.degree - 1 + calculator.order * 13]
								- calculator.recurrence[calculator.order][calculator.degree]
										* calculator.legendreDeriv[calculator.order][calculator.degree - 2];
					}
				}

				// Adjust the Gauss coefficients for the years since the
				// reference epoch.
				if (calculator.epochYear != calculator.lastEpochYear) {
					calculator.gnmSum[calculator.order][calculator.degree] = calculator.gnm[calculator.order][calculator.degree] + calculator.yearsSinceReference
							* calculator.gnmDot[calculator.order][calculator.degree];

					if (calculator.order != 0) {
						calculator.gnmSum[calculator.degree][calculator.order - 1] = calculator.gnm[calculator.degree][calculator.order - 1] + calculator.yearsSinceReference
								* calculator.gnmDot[calculator.degree][calculator.order - 1];
					}
				}

				// Accumulate the products of the latest Legendre function
				// evaluation & Gauss-coefficient.
				calculator.term = calculator.radiusPow * calculator.legendre[calculator.degree + calculator.order * 13];
				if (calculator.order == 0) {
					calculator.partialX = calculator.gnmSum[calculator.order][calculator.degree]
							* calculator.cosMultiples[calculator.order];
					calculator.partialY = calculator.gnmSum[calculator.order][calculator.degree]
							* calculator.sinMultiples[calculator.order];
				} else {
					calculator.partialX = calculator.gnmSum[calculator.order][calculator.degree]
							* calculator.cosMultiples[calculator.order] + calculator.gnmSum[calculator.degree][calculator.order - 1]
							* calculator.sinMultiples[calculator.order];
					calculator.partialY = calculator.gnmSum[calculator.order][calculator.degree]
							* calculator.sinMultiples[calculator.order] - calculator.gnmSum[calculator.degree][calculator.order - 1]
							* calculator.cosMultiples[calculator.order];
				}
				// sumX uses the Legendre derivative, sumY the order weights and sumZ the degree
				// weights; all three are geocentric and are rotated into north, east and down
				// below.
				calculator.sumX -= calculator.radiusPow * calculator.partialX
						* calculator.legendreDeriv[calculator.order][calculator.degree];

				// Accumulate its transverse component.
				calculator.sumY += calculator.orderWeight[calculator.order] * calculator.partialY * calculator.term;

				calculator.sumZ += calculator.degreeWeight[calculator.degree] * calculator.partialX * calculator.term;

				// At a pole sinPhi is 0, so sumY cannot be divided by it at the end; a separate
				// recurrence in legendreRow builds sumYZeroSin, which replaces sumY in that case.
				if ((calculator.sinPhi == 0) && (calculator.order == 1)) {
					if (calculator.degree == 1)
						calculator.legendreRow[calculator.degree] = calculator.legendreRow[(calculator.degree - 1)];
					else {
						calculator.legendreRow[calculator.degree] = calculator.cosPhi * calculator.legendreRow[(calculator.degree - 1)]
								- calculator.recurrence[calculator.order][calculator.degree]
										* calculator.legendreRow[(calculator.degree - 2)];
					}
					calculator.derivTerm = calculator.radiusPow * calculator.legendreRow[calculator.degree];

					// Special accumulation for the transverse component on the
					// axis.
					calculator.sumYZeroSin += calculator.orderWeight[calculator.order] * calculator.partialY * calculator.derivTerm;
				}

				calculator.remaining -= 1;
				calculator.order += calculator.step;
			}

			calculator.degree += 1;
		}

		if (calculator.sinPhi == 0) {
			calculator.sumY = calculator.sumYZeroSin;
		} else {
			calculator.sumY /= calculator.sinPhi;
		}
		// Rotates by delta from geocentric to geodetic axes; east needs no rotation.
		calculator.north = -calculator.sumX * calculator.cosDelta - calculator.sumZ * calculator.sinDelta;
		calculator.east = calculator.sumY;
		calculator.down = calculator.sumX * calculator.sinDelta - calculator.sumZ * calculator.cosDelta;

		calculator.horizontal = Math.sqrt(calculator.north * calculator.north + calculator.east * calculator.east);
		Math.sqrt(calculator.horizontal * calculator.horizontal + calculator.down * calculator.down);

		// Declination in degrees east of north; equal east and north components give 45.
		calculator.declination = Math.atan2(calculator.east, calculator.north) / calculator.degToRad;
		Math.atan2(calculator.down, calculator.horizontal);

		double degToRad = calculator.degToRad;

		// Recording the inputs lets the next call skip the latitude, longitude and coefficient
		// stages when they have not changed.
		calculator.lastEpochYear = calculator.epochYear;
		calculator.lastHeight = calculator.height;
		calculator.lastLatitude = calculator.latitude;
		calculator.lastLongitude = calculator.longitude;

		// Converts back to radians, so 45 degrees becomes about 0.785 before it is stored as
		// headingOffset.
		double declinationrad = calculator.declination / 180 * Math.PI;
		locator.headingOffset = declinationrad;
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
	 * Cases 1 and 4 (STANDING, UNKNOWN) need stepSpeed above standingThreshold to become WALKING,
	 * while cases 2 and 3 (WALKING, RUNNING) need only walkingThreshold to stay moving. With the
	 * constructor's values, a speed of 0.8 keeps a standing tracker STANDING and a walking one
	 * WALKING, and any speed above 10 gives RUNNING from every state.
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
		// Fires only when the state actually changed, passing stepSpeed times the configured step
		// length; 2.0 × 0.7 gives 1.4.
		if ((headingListener != null) && (!(walkState.equals(previousState)))) {
			double speed = stepSpeed * settings.getStepLength();
			headingListener.onWalkStateChanged(speed);
		}
	}

	@Override
	public final String toString() {
		// Builds a text dump of step settings, the buffer extremes and the step buffer.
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
		// Prints windowSize-1 entries, starting just after bufferIndex and wrapping around: with
		// windowSize 5 and bufferIndex 2 it prints slots 3, 4, 0, 1 and skips slot 2.
		if (bufferFull)
			for (int i = bufferIndex + 1; i < bufferIndex + windowSize; ++i)
				output = output + stepBuffer[(i % windowSize)] + "\n";
		return output;
	}
}
