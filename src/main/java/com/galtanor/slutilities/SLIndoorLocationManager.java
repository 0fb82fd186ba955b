/*
 * Wraps the inherited navigator for an app. The constructor starts map loading on a background
 * thread. finishLoading then creates the session recorder and an optional uploader, marks the
 * manager loaded, and runs any navigation start that was requested early. Heading, motion and
 * position callbacks are passed to registered listeners, the recorder and the uploader. Heading
 * and location reach listeners only after the first confirmed location. startNavigation and
 * stopNavigation turn the sensor, Wi-Fi and scan-timer setup of navigationSensors on and off.
 */
package com.galtanor.slutilities;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.galtanor.slutilities.type.MotionType;
import com.galtanor.slutilities.type.SLCoordinate2D;
import com.galtanor.slutilities.type.SLCoordinate3D;
import com.galtanor.slutilities.type.SLHeadingStatus;
import com.galtanor.slutilities.type.SLLocationStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import unnamed.AndroidUploader;
import unnamed.BaseUploader;
import unnamed.IndoorNavigator;
import unnamed.FinishLoadingTask;
import unnamed.MapLoadTask;
import unnamed.MathUtils;
import unnamed.NavigationEvent;
import unnamed.PositionSource;
import unnamed.PreferenceStore;
import unnamed.ScanObserver;
import unnamed.ScanTimerTask;
import unnamed.SensorScanner;
import unnamed.Settings;
import unnamed.LogSessionRecorder;
import unnamed.WifiScanReceiver;

public class SLIndoorLocationManager extends IndoorNavigator implements ScanObserver {
	// Attributes
	private Context context;
	private String projectId = null;
	/**
	 * Public and possibly null; its value at finishLoading time is passed to the uploader.
	 */
	public Integer initialFloor = null;
	/**
	 * Only assigned while still false, so once a location is accepted it stays true for this
	 * instance.
	 */
	private boolean locationConfirmed = false;
	private BaseUploader trackingLogger = null;
	private LogSessionRecorder positionTracker;
	/**
	 * Makes startDeviceInfoThread run once, on the first confirmed position that reaches the
	 * uploader.
	 */
	private boolean logStarted = false;
	/**
	 * Set when startNavigation arrives before loading has finished; finishLoading acts on it and
	 * stopNavigation clears it.
	 */
	private boolean startRequested = false;
	private boolean managerLoaded = false;
	private boolean navigationActive = false;
	/**
	 * Raw list, so each callback loop casts its elements; a listener added twice is in it twice.
	 */
	private List listeners = new ArrayList();

	// Sensors
	private SensorScanner navigationSensors;

	public SLIndoorLocationManager(Context applicationContext, String applicationPassword, String projectId) {
		this(applicationContext, applicationPassword, projectId, null);
	}

	private SLIndoorLocationManager(Context applicationContext, String applicationPassword, String projectId, SLCoordinate2D reinitLocation) {
		settings.isUseWifi();
		context = applicationContext;
		this.projectId = projectId;
		navigationSensors = new SensorScanner(applicationContext);

		// The fields above are assigned before start(), so the task sees context, projectId and
		// the sensor scanner already set.
		Thread mapLoadThread = new Thread(new MapLoadTask(this, applicationPassword, projectId, null));

		mapLoadThread.setPriority(Thread.MAX_PRIORITY);
		mapLoadThread.start();
    }

	@Override
	public final void onOrientationChanged() {
		if(provider != null) {
			provider.pause();
		}
	}

	@Override
	public final void onHeading(double heading, SLHeadingStatus headingStatus) {
		// The recorder gets every heading; listeners get it only once a location is confirmed.
		super.onHeading(heading, headingStatus);
		if(positionTracker != null) {
			positionTracker.onHeadingChanged(heading, headingStatus);
		}

		if(locationConfirmed) {
			// Converts radians to degrees, so a heading of π/2 reaches listeners as 90.0.
			double degrees = heading * 180.0D / Math.PI;

			for (Object listener : listeners) {
				((SLIndoorLocationManagerListener) listener).didUpdateHeading(degrees, headingStatus);
			}
		}
	}

	@Override
	public final void setNavigationMode(NavigationEvent event) {
		super.setNavigationMode(event);
	}

	@Override
	public final void onMotion(MotionType motionType) {
		super.onMotion(motionType);

		// Motion types go to listeners whether or not a location has been confirmed.
		for (Object listener : listeners) {
			((SLIndoorLocationManagerListener) listener).didUpdateMotionType(motionType);
		}
		if(positionTracker != null) {
			positionTracker.onMotionTypeChanged(motionType);
		}
	}

	@Override
	public final void onPosition(SLCoordinate3D coordinate, double accuracy, SLLocationStatus locationStatus, PositionSource source) {
		super.onPosition(coordinate, accuracy, locationStatus, source);

		if(!locationConfirmed) {
			// With isUseUnconfirmedLocations enabled, the first position of any status confirms
			// the location.
			locationConfirmed = locationStatus == SLLocationStatus.CONFIRMED || settings.isUseUnconfirmedLocations();
		}

		if(locationConfirmed) {
			// Accuracy is clamped between getStdDevMin (the map's stdDevMin) and
			// getStdDevMax (stdDevMax), then scaled. With bounds 2 and 10 and a
			// factor of 2, an accuracy of 15 reports 20. If the lower bound exceeds the upper, the upper wins.
			double uncertaintyRadius = Math.min(
					Math.max(accuracy, settings.getStdDevMin()),
					settings.getStdDevMax()) * settings.getStdToUncertaintyRadiusFactor();

			for (Object listener : listeners) {
				((SLIndoorLocationManagerListener) listener).didUpdateLocation(coordinate, uncertaintyRadius, locationStatus);
			}
		}

		if(positionTracker != null) {
			long timestamp = positionTracker.getTimestamp(coordinate, accuracy);
			positionTracker.onLocationStatusChanged(timestamp, locationStatus, source);
		}

		// The uploader gets the raw accuracy and the inherited heading, not the clamped radius
		// sent to listeners.
		if(this.trackingLogger != null && locationConfirmed) {
			if(!logStarted) {
				trackingLogger.startDeviceInfoThread();
				logStarted = true;
			}

			trackingLogger.logWebLocation(MathUtils.currentTimeGmt(), coordinate, accuracy, heading, locationStatus, source);
		}
	}

	@Override
	public final void onScanResults(ArrayList scanResults) {
		// Scans are uploaded with the inherited position and status, and only after confirmation.
		if(this.trackingLogger != null && locationConfirmed) {
			this.trackingLogger.addWifiScan(scanResults, position, locationStatus);
		}
	}

	@Override
	public Integer getFloorNr() {
		return super.getFloorNr();
	}

	@Override
	public String getMapVersionId() {
		return super.getMapVersionId();
	}

	public static Context getContext(SLIndoorLocationManager instance) {
		return instance.context;
	}

	/**
	 * The recorder and uploader are set before managerLoaded and the deferred startNavigation, so
	 * a later stopNavigation finds positionTracker set. A pending start runs before listeners
	 * receive didFinishLoadingManager.
	 */
	public static void finishLoading(SLIndoorLocationManager instance) {
		instance.positionTracker = LogSessionRecorder.getInstance();
		// The uploader is only created when the settings report isWifiReceived; otherwise
		// trackingLogger stays null and every upload step is skipped.
		if(instance.settings.isWifiReceived()) {
			instance.trackingLogger = new AndroidUploader(instance.context,
														  PreferenceStore.getInstance(instance.context).getUserId(),
														  instance.getNetworkId(),
														  instance.initialFloor,
														  instance.getMapVersionId(),
														  instance.projectId);
		}

		instance.managerLoaded = true;
		if(instance.startRequested) {
			instance.startNavigation();
		}

		for (Object listener : instance.listeners) {
			((SLIndoorLocationManagerListener) listener).didFinishLoadingManager();
		}
	}

	/**
	 * managerLoaded is left false, so a pending start stays pending and stopNavigation only clears
	 * the request.
	 */
	public static void notifyLoadingError(SLIndoorLocationManager instance, String reason) {
		for (Object listener : instance.listeners) {
			((SLIndoorLocationManagerListener) listener).errorWhileLoadingManager(reason);
		}
	}

	public static String getSdkVersion() {
		return IndoorNavigator.getSdkVersion();
	}

	public static double getStepLength() {
		return Settings.getInstance().getStepLength();
	}

	public static String getClientId(Context applicationContext) {
		return PreferenceStore.getInstance(applicationContext).getUserId();
	}

	public static boolean isWifiTurnedOn(Context context) {
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Reports false when the system has no Wi-Fi service.
		return wifiManager != null?wifiManager.isWifiEnabled():false;
	}

	/**
	 * Writes to the shared Settings singleton, so the new value applies beyond this instance.
	 */
	public static void setStepLength(double stepLength) {
		Settings.getInstance().setStepLength(stepLength);
	}

	public void registerListener(SLIndoorLocationManagerListener listener) {
		listeners.add(listener);
	}

	@Override
	public void startNavigation() {
		// A second call while active does nothing; before loading, the call is only remembered.
		if(!navigationActive) {
			if(managerLoaded) {
				super.startNavigation();
				SensorScanner sensors = this.navigationSensors;
				if(!sensors.active) {
					// accelerometer
					Sensor accelerometer = sensors.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					// The rate is a period in microseconds: 40000 µs is about 25 Hz. If that
					// registration fails, 1 is retried, which SensorManager reads as
					// SENSOR_DELAY_GAME.
					if(!sensors.sensorManager.registerListener(sensors.sensorListener, accelerometer, 40000)) {
						sensors.sensorManager.registerListener(sensors.sensorListener, accelerometer, 1);
					}
					// magnetic field
					Sensor magnetometer = sensors.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
					// 67000 µs is about 15 Hz, with the same fallback.
					if(!sensors.sensorManager.registerListener(sensors.sensorListener, magnetometer, 67000)) {
						sensors.sensorManager.registerListener(sensors.sensorListener, magnetometer, 1);
					}
					if(sensors.settings.isUseGyro() || sensors.settings.isWifiNetworkControlEnabled()) {
						// gyroscope
						Sensor gyroscope = sensors.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
						boolean registered = sensors.sensorManager.registerListener(sensors.sensorListener, gyroscope, 50000);
						// Tries 50000 µs (20 Hz) and then the fallback; the gyroscope is flagged
						// as present if either registration succeeds.
						if(!registered ? sensors.sensorManager.registerListener(sensors.sensorListener, gyroscope, 1)
								: registered) {
							sensors.settings.setGyroOnDevice(true);
						}
					}
					// pressure
					Sensor pressureSensor = sensors.sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
					// The pressure sensor may be absent, so registration is skipped when
					// getDefaultSensor returns null. 100000 µs is 10 Hz.
					if(pressureSensor != null && !sensors.sensorManager.registerListener(sensors.sensorListener, pressureSensor, 100000)) {
						sensors.sensorManager.registerListener(sensors.sensorListener, pressureSensor, 1);
					}
					if(sensors.settings.isWifiNetworkControlEnabled()) {
						if(sensors.settings.isUseWifiModeScanOnly()) {
							sensors.wifiLock = sensors.wifiManager.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "WIFI_MODE_SCAN_ONLY_tag");
							sensors.wifiLock.acquire();
						} else {
							// keep the device from joining networks while scanning
							sensors.configuredNetworks = sensors.wifiManager.getConfiguredNetworks();
							if(sensors.configuredNetworks == null) {
								sensors.configuredNetworks = new ArrayList();
							}
							for(int index = 0; index < sensors.configuredNetworks.size(); index++) {
								sensors.wifiManager.disableNetwork(((WifiConfiguration) sensors.configuredNetworks.get(index)).networkId);
							}
						}
					}
					// The scan receiver is registered only when none exists yet.
					if(sensors.wifiScanReceiver == null) {
						sensors.wifiScanReceiver = new WifiScanReceiver(sensors);
						sensors.context.registerReceiver(sensors.wifiScanReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
						// The result of startScan is only logged; later scans come from the timer.
						if(sensors.wifiManager.startScan()) {
							sensors.sensorReader.onMessage("wifi.startScan(): true");
						} else {
							sensors.sensorReader.onMessage("wifi.startScan(): false");
						}
						if(sensors.settings.isUseWifiLock()) {
							((WifiManager.WifiLock) null).acquire();
						}
					}
					ScanTimerTask scanTask = new ScanTimerTask(sensors);
					sensors.scanTimer = new Timer();
					// The scan task runs once immediately and then every 2000 ms.
					sensors.scanTimer.scheduleAtFixedRate(scanTask, 0L, 2000L);
					sensors.active = true;
				}
				// Adds this manager to the scanner's listeners.
				navigationSensors.listeners.add(this);
				navigationActive = true;
			} else {
				startRequested = true;
			}
		}
	}

	public void stopNavigation() {
		// Acts when navigation is active, or before loading to cancel a pending start; a loaded
		// but idle manager is left alone.
		if(navigationActive || !managerLoaded) {
			if(managerLoaded) {
				if(this.positionTracker.isRecording()) {
					this.positionTracker.setRecordingEnabled(isMapLoaded());
				}

				SensorScanner sensors = this.navigationSensors;
				if(sensors.active) {
					sensors.sensorManager.unregisterListener(sensors.sensorListener);
					if(sensors.settings.isUseWifiLock() && ((WifiManager.WifiLock) null).isHeld()) {
						((WifiManager.WifiLock) null).release();
					}
					sensors.stop();
					if(sensors.settings.isWifiNetworkControlEnabled()) {
						if(sensors.settings.isUseWifiModeScanOnly()) {
							if(sensors.wifiLock.isHeld()) {
								sensors.wifiLock.release();
							}
						} else {
							// re-enable the networks that were enabled or current before scanning
							for(int index = 0; index < sensors.configuredNetworks.size(); index++) {
								int networkStatus = ((WifiConfiguration) sensors.configuredNetworks.get(index)).status;
								if(networkStatus == WifiConfiguration.Status.ENABLED || networkStatus == WifiConfiguration.Status.CURRENT) {
									sensors.wifiManager.enableNetwork(((WifiConfiguration) sensors.configuredNetworks.get(index)).networkId, false);
								}
							}
						}
					}
					sensors.active = false;
				}
				navigationSensors.listeners.remove(this);
				// provider is used here without the null check that onOrientationChanged applies.
				provider.stop();
				if(this.trackingLogger != null) {
					trackingLogger.stop();
				}
				navigationActive = false;
			} else {
				startRequested = false;
			}
		}
	}

	public void unregisterListener(SLIndoorLocationManagerListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Handler() binds to the Looper of the constructing thread and throws if that thread has none,
	 * so the manager must be built on a Looper thread such as the main thread.
	 */
	public final Handler handler = new Handler();
	public final Runnable finishLoadingRunnable = new FinishLoadingTask(this);

}
