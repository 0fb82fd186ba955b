package unnamed;

/**
 * The Settings class holds freely configurable settings.
 */
public final class Settings {
	// Singleton implementation
	private static Settings instance = null;

	/**
	 * Assigned only in setDefaults. No setter in this class changes it.
	 */
	private NavigationEvent positioningMode;


	// Logging settings
	/**
	 * boolean that defines if logs should be logged into database
	 */
	private boolean logToDb;
	/**
	 * boolean that defines if logs should be logged into a file
	 */
	private boolean logToFile;
	/**
	 * boolean that defines if app logs should be logged
	 */
	private boolean logApp;
	

	// Miscellaneous settings
	/**
	 * Parameter that can be used to compare if a new version of a map is available.
	 */
	private Version sdkVersion;
	/**
	 * The server (web service) to fetch the maps from.
	 */
	private String serverUrl;

	/**
	 * Defaults to true and has no setter, so only setDefaults assigns it.
	 */
	private boolean useSLHeading;
	private boolean useHeading;
	private boolean useRelative;
	/**
	 * Besides its getter, this is read only in setDefaults to derive
	 * allowNetworkMapBasedFloorTransitions. setUsePressure does not recompute that flag.
	 */
	private boolean usePressure;

	// step detection settings
	/**
	 * boolean that defines if step detection should be applied
	 */
	private boolean useStepDetect;

	/**
	 * The standard deviation of the step length noise.
	 */
	private double stepLengthStdDev;
	/**
	 * The number of steps without measurements to switch to unconfirmed.
	 */
	private int stepsToUnconfirmed;
	/**
	 * Threshold indicating when a node is too close to another node to be added to the tree.
	 */
	private double minNodeDistThreshold;


	// wifi related filter settings
	private boolean wifiPositionInit;
	// boolean that defines if updates should be made based on wifi measurements
	private boolean useWifi;
	/**
	 * Starts false, and setWifiReceived can only set it to true. Once set, it stays true until
	 * setDefaults runs again.
	 */
	private boolean wifiReceived;
	/**
	 * These three values have no setter; setDefaults assigns them. relWifiDead is read through
	 * its getter, the other two only by toString.
	 */
	private double relWifiDead;
	private double relWifiVariance;
	private double wifiLowerBound;
	/**
	 * The wifi likelihood function is broadened to this variance setting.
	 */
	private double wifiMeasurementVariance;


	// The minimum number of wifi accesspoints that need to be close for wifi updates
	private int minNrWifi;
	// The minimum value of the relative wifi likelihood so we get a wifi update (0 == always get update)
	private double minWifiLikelihood;
	// boolean that defines if partial updates should be applied
	private boolean usePartialWifi;
	// boolean that defines if reduced wifi reinitialization should be used
	private boolean useReducedWifiReinit;
	/**
	 * Two independent flags. The first is derived from usePressure in setDefaults; the second
	 * defaults to false on its own.
	 */
	private boolean allowNetworkMapBasedFloorTransitions;
	private boolean alwaysDoGlobalReinit;

	// wifi reinitialization settings
	// boolean that defines if a quick reinitialization should be applied
	private boolean useQuickReinit;

	/**
	 * toString prints the pressure variant under the label wifiReinitTimeThresholdExtraIfPressure.
	 */
	private double wifiReinitTimeThreshold;
	private double wifiReinitTimeThresholdPressure;

	private int wifiReinitCounterThreshold;
	private double wifiReinitThresh;
	private double wifiReinitFloorThresh;
	private double wifiReinitGlobalThresh;

	/**
	 * minWifiExpectedLevel, stdDevMin and stdDevMax are not part of the toString output.
	 */
	private double minWifiExpectedLevel;

	/**
	 * Lower bound of the accuracy reported to listeners; stdDevMax is the upper one.
	 */
	private double stdDevMin;

	private double stdDevMax;

	/**
	 * toString prints this under the label wifiReinitCounterThresholdExtraIfPressure.
	 */
	private int wifiReinitCounterThresholdExtra;


	/**
	 * The standard deviation of the heading noise.
	 */
	private double headingStdDev;

	private double headingDiffTerm;
	private double headingDiffFactor;

	/**
	 * setMinInitPositionStdDev rejects negative values, so this stays at 0 or above.
	 */
	private double minInitPositionStdDev;
	private double stdToUncertaintyRadiusFactor;


	// Resampling settings

	/**
	 * The effective number is the inverse variance of the particle weights. It is used to measure whether resampling
	 * must be performed.
	 */
	private double minEffectiveNumber;
	/**
	 * Kept positive, since setResInterval ignores zero and negative values. The default is 5.
	 */
	private int resInterval;

	private int wifiLevelOffset;

	/**
	 * In seconds. The default of 0.1 means ten updates per second.
	 */
	private double plotUpdateInterval;

	/**
	 * The placeholder fields and allowPlaceholders are only set in setDefaults. No accessor reads
	 * them.
	 */
	private int placeholderCount;
	private int placeholderIndex;
	private int placeholderStart;
	private int placeholderEnd;

	private boolean allowPlaceholders;

	/**
	 * Set when a Wi-Fi scan result arrives and when a map has been parsed; nothing reads them.
	 */
	private boolean scanComplete;
	private boolean hasPositions;




	// step detection settings
	// parameter to set the step length
	private double stepLength;
	// parameter to set the step threshold
	private double stepThreshold;


	private boolean useGyro;
	/**
	 * setGyroOnDevice ignores its argument and always stores true. Only setDefaults sets this back
	 * to false.
	 */
	private boolean gyroOnDevice;

	private double thresholdFactor;

	private double maxBufferTime;




	/**
	 * Defaults are applied once here. Calling setDefaults later undoes every setter call.
	 */
	private Settings() {
		this.setDefaults();
	}

	/**
	 * Only creation is synchronized. The getters and setters themselves are not.
	 */
	public static synchronized Settings getInstance() {
		if(instance == null) {
			instance = new Settings();
		}
		return instance;
	}


	public final double getHeadingDiffFactor() {
		return this.headingDiffFactor;
	}

	public final int getResInterval() {
		return resInterval;
	}

	/**
	 * Parameter that can be used to switch positioning modes.
	 *
	 * @return The positioning mode.
	 */
	public final NavigationEvent getPositioningMode() {
		return positioningMode;
	}


	/**
	 * Returns the version number. Maps that have been downloaded with another SDK version are deleted.
	 * @return The version number.
	 */
	public final Version getSdkVersion() {
		return sdkVersion;
	}


	/**
	 * The server (web service) to fetch the maps from.
	 *
	 * @return The server URL.
	 */
	public final String getServerUrl() {
		return serverUrl;
	}


	/**
	 * Sets all settings to their default values.
	 */
	public final void setDefaults() {

		// The four main switches start enabled.
		this.useWifi = true;
		this.useHeading = true;
		this.useStepDetect = true;
		this.useRelative = true;

		// These wifi model values are only reported through toString.
		this.relWifiDead = 5.0;
		this.relWifiVariance = 125.0;
		this.wifiLowerBound = -130.0;

	/*
	 * ---------------------------------------
	 * Logger settings
	 * ---------------------------------------
	 */

		// if true, logs of app
		this.logApp = false;
		// if true, logs to file
		this.logToFile = false;
		this.wifiReceived = false;
		// the selected level of logging
		LogLevel logLevel = LogLevel.QUIET;
		// if true, logs to database
		this.logToDb = true;
		// Wifi-based position initialisation starts off. No accessor reads or changes it.
		this.wifiPositionInit = false;


	/*
	 * ---------------------------------------
	 * Miscellaneous
	 * ---------------------------------------
	 */

		// The server to fetch the map from
		this.serverUrl = "http://127.0.0.1:18080/slmap";

		// The version of the app/SDK...
		this.sdkVersion = new Version("1.1.2");

		this.allowPlaceholders = false;

		this.headingDiffFactor = 1.0;
		this.headingDiffTerm = 0.2;
		// Must stay positive, and setResInterval enforces that for later changes.
		this.resInterval = 5;

		// The standard deviation of the step length noise.
		this.stepLengthStdDev = 0.7;
		// The standard deviation of the heading noise.
		this.headingStdDev = 0.5;
		this.minInitPositionStdDev = 2.0;
		// A fraction in [0, 1], the range setMinEffectiveNumber accepts.
		this.minEffectiveNumber = 0.9;
		this.stdToUncertaintyRadiusFactor = 1.5;

	/*
	 * ---------------------------------------
	 * WiFi filter settings
	 * ---------------------------------------
	 */

		this.wifiReinitThresh = -1.550;
		// The floor and global thresholds share -1.6275. The general threshold is -1.550.
		this.wifiReinitFloorThresh = -1.6275;
		this.wifiReinitGlobalThresh = -1.6275;
		// The minimum value of the relative wifi likelihood so we get a wifi update (0 -> always update).
		this.minWifiLikelihood = 0;
		this.minWifiExpectedLevel = -100;
		this.wifiMeasurementVariance = 125.0;

		// The minimum number of wifi accesspoints that need to be close for wifi updates
		this.minNrWifi = 2;
		// boolean that defines if partial wifi updates should be applied
		this.usePartialWifi = false;
		// boolean that defines if reduced reinit should be applied if partial wifi updates are applied
		this.useReducedWifiReinit = false;

		// Bounds of the accuracy reported to listeners.
		this.stdDevMin = 1.50;
		this.stdDevMax = 10.0;

		// Twenty steps without measurements before the state switches to unconfirmed.
		this.stepsToUnconfirmed = 20;
		this.wifiLevelOffset = 0;
		this.wifiReinitCounterThreshold = 2;
		this.wifiReinitTimeThreshold = 8;
		this.wifiReinitCounterThresholdExtra = 5;
		this.wifiReinitTimeThresholdPressure = 12;

		this.alwaysDoGlobalReinit = false;
		// boolean that defines if a quick reinitialization should be applied
		this.useQuickReinit = true;
		// boolean that defines if elevation sensors should be used
		this.usePressure = false;
		// Derived once from usePressure, so the default false yields true here. Later
		// setUsePressure calls leave it as is; only setAllowNetworkMapBasedFloorTransitions
		// changes it.
		this.allowNetworkMapBasedFloorTransitions =  !usePressure;

		// Defines the positioning mode
		this.positioningMode = NavigationEvent.DR_WIFI;

		// Placeholders
		this.placeholderCount = 0;
		// All placeholder counters start at zero, with allowPlaceholders false above.
		this.placeholderIndex = 0;
		this.placeholderStart = 0;
		this.placeholderEnd = 0;

	/*
	 * ---------------------------------------
	 * Particle filter / subclasses settings
	 * ---------------------------------------
	 */

		this.minNodeDistThreshold = 1;

		// parameter to set the step length in mobile mode
		this.stepLength = 0.7;
		// parameter to set the step threshold in mobile mode
		this.stepThreshold = 0.12;

		// parameter that defines the rate the plot will be updated in seconds
		this.plotUpdateInterval = 0.1;

	/*
	 * ---------------------------------------
	 * Motion sensor / subclasses settings
	 * ---------------------------------------
	 */

		this.useGyro = true;

		// true if the gyroscope is actually on the device
		this.gyroOnDevice = false;

		// Defaults to true. There is no setter, so this value is fixed until setDefaults runs
		// again.
		this.useSLHeading = true;

	/*
	 * ---------------------------------------
	 * Threshold based step detection settings
	 * ---------------------------------------
	 */

		this.thresholdFactor = 2.5;
		// parameter to set the maximum buffer time
		this.maxBufferTime = 1.0;
	}



	/**
	 * Set the weight as minimum relative effective particle number.
	 *
	 * @param minEffectiveNumber The weight as minimum relative effective particle number (0 <= minEffectiveNumber <= 1).
	 */
	public final void setMinEffectiveNumber(double minEffectiveNumber) {
		// Values outside [0, 1] are ignored silently and the old value stays. For example, 1.5
		// leaves 0.9 in place.
		if (0<=minEffectiveNumber && minEffectiveNumber<=1) {
			this.minEffectiveNumber=minEffectiveNumber;
		}
	}


	/**
	 * Sets the resampling interval; values that are not positive are ignored.
	 *
	 * @param resInterval The resampling interval.
	 */
	public final void setResInterval(int resInterval) {
		// Zero and negative intervals are ignored, keeping the previous value.
		if (resInterval> 0) {
			this.resInterval = resInterval;
		}
	}

	/**
	 * Parameter that can be used to control if heading should be used.
	 *
	 * @param useHeading If true, heading should be used.
	 */
	public final void setUseHeading(boolean useHeading) {
		this.useHeading = useHeading;
	}

	public final boolean isUseWifi() {
		return useWifi;
	}

	public final double getHeadingDiffTerm() {
		return headingDiffTerm;
	}

	/**
	 * The minimum number of wifi accesspoints that need to be close for wifi updates.
	 *
	 * @return The minimum number of wifi accesspoints that need to be close for wifi updates.
	 */
	public final int getMinNrWifi() {
		return this.minNrWifi;
	}

	public final void setStepLengthStdDev(double stepLengthStdDev) {
		// Negative values are ignored and zero is accepted. The other deviation, step and radius
		// setters follow the same rule.
		if (stepLengthStdDev>=0) {
			this.stepLengthStdDev = stepLengthStdDev;
		}
	}

	public final void setStepsToUnconfirmed(int stepsToUnconfirmed) {
		// No range check, so any int is stored, including zero and negative values.
		this.stepsToUnconfirmed = stepsToUnconfirmed;
	}

	public final void setUseStepDetect(boolean useStepDetect) {
		this.useStepDetect = useStepDetect;
	}

	public final boolean isUseHeading() {
		return useHeading;
	}

	public final double getMinEffectiveNumber() {
		return minEffectiveNumber;
	}

	public final int getStepsToUnconfirmed() {
		return stepsToUnconfirmed;
	}

	public final void setHeadingStdDev(double headingStdDev) {
		if (headingStdDev>=0) {
			this.headingStdDev = headingStdDev;
		}
	}

	public final void setWifiLevelOffset(int wifiLevelOffset) {
		this.wifiLevelOffset = wifiLevelOffset;
	}

	public final void setUseRelative(boolean useRelative) {
		this.useRelative = useRelative;
	}

	public final boolean isUseStepDetect() {
		return useStepDetect;
	}

	public final double getStepLengthStdDev() {
		return stepLengthStdDev;
	}

	public final int getWifiLevelOffset() {
		return wifiLevelOffset;
	}

	public final void setMinInitPositionStdDev(double minInitPositionStdDev) {
		if (minInitPositionStdDev>=0) {
			this.minInitPositionStdDev = minInitPositionStdDev;
		}
	}

	public final void setWifiReinitCounterThreshold(int wifiReinitCounterThreshold) {
		this.wifiReinitCounterThreshold = wifiReinitCounterThreshold;
	}

	public final void setLogApp(boolean logApp) {
		this.logApp = logApp;
	}

	/**
	 * To get the setting for using relative motion information.
	 *
	 * @return The information if relative motion information should be used.
	 */
	public final boolean isUseRelative() {
		return this.useRelative;
	}

	public final double getHeadingStdDev() {
		return headingStdDev;
	}

	public final int getWifiReinitCounterThreshold() {
		return wifiReinitCounterThreshold;
	}

	public final void setStdToUncertaintyRadiusFactor(double stdToUncertaintyRadiusFactor) {
		if (stdToUncertaintyRadiusFactor>=0) {
			this.stdToUncertaintyRadiusFactor = stdToUncertaintyRadiusFactor;
		}
	}

	public final void setWifiReinitCounterThresholdExtra(int wifiReinitCounterThresholdExtra) {
		this.wifiReinitCounterThresholdExtra = wifiReinitCounterThresholdExtra;
	}

	/**
	 * Marks that wifi has been received; the argument is ignored.
	 *
	 * @param wifiReceived Ignored.
	 */
	public final void setWifiReceived(boolean wifiReceived) {
		// Always stores true, whatever is passed.
		this.wifiReceived = true;
	}

	public final boolean isLogApp() {
		return logApp;
	}

	public final boolean isWifiReceived() {
		return wifiReceived;
	}

	public final boolean isLogToFile() {
		return logToFile;
	}

	public final double getRelWifiDead() {
		return relWifiDead;
	}

	public final boolean isUsePartialWifi() {
		return usePartialWifi;
	}

	public final boolean isUseReducedWifiReinit() {
		return useReducedWifiReinit;
	}

	/**
	 * Fixed false: locations are reported, logged and uploaded only once one is confirmed.
	 */
	public final boolean isUseUnconfirmedLocations() {
		return false;
	}

	/**
	 * Fixed false: the SDK neither takes a scan-only lock nor disables configured networks.
	 */
	public final boolean isWifiNetworkControlEnabled() {
		return false;
	}

	public final void setScanComplete(boolean scanComplete) {
		this.scanComplete = scanComplete;
	}

	public final void setHasPositions(boolean hasPositions) {
		this.hasPositions = hasPositions;
	}

	public final double getMinNodeDistThreshold() {
		return this.minNodeDistThreshold;
	}

	public final int getWifiReinitCounterThresholdExtra() {
		return wifiReinitCounterThresholdExtra;
	}

	public final void setWifiReinitThresh(double wifiReinitThresh) {
		this.wifiReinitThresh = wifiReinitThresh;
	}

	public final void setAllowNetworkMapBasedFloorTransitions(boolean allowNetworkMapBasedFloorTransitions) {
		this.allowNetworkMapBasedFloorTransitions = allowNetworkMapBasedFloorTransitions;
	}

	/**
	 * Fixed false. toString prints the same constant for useWifiLock.
	 */
	public final boolean isUseWifiLock() {
		return false;
	}

	public final double getStdToUncertaintyRadiusFactor() {
		return stdToUncertaintyRadiusFactor;
	}

	public final void setWifiReinitFloorThresh(double wifiReinitFloorThresh) {
		this.wifiReinitFloorThresh = wifiReinitFloorThresh;
	}

	public final void setUsePartialWifi(boolean usePartialWifi) {
		this.usePartialWifi = usePartialWifi;
	}

	public final boolean isLogToDb() {
		return logToDb;
	}

	public final double getWifiReinitThresh() {
		return wifiReinitThresh;
	}

	public final void setWifiReinitGlobalThresh(double wifiReinitGlobalThresh) {
		this.wifiReinitGlobalThresh = wifiReinitGlobalThresh;
	}

	public final void setUseReducedWifiReinit(boolean useReducedWifiReinit) {
		this.useReducedWifiReinit = useReducedWifiReinit;
	}

	/**
	 * Fixed false. toString prints the same constant for useWifiModeScanOnly.
	 */
	public final boolean isUseWifiModeScanOnly() {
		return false;
	}

	public final double getWifiReinitFloorThresh() {
		return wifiReinitFloorThresh;
	}

	public final void setMinWifiLikelihood(double minWifiLikelihood) {
		// Negative values are ignored. 0 means every wifi measurement gives an update.
		if (minWifiLikelihood>=0) {
			this.minWifiLikelihood = minWifiLikelihood;
		}
	}

	public final void setAlwaysDoGlobalReinit(boolean alwaysDoGlobalReinit) {
		this.alwaysDoGlobalReinit = alwaysDoGlobalReinit;
	}

	/**
	 * Fixed false, with no backing field.
	 */
	public final boolean isLogToConsole() {
		return false;
	}

	public final double getWifiReinitGlobalThresh() {
		return wifiReinitGlobalThresh;
	}

	public final void setMinWifiExpectedLevel(double minWifiExpectedLevel) {
		this.minWifiExpectedLevel = minWifiExpectedLevel;
	}

	public final void setUseQuickReinit(boolean useQuickReinit) {
		this.useQuickReinit = useQuickReinit;
	}

	public final boolean isAllowNetworkMapBasedFloorTransitions() {
		return allowNetworkMapBasedFloorTransitions;
	}

	/**
	 * Parameter to set the minimum wifi relative likelihood that has to be exceeded so that updates are done.
	 *
	 * @return The wifi relative likelihood that has to be exceeded so that updates are done.
	 */
	public final double getMinWifiLikelihood() {
		return this.minWifiLikelihood;
	}

	public final void setWifiMeasurementVariance(double wifiMeasurementVariance) {
		this.wifiMeasurementVariance = wifiMeasurementVariance;
	}

	public final void setUsePressure(boolean usePressure) {
		this.usePressure = usePressure;
	}

	public final boolean isAlwaysDoGlobalReinit() {
		return alwaysDoGlobalReinit;
	}

	public final double getMinWifiExpectedLevel() {
		return minWifiExpectedLevel;
	}

	public final void setStdDevMin(double stdDevMin) {
		this.stdDevMin = stdDevMin;
	}

	public final void setUseGyro(boolean useGyro) {
		this.useGyro = useGyro;
	}

	public final boolean isUseQuickReinit() {
		return this.useQuickReinit;
	}

	/**
	 * The wifi likelihood function is broadened to this variance setting.
	 *
	 * @return The wifi likelihood function is broadened to this variance setting.
	 */
	public final double getWifiMeasurementVariance() {
		return wifiMeasurementVariance;
	}

	public final void setStdDevMax(double stdDevMax) {
		this.stdDevMax = stdDevMax;
	}

	/**
	 * Marks the gyroscope as present on the device; the argument is ignored.
	 *
	 * @param gyroOnDevice Ignored.
	 */
	public final void setGyroOnDevice(boolean gyroOnDevice) {
		// Always stores true, whatever is passed.
		this.gyroOnDevice = true;
	}

	public final boolean isUsePressure() {
		return this.usePressure;
	}

	public final double getStdDevMin() {
		return stdDevMin;
	}

	public final void setWifiReinitTimeThreshold(double wifiReinitTimeThreshold) {
		this.wifiReinitTimeThreshold = wifiReinitTimeThreshold;
	}

	public final boolean isUseGyro() {
		return this.useGyro;
	}

	public final double getStdDevMax() {
		return stdDevMax;
	}

	public final void setWifiReinitTimeThresholdPressure(double wifiReinitTimeThresholdPressure) {
		this.wifiReinitTimeThresholdPressure = wifiReinitTimeThresholdPressure;
	}

	/**
	 * Indicates if the gyroscope is actually on the device.
	 *
	 * @return True if the gyroscope is actually on the device.
	 */
	public final boolean isGyroOnDevice() {
		return this.gyroOnDevice;
	}

	public final double getWifiReinitTimeThreshold() {
		return this.wifiReinitTimeThreshold;
	}

	/**
	 * Parameter to set the step length in mobile mode.
	 *
	 * @param stepLength Step length in meters.
	 */
	public final void setStepLength(double stepLength) {
		if (stepLength>=0) {
			this.stepLength = stepLength;
		}
	}

	public final boolean isUseSLHeading() {
		return this.useSLHeading;
	}

	public final double getWifiReinitTimeThresholdPressure() {
		return this.wifiReinitTimeThresholdPressure;
	}

	/**
	 * Parameter to set the step threshold in mobile mode.
	 *
	 * @param stepThreshold Step threshold.
	 */
	public final void setStepThreshold(double stepThreshold) {
		if (stepThreshold>=0) {
			this.stepThreshold = stepThreshold;
		}
	}

	/**
	 * Parameter to set the step length in mobile mode.
	 *
	 * @return Parameter to set the step length in mobile mode.
	 */
	public final double getStepLength() {
		return stepLength;
	}

	/**
	 * Parameter to set the step threshold in mobile mode.
	 *
	 * @return Parameter to set the step threshold in mobile mode.
	 */
	public final double getStepThreshold() {
		return stepThreshold;
	}

	/**
	 * Parameter that defines in what intervals the position in the plot is updated.
	 *
	 * @return In what intervals the position in the plot is updated.
	 */
	public final double getPlotUpdateInterval() {
		return plotUpdateInterval;
	}

	
	
	@Override
	public final String toString() {
		String str = "";
		
		// Produces one "$ASET name = value" line per setting. useWifiLock, useWifiModeScanOnly,
		// kalmanGain and the four *Method entries are printed as constants, not fields. The output
		// ends with a newline.
		str +=	"$ASET useStepDetect" + " = " + this.useStepDetect
				+ "\n" + "$ASET useWifi" + " = " + this.useWifi
			+ "\n" + "$ASET useHeading" + " = " + this.useHeading
				+ "\n" + "$ASET useRelative" + " = " + this.useRelative
			+ "\n" + "$ASET usePressure" + " = " + this.usePressure
			+ "\n" + "$ASET relWifiDead" + " = " + this.relWifiDead
			+ "\n" + "$ASET relWifiVariance" + " = " + this.relWifiVariance
				+ "\n" + "$ASET allowNetworkMapBasedFloorTransitions" + " = " + this.allowNetworkMapBasedFloorTransitions

			+ "\n" + "$ASET wifiLowerBound" + " = " + this.wifiLowerBound
			+ "\n" + "$ASET logApp" + " = " + this.logApp
			+ "\n" + "$ASET useWifiLock" + " = " + false
				+ "\n" + "$ASET wifiReceived" + " = " + this.wifiReceived
				+ "\n" + "$ASET logToDB" + " = " + this.logToDb
				+ "\n" + "$ASET useWifiModeScanOnly" + " = " + false
				+ "\n" + "$ASET headingDiffFactor" + " = " + this.headingDiffFactor
			+ "\n" + "$ASET headingDiffTerm" + " = " + this.headingDiffTerm
				+ "\n" + "$ASET minEffectiveNumber" + " = " + this.minEffectiveNumber
					+ "\n" + "$ASET resInterval" + " = " + this.resInterval
									+ "\n" + "$ASET stepLengthStdDev" + " = " + this.stepLengthStdDev
										+ "\n" + "$ASET headingStdDev" + " = " + this.headingStdDev
										+ "\n" + "$ASET minInitPositionStdDev" + " = " + this.minInitPositionStdDev
											+ "\n" + "$ASET minNodeDistThreshold" + " = " + this.minNodeDistThreshold
							+ "\n" + "$ASET stdToUncertaintyRadiusFactor" + " = " + this.stdToUncertaintyRadiusFactor
							+ "\n" + "$ASET kalmanGain" + " = " + 3.1
							+ "\n" + "$ASET wifiReinitThresh" + " = " + this.wifiReinitThresh
							+ "\n" + "$ASET wifiReinitFloorThresh" + " = " + this.wifiReinitFloorThresh
							+ "\n" + "$ASET wifiReinitGlobalThresh" + " = " + this.wifiReinitGlobalThresh
							+ "\n" + "$ASET wifiMeasurementVariance" + " = " + this.wifiMeasurementVariance
							+ "\n" + "$ASET minNrWifi" + " = " + this.minNrWifi
							+ "\n" + "$ASET minWifiLikelihood" + " = " + this.minWifiLikelihood
					+ "\n" + "$ASET usePartialWifi" + " = " + this.usePartialWifi
					+ "\n" + "$ASET useReducedWifiReinit" + " = " + this.useReducedWifiReinit
							+ "\n" + "$ASET stepsToUnconfirmed" + " = " + this.stepsToUnconfirmed
								+ "\n" + "$ASET wifiLevelOffset" + " = " + this.wifiLevelOffset
							+ "\n" + "$ASET wifiReinitCounterThreshold" + " = " + this.wifiReinitCounterThreshold
					+ "\n" + "$ASET wifiReinitTimeThreshold" + " = " + this.wifiReinitTimeThreshold
						+ "\n" + "$ASET wifiReinitCounterThresholdExtraIfPressure" + " = " + this.wifiReinitCounterThresholdExtra
					+ "\n" + "$ASET wifiReinitTimeThresholdExtraIfPressure" + " = " + this.wifiReinitTimeThresholdPressure
				+ "\n" + "$ASET useQuickReinit" + " = " + this.useQuickReinit

				+ "\n" + "$ASET makeNetPosFeasibleMethod" + " = " + 0
				+ "\n" + "$ASET headingDifferenceLikelihoodMethodInMap" + " = " + 0
				+ "\n" + "$ASET updateWeightsMethod" + " = " + 0
				+ "\n" + "$ASET headingDifferenceLikelihoodMethodInNavFilter" + " = " + 0

					+ "\n" + "$ASET minNodeDistThreshold" + " = " + this.minNodeDistThreshold
					+ "\n" + "$ASET stepLength" + " = " + this.stepLength
					+ "\n" + "$ASET stepThreshold" + " = " + this.stepThreshold
					+ "\n" + "$ASET plotUpdateInterval" + " = " + this.plotUpdateInterval
						+ "\n" + "$ASET useGyro" + " = " + this.useGyro
						+ "\n" + "$ASET gyroOnDevice" + " = " + this.gyroOnDevice
						+ "\n" + "$ASET useSLHeading" + " = " + this.useSLHeading

				+ "\n" + "$ASET thresholdFactor" + " = " + this.thresholdFactor
				+ "\n" + "$ASET maxBufferTime" + " = " + this.maxBufferTime
						+ "\n"
						;

		return str;
	}

	/**
	 * Returns the factor that describes the corridor in acceleration x times the mean acceleration for normal running
	 * @return the factor that describes the corridor in acceleration x times the mean acceleration for normal running
	 */
	public final double getThresholdFactor() {
		return thresholdFactor;
	}


	/**
	 * Parameter to get the maximum buffer time.
	 *
	 * @return The maximum buffer time.
	 */
	public final double getMaxBufferTime() {
		return maxBufferTime;
	}
}
