package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.GeomagneticField;

import com.galtanor.slutilities.type.MotionType;
import com.galtanor.slutilities.type.SLCoordinate2D;
import com.galtanor.slutilities.type.SLCoordinate3D;
import com.galtanor.slutilities.type.SLHeadingStatus;
import com.galtanor.slutilities.type.SLLocationStatus;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the positioning rests on: step detection, heading, Wi-Fi fingerprint matching and floor
 * changes from pressure, on the mall map of stubs/data/slmap.
 */
@RunWith(RobolectricTestRunner.class)
public class PositioningRulesTest {
	private long time = 1000000000L;
	private boolean sawElevatorSpeed;
	private double pressure = 1000;

	@Before
	@After
	public void resetSettings() {
		Settings.getInstance().setDefaults();
		StepTracker.initializeModules();
		PressureDispatcher.clearListener();
	}

	@Test
	public void stepsAreCountedFromVerticalSwingsOnly() {
		StepTracker tracker = new StepTracker();
		Steps steps = new Steps();
		tracker.headingListener = steps;
		tracker.refresh();

		accelerate(tracker, 1, 0); // the first buffered sample may count as a step
		int resting = steps.motions.size();
		accelerate(tracker, 3, 0.04); // a light jiggle swings less than the step threshold
		assertEquals(resting, steps.motions.size());
		assertEquals(MotionState.STANDING, tracker.walkState);

		accelerate(tracker, 5, 0.3); // five seconds at two steps a second
		assertTrue("steps " + steps.motions.size(), steps.motions.size() - resting >= 8 && steps.motions.size() - resting <= 11);
		assertEquals(0.7, steps.motions.get(resting).length, 0);
		assertEquals(MotionState.WALKING, tracker.walkState);

		accelerate(tracker, 4, 0);
		assertEquals(MotionState.STANDING, tracker.walkState);
	}

	@Test
	public void standingStillCountsNoStep() {
		StepTracker tracker = new StepTracker();
		Steps steps = new Steps();
		tracker.headingListener = steps;
		tracker.refresh();

		accelerate(tracker, 3, 0);
		assertEquals(0, steps.motions.size());
	}

	@Test
	public void headingFollowsTheMagneticFieldPlusDeclination() {
		StepTracker tracker = new StepTracker();
		Steps steps = new Steps();
		tracker.headingListener = steps;
		tracker.updateLocation(new SLCoordinate2D(35.68, 139.77));
		tracker.refresh();

		face(tracker, 0, 30); // top of the device to magnetic north
		double north = Math.toDegrees(steps.heading);
		face(tracker, -30, 0); // to magnetic east
		double east = Math.toDegrees(steps.heading);
		assertTrue("declination " + north, north > -8 && north < -6); // west in Tokyo
		assertEquals(90, east - north, 2);

		// east in Sydney, as Android's own field model (WMM2010) gives it for 2011
		tracker = new StepTracker();
		tracker.headingListener = steps;
		tracker.updateLocation(new SLCoordinate2D(-33.87, 151.21));
		tracker.refresh();
		face(tracker, 0, 30);
		long year2011 = new GregorianCalendar(2011, Calendar.JANUARY, 1).getTimeInMillis();
		assertEquals(new GeomagneticField(-33.87f, 151.21f, 0, year2011).getDeclination(), Math.toDegrees(steps.heading), 0.5);
	}

	@Test
	public void headingTurnsTheShortWayAcrossNorth() {
		StepTracker tracker = new StepTracker();
		Steps steps = new Steps();
		tracker.headingListener = steps;
		tracker.refresh();

		face(tracker, -26, 15); // 60 degrees east of magnetic north
		for (int i = 0; i < 50; i++) { // then 60 degrees west of it: the heading passes north, not south
			time += 40000000L;
			AccelerometerProcessor.process(new AccelerometerSample(time, 0, 0, 1));
			MagnetometerProcessor.process(new MagnetometerSample(time + 1, 26, 15, -35));
			assertTrue("heading " + Math.toDegrees(steps.heading), Math.cos(steps.heading) > 0.4);
		}
		assertEquals(-60, Math.toDegrees(steps.heading), 2);
	}

	@Test
	public void gaussianSamplesCentreOnTheGivenMean() {
		double sum = 0;
		for (int i = 0; i < 1000; i++) {
			sum += RandomUtil.nextGaussian(5, 1);
		}
		assertEquals(5, sum / 1000, 0.5);
	}

	@Test
	public void wifiReadingsMatchTheFingerprintsOfTheirPlace() throws IOException {
		TrackMap map = mallMap();
		NetworkMap network = new NetworkMap(map);
		WifiMap wifi = new WifiMap(map, network);
		List<WifiMeasurement> readings = readings(2, 40, 20);
		List<WifiMeasurement> scan = new ArrayList<WifiMeasurement>(readings);
		scan.add(new WifiMeasurement(time, 0, "02:00:00:00:99:99", "other", "[ESS]", 2412, -50));
		scan.add(new WifiMeasurement(time, 0, "02:00:00:00:02:01", "mall", "[ESS]", 2412, -100));
		assertEquals(readings.size(), wifi.usableReadings(scan).size());

		// 2F (40,20) is link 5 at 10 m; 2F (40,70) link 6 at 20 m; 1F (40,20) link 1 at 10 m
		double[] likelihoods = wifi.likelihoods(readings, new ArrayList<NetPos>(Arrays.asList(
				new NetPos(5, 10), new NetPos(6, 20), new NetPos(1, 10))));
		assertTrue(likelihoods[0] > 1000 * likelihoods[1]);
		assertTrue(likelihoods[0] > 1000 * likelihoods[2]);

		PositionUpdater updater = new PositionUpdater(wifi);
		assertEquals(UpdateType.STANDARD_UPDATE, updater.updatePosition(particlesAt(5, 10), scan, true, false, 0));
		assertNotEquals(UpdateType.STANDARD_UPDATE, updater.updatePosition(particlesAt(6, 20), scan, true, false, 0));
	}

	@Test
	public void aScanOfUnknownAccessPointsMakesNoGlobalReinit() throws IOException {
		Settings.getInstance().setAlwaysDoGlobalReinit(true);
		TrackMap map = mallMap();
		PositionUpdater updater = new PositionUpdater(new WifiMap(map, new NetworkMap(map)));
		List<WifiMeasurement> scan = new ArrayList<WifiMeasurement>();
		scan.add(new WifiMeasurement(time, 0, "02:00:00:00:99:99", "other", "[ESS]", 2412, -50));
		assertEquals(UpdateType.NO_UPDATE, updater.updatePosition(particlesAt(5, 10), scan, true, false, 0));
	}

	@Test
	public void pressureChangesTheFloorTheNextScanIsMatchedOn() throws IOException {
		Settings.getInstance().setUsePressure(true);
		Settings.getInstance().setUseReducedWifiReinit(true);
		Floors floors = new Floors();
		ElevatorMotionFilter elevator = new ElevatorMotionFilter(floors);
		ride(elevator, -1.2); // pressure falls 1.2 hPa: two floors up
		ride(elevator, 0.6);
		assertEquals(Arrays.asList(2, -1), floors.changes);
		assertTrue(sawElevatorSpeed);

		// on 2F, a ride one floor up makes the next scan reseed on 3F; without it the filter stays
		assertEquals(Integer.valueOf(3), floorAfterScanOn3F(true));
		assertEquals(Integer.valueOf(2), floorAfterScanOn3F(false));
	}

	private Integer floorAfterScanOn3F(boolean rideUp) throws IOException {
		TrackMap map = mallMap();
		NetworkMap network = new NetworkMap(map);
		ParticleFilter filter = new ParticleFilter(network, new WifiMap(map, network));
		Positions positions = new Positions();
		filter.setListener(positions);
		filter.resetPosition(network.toGeo(new FloorPoint(40, 20, 2)), 1.0);
		filter.start();
		PressureDispatcher.dispatchPressure(new PressureMeasurement(time, pressure));
		if (rideUp) {
			ride(null, -0.6);
		}
		filter.onResults(new ArrayList<WifiMeasurement>(readings(3, 40, 20)));
		filter.stop();
		return positions.last.floorNr;
	}

	// ---- helpers ----

	static TrackMap mallMap() throws IOException {
		try (InputStream in = new FileInputStream("stubs/data/slmap/YOUR_MAP_ID_1.json")) {
			return new TrackMap(in);
		}
	}

	/** The readings the map's fingerprints expect at (x, y) on floor, as IndoorLocationJobsTest scans them. */
	private List<WifiMeasurement> readings(int floor, double x, double y) {
		List<WifiMeasurement> result = new ArrayList<WifiMeasurement>();
		for (int f = 1; f <= 3; f++) {
			for (int k = 0; k < IndoorLocationJobsTest.APS.length; k++) {
				double[] ap = IndoorLocationJobsTest.APS[k];
				double d = Math.max(1, Math.hypot(x - ap[0], y - ap[1]));
				int level = (int) Math.round(-40 - 25 * Math.log10(d) - 18 * Math.abs(f - floor));
				if (level > -95) {
					result.add(new WifiMeasurement(time, 0, String.format("02:00:00:00:%02d:%02d", f, k + 1),
							"mall", "[ESS]", 2412, level));
				}
			}
		}
		return result;
	}

	private static ParticleSet particlesAt(int linkId, double distance) {
		ParticleSet particles = new ParticleSet(200);
		for (int i = 0; i < 200; i++) {
			particles.setParticle(i, new NetPos(linkId, distance));
		}
		return particles;
	}

	/** Device flat at 25 Hz, vertical acceleration 1 g plus a 2 Hz swing of the given amplitude. */
	private void accelerate(StepTracker tracker, double seconds, double swing) {
		for (int i = 0; i < seconds * 25; i++) {
			time += 40000000L;
			AccelerometerProcessor.process(new AccelerometerSample(time, 0, 0, 1 + swing * Math.sin(2 * Math.PI * 2 * i / 25.0)));
		}
	}

	/** Two seconds lying flat with the horizontal field (x, y) in device axes. */
	private void face(StepTracker tracker, double x, double y) {
		for (int i = 0; i < 50; i++) {
			time += 40000000L;
			AccelerometerProcessor.process(new AccelerometerSample(time, 0, 0, 1));
			MagnetometerProcessor.process(new MagnetometerSample(time + 1, x, y, -35));
		}
	}

	/** 20 s still, a change of delta hPa at 0.1 hPa/s, 20 s still; 10 samples a second. */
	private void ride(ElevatorMotionFilter listener, double delta) {
		double start = pressure, seconds = Math.abs(delta) / 0.1;
		for (int i = 0; i < 400 + seconds * 10; i++) {
			double s = i / 10.0;
			pressure = s < 20 ? start : s < 20 + seconds ? start + Math.signum(delta) * 0.1 * (s - 20) : start + delta;
			time += 100000000L;
			PressureMeasurement measurement = new PressureMeasurement(time, pressure);
			if (listener != null) {
				listener.update(measurement);
				sawElevatorSpeed |= listener.movement == SpeedMode.ELEVATOR_SPEED;
			} else {
				PressureDispatcher.dispatchPressure(measurement);
			}
		}
	}

	static class Steps implements HeadingListener {
		final List<Motion> motions = new ArrayList<Motion>();
		double heading = Double.NaN;

		@Override
		public double getHeading() {
			return 0;
		}

		@Override
		public void onWalkStateChanged(double stepSpeed) {
		}

		@Override
		public void setHeadingWithStatus(double heading, SLHeadingStatus status) {
			this.heading = heading;
		}

		@Override
		public void setSensorData(Motion step) {
			motions.add(step);
		}
	}

	static class Floors implements FloorChangeListener {
		final List<Integer> changes = new ArrayList<Integer>();

		@Override
		public void onFloorChange(int floors) {
			changes.add(floors);
		}

		@Override
		public void onStateChanged() {
		}
	}

	static class Positions implements FilterListener {
		SLCoordinate3D last;

		@Override
		public void onHeading(double heading, SLHeadingStatus status) {
		}

		@Override
		public void onMotion(MotionType motion) {
		}

		@Override
		public void onPosition(SLCoordinate3D position, double stdDev, SLLocationStatus status, PositionSource source) {
			last = position;
		}
	}
}
