package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.galtanor.slutilities.SLIndoorLocationManager;
import com.galtanor.slutilities.SLIndoorLocationManagerListener;
import com.galtanor.slutilities.SLMapHandler;
import com.galtanor.slutilities.SLMapHandlerListener;
import com.galtanor.slutilities.type.MotionType;
import com.galtanor.slutilities.type.SLCoordinate3D;
import com.galtanor.slutilities.type.SLHeadingStatus;
import com.galtanor.slutilities.type.SLIndoorLocationException;
import com.galtanor.slutilities.type.SLLocationStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import standin.StandInServer;

/**
 * The SDK's jobs through SLIndoorLocationManager (created as pochi's maputil/LocationManager does)
 * and SLMapHandler, against the map server stand-in on port 18080 and the mall map in
 * stubs/data/slmap (3 floors; map x = metres south, y = metres east of the north-west corner).
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorLocationJobsTest {
	/** The ids pochi's maputil/LocationManager passes (MAP_ID, CUSTOMER_ID). */
	static final String MAP_ID = "YOUR_MAP_ID";
	static final String CUSTOMER_ID = "YOUR_CUSTOMER_ID";
	static final double LAT0 = 35.6250, LON0 = 139.7386, R = 6367444.6571225;
	/** Access points of each floor (x, y), as in the map's fingerprints. */
	static final double[][] APS = {{40, 10}, {40, 20}, {40, 30}, {40, 40}, {40, 50}, {40, 60}, {40, 70}, {40, 80},
			{40, 90}, {10, 50}, {20, 50}, {60, 50}, {70, 50}};

	private Application context;
	private ShadowSensorManager sensors;
	private Sensor accelerometer, magnetometer;
	private long sensorTime = 1000000000L;
	private SLIndoorLocationManager manager;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void setUp() {
		Settings.getInstance().setDefaults();
		context = RuntimeEnvironment.getApplication();
		sensors = shadowOf(context.getSystemService(SensorManager.class));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
	}

	@After
	public void tearDown() {
		if (manager != null) {
			manager.stopNavigation();
		}
		Settings.getInstance().setDefaults();
	}

	// ---- loading the map ----

	@Test
	public void loadsMapFromServerAndKeepsItInFiles() {
		Recorder recorder = load(MAP_ID);
		assertEquals(1, recorder.finished);
		assertTrue(new File(context.getFilesDir(), CUSTOMER_ID + MAP_ID + "_1.slm").isFile());
		assertEquals("1", manager.getMapVersionId());
	}

	@Test
	public void reportsMissingAndBrokenMapsAsErrors() throws IOException {
		assertEquals("Could not find local file!", load("NO_SUCH_MAP").error);

		// a stored map newer than the server's is opened instead of downloading; this one is broken
		PreferenceStore.getInstance(context).setSdkVersion(Settings.getInstance().getSdkVersion());
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(
				new File(context.getFilesDir(), CUSTOMER_ID + MAP_ID + "_5.slm")))) {
			out.write("{\"nodes\":[{\"x\":".getBytes("UTF-8"));
		}
		assertEquals("Json parsing error: IOException", load(MAP_ID).error);
	}

	@Test
	public void aNewerMapWhoseNameHoldsTheMapIdIsNotTakenForIt() throws IOException {
		PreferenceStore.getInstance(context).setSdkVersion(Settings.getInstance().getSdkVersion());
		new FileOutputStream(new File(context.getFilesDir(), CUSTOMER_ID + MAP_ID + "_ANNEX_2.slm")).close();
		assertEquals(1, load(MAP_ID).finished);
		assertEquals("1", manager.getMapVersionId());
	}

	@Test
	public void opensNoOtherMapWhoseNameHoldsTheMapId() throws IOException {
		MapFileManager files = new MapFileManager(context);
		new FileOutputStream(new File(context.getFilesDir(), CUSTOMER_ID + MAP_ID + "_ANNEX_1.slm")).close();
		try {
			files.openMapStream(MAP_ID, CUSTOMER_ID, 1).close();
			fail();
		} catch (SLIndoorLocationException e) {
			assertEquals("Could not find local file!", e.getMessage());
		}
	}

	// ---- positioning ----

	@Test
	public void positionsByWifiStepsAndHeading() {
		Recorder recorder = load(MAP_ID);
		manager.startNavigation();
		assertTrue(sensors.hasListener(sensors.getListeners().get(0), accelerometer));
		assertTrue(sensors.hasListener(sensors.getListeners().get(0), magnetometer));
		assertTrue(shadowOf(context).hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));

		// Wi-Fi scans of a place on 2F (x 40, y 20) confirm a location there
		SLCoordinate3D fix = scanUntilConfirmed(recorder, 2, 40, 20);
		assertEquals(Integer.valueOf(2), fix.floorNr);
		assertTrue(distance(fix, 40, 20) < 6);

		// facing (magnetic) east, then walking: heading, motion type and a position moved east
		standFacingEast(2);
		assertTrue(recorder.heading > 70 && recorder.heading < 100);
		walkFacingEast(6);
		assertTrue(recorder.motions.contains(MotionType.WALKING));
		SLCoordinate3D walked = recorder.last();
		assertEquals(Integer.valueOf(2), walked.floorNr);
		assertTrue(east(walked) - east(fix) > 2);
	}

	@Test
	public void wifiReadingsPullThePositionToTheirPlace() {
		Recorder recorder = load(MAP_ID);
		manager.startNavigation();
		SLCoordinate3D fix = scanUntilConfirmed(recorder, 2, 40, 20);
		assertTrue(distance(fix, 40, 70) > 40);
		for (int i = 0; i < 6 && distance(recorder.last(), 40, 70) > 6; i++) {
			scan(2, 40, 70);
		}
		assertTrue(distance(recorder.last(), 40, 70) < 6);
	}

	@Test
	public void stepDetectComesBackAfterWifiOnlyIsChosenTwice() {
		load(MAP_ID);
		manager.setNavigationMode(NavigationEvent.WIFI_ONLY);
		manager.setNavigationMode(NavigationEvent.WIFI_ONLY);
		assertFalse(Settings.getInstance().isUseStepDetect());
		manager.setNavigationMode(NavigationEvent.DR_WIFI);
		assertTrue(Settings.getInstance().isUseStepDetect());
	}

	// ---- uploads ----

	@Test
	public void uploadsDeviceInfoNavigationStateAndWifiWhenSwitchedOn() throws Exception {
		Settings.getInstance().setWifiReceived(true);
		Recorder recorder = load(MAP_ID);
		manager.startNavigation();
		scanUntilConfirmed(recorder, 1, 40, 50);
		awaitUpload("uploaddeviceinfo");
		Thread.sleep(2100); // the uploader keeps points and scans at least 2 s apart
		scan(1, 40, 50);
		assertTrue(awaitUpload("uploadnavstate").contains("\"floorNr\":1"));
		assertTrue(awaitUpload("uploadwifi").contains("\"bssid\":\"020000000105\""));
	}

	// ---- SLMapHandler ----

	@Test
	public void mapHandlerDownloadsLatestMapOrReportsError() {
		SLMapHandler handler = new SLMapHandler(context);
		HandlerRecorder recorder = new HandlerRecorder();
		handler.registerListener(recorder);
		handler.downloadLatestMap(MAP_ID, CUSTOMER_ID);
		await(() -> recorder.latestFinished + recorder.latestErrors.size() > 0);
		assertEquals(1, recorder.latestFinished);
		assertTrue(new File(context.getFilesDir(), CUSTOMER_ID + MAP_ID + "_1.slm").isFile());

		handler.downloadLatestMap("NO_SUCH_MAP", CUSTOMER_ID);
		await(() -> recorder.latestErrors.size() > 0);
		assertEquals("Wrong CustomerID/UserID!", recorder.latestErrors.get(0));
	}

	@Test
	public void mapHandlerReplacesAnOlderMapWithTheUpdate() throws IOException {
		SLMapHandler handler = new SLMapHandler(context);
		HandlerRecorder recorder = new HandlerRecorder();
		handler.registerListener(recorder);
		File old = new File(context.getFilesDir(), CUSTOMER_ID + MAP_ID + "_0.slm");
		new FileOutputStream(old).close();
		handler.downloadUpdatedMapIfAvailable(MAP_ID, CUSTOMER_ID);
		await(() -> recorder.updatedFinished > 0);
		assertTrue(recorder.updatedErrors.isEmpty());
		assertTrue(new File(context.getFilesDir(), CUSTOMER_ID + MAP_ID + "_1.slm").isFile());
		assertFalse(old.exists());
	}

	@Test
	public void mapHandlerUpdateKeepsAnotherMapWhoseNameHoldsTheMapId() throws IOException {
		SLMapHandler handler = new SLMapHandler(context);
		HandlerRecorder recorder = new HandlerRecorder();
		handler.registerListener(recorder);
		File annex = new File(context.getFilesDir(), CUSTOMER_ID + MAP_ID + "_ANNEX_0.slm");
		new FileOutputStream(annex).close();
		handler.downloadUpdatedMapIfAvailable(MAP_ID, CUSTOMER_ID);
		await(() -> recorder.updatedFinished > 0);
		assertTrue(new File(context.getFilesDir(), CUSTOMER_ID + MAP_ID + "_1.slm").isFile());
		assertTrue(annex.exists());
	}

	// ---- helpers ----

	private Recorder load(String mapId) {
		Recorder recorder = new Recorder();
		manager = new SLIndoorLocationManager(context, mapId, CUSTOMER_ID);
		manager.registerListener(recorder);
		await(() -> recorder.finished > 0 || recorder.error != null);
		return recorder;
	}

	private SLCoordinate3D scanUntilConfirmed(Recorder recorder, int floor, double x, double y) {
		for (int i = 0; i < 10 && recorder.locations.isEmpty(); i++) {
			scan(floor, x, y);
		}
		assertNotNull("no confirmed location", recorder.last());
		assertEquals(SLLocationStatus.CONFIRMED, recorder.statuses.get(0));
		return recorder.last();
	}

	/** Delivers the scan results the map's fingerprints expect at (x, y) on floor. */
	private void scan(int floor, double x, double y) {
		jp.co.prinera.fooop.connect.map.MallSteps.scan(floor, x, y);
	}

	/** Device flat, top pointing to magnetic east, for the given seconds at 25 Hz. */
	private void standFacingEast(double seconds) {
		for (int i = 0; i < seconds * 25; i++) {
			sample(0);
		}
	}

	/** Walking at two steps a second: vertical acceleration swinging 0.3 g. */
	private void walkFacingEast(double seconds) {
		for (int i = 0; i < seconds * 25; i++) {
			sample(0.3 * Math.sin(2 * Math.PI * 2 * i / 25.0));
		}
	}

	private void sample(double verticalG) {
		sensorTime += 40000000L;
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setTimestamp(sensorTime).setValues(new float[] {0, 0, (float) (9.82 * (1 + verticalG))}).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
				.setTimestamp(sensorTime + 1).setValues(new float[] {-30, 0, -35}).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first upload of this device to endpoint, as the server lists it. */
	private String awaitUpload(String endpoint) throws IOException {
		String userId = SLIndoorLocationManager.getClientId(context);
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			try (InputStream in = new URL("http://127.0.0.1:18080/slmap/uploads").openStream()) {
				for (String upload : new String(in.readAllBytes(), "UTF-8").split("\n")) {
					if (upload.startsWith(endpoint + " ") && upload.contains(userId)) {
						return upload;
					}
				}
			}
			sleep(50);
		}
		throw new AssertionError("no " + endpoint);
	}

	/** Runs the main looper until the condition holds (background threads post to it). */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Metres east of the map's north-west corner. */
	static double east(SLCoordinate3D c) {
		return Math.toRadians(c.longitude - LON0) * R * Math.cos(Math.toRadians(LAT0));
	}

	/** Metres south of the map's north-west corner. */
	static double south(SLCoordinate3D c) {
		return -Math.toRadians(c.latitude - LAT0) * R;
	}

	static double distance(SLCoordinate3D c, double x, double y) {
		return Math.hypot(south(c) - x, east(c) - y);
	}

	static class Recorder implements SLIndoorLocationManagerListener {
		int finished;
		String error;
		double heading = Double.NaN;
		final List<SLCoordinate3D> locations = new ArrayList<SLCoordinate3D>();
		final List<SLLocationStatus> statuses = new ArrayList<SLLocationStatus>();
		final List<MotionType> motions = new ArrayList<MotionType>();

		SLCoordinate3D last() {
			return locations.isEmpty() ? null : locations.get(locations.size() - 1);
		}

		@Override
		public void didFinishLoadingManager() {
			finished++;
		}

		@Override
		public void didUpdateHeading(double yaw, SLHeadingStatus status) {
			heading = yaw;
		}

		@Override
		public void didUpdateLocation(SLCoordinate3D coordinate, double uncertainty, SLLocationStatus locationStatus) {
			locations.add(coordinate);
			statuses.add(locationStatus);
		}

		@Override
		public void didUpdateMotionType(MotionType motionType) {
			motions.add(motionType);
		}

		@Override
		public void errorWhileLoadingManager(String reason) {
			error = reason;
		}
	}

	static class HandlerRecorder implements SLMapHandlerListener {
		int latestFinished, updatedFinished;
		final List<String> latestErrors = new ArrayList<String>();
		final List<String> updatedErrors = new ArrayList<String>();

		@Override
		public void downloadLatestMapError(String reason) {
			latestErrors.add(reason);
		}

		@Override
		public void downloadLatestMapFinished() {
			latestFinished++;
		}

		@Override
		public void downloadUpdatedMapIfAvailableError(String reason) {
			updatedErrors.add(reason);
		}

		@Override
		public void downloadUpdatedMapIfAvailableFinished() {
			updatedFinished++;
		}
	}
}
