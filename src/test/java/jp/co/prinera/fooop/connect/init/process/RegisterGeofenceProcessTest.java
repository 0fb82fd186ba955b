package jp.co.prinera.fooop.connect.init.process;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.map.MallSteps.addSensors;
import static jp.co.prinera.fooop.connect.map.MallSteps.positioningStarted;
import static jp.co.prinera.fooop.connect.map.MallSteps.scan;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.amap.api.location.LocationManagerProxy;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.prinera.fooop.connect.base.ble.BLEIntentService;
import jp.co.prinera.fooop.connect.log.LogManager;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;

import org.junit.Test;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The site's geofences, registered while loading, fed locations through the AMap stand-in.
 */
public class RegisterGeofenceProcessTest extends AppTestCase {

	@Test
	public void enteringTheSiteStartsBeaconWorkAndLeavingStopsIt() throws Exception {
		NewsFeedActivity home = launchToHomeAsMember();
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedService() != null) {
			// drops what login started (the push bind)
		}
		// the user switched Bluetooth on when the home asked
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		LocationManagerProxy amap = LocationManagerProxy.getInstance(home);

		amap.feedLocation(35.6900, 139.7000);
		idle();
		assertNull(shadowOf(app).getNextStartedService());

		// the mall: inside all five fences, the service is started once
		amap.feedLocation(35.6246, 139.7392);
		idle();
		Intent ble = shadowOf(app).getNextStartedService();
		assertEquals(BLEIntentService.class.getName(), ble.getComponent().getClassName());
		assertArrayEquals(new String[] {"geofence1", "geofence2", "geofence3", "geofence4", "geofence5"},
				ble.getStringArrayExtra(BLEIntentService.KEY_GEO_FENCE_IDS));
		assertNull(shadowOf(app).getNextStartedService());
		// as the system starts it: onHandleIntent runs on the service's worker thread
		Robolectric.buildService(BLEIntentService.class, ble).create().startCommand(0, 1);
		waitFor("beacon work", () -> BLEIntentService.isTransitionEnter());

		// leaving: beacon work stops and the visit is registered
		amap.feedLocation(35.6900, 139.7000);
		idle();
		assertFalse(BLEIntentService.isTransitionEnter());
		assertEquals(BLEIntentService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		waitFor("the visit", () -> StandInServer.visits().size() == 1);
		assertTrue(StandInServer.visits().get(0), StandInServer.visits().get(0).startsWith("1000010001 null "));
	}

	@Test
	public void insideTheSiteThePositionsGoToTheMapLogWhichIsSentOnLeaving() throws Exception {
		// Wi-Fi scans of the middle of 1F (pixel 500, 400) give a position, which goes to today's map log
		LocationManagerProxy amap = enterTheSiteAsMember();
		final File mapLog = new File(LogManager.getLogDir(), LogManager.getMapLogFileName());
		waitFor("the map log", () -> {
			scan(1, 40, 50);
			return mapLog.exists() && mapLog.length() > 0;
		});
		String line = Files.readAllLines(mapLog.toPath()).get(0);
		String[] at = line.split(",");
		assertTrue(line, line.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d,101,\\d+,\\d+")
				&& Math.hypot(Integer.parseInt(at[2]) - 500, Integer.parseInt(at[3]) - 400) < 60);
		// the log worker is through with that line (not still deciding on its upload) before the user walks out
		waitForLogWorker();

		// leaving: the positioning stops, the place of leaving is logged, and the log is sent at once
		amap.feedLocation(35.6900, 139.7000);
		idle();
		assertFalse(positioningStarted());
		waitFor("the upload", () -> !StandInServer.uploads().isEmpty() && !mapLog.exists());
		assertEquals(Arrays.asList("visitDataLogFile " + mapLog.getName() + " " + 2 * (line.length() + 1)), StandInServer.uploads());
	}

	@Test
	public void leavingBeforeAnyPositionLogsNothing() throws Exception {
		LocationManagerProxy amap = enterTheSiteAsMember();

		// passing by: out again before any Wi-Fi scan gave a position
		amap.feedLocation(35.6900, 139.7000);
		idle();
		assertFalse(positioningStarted());
		assertFalse(new File(LogManager.getLogDir(), LogManager.getMapLogFileName()).exists());
		assertTrue(StandInServer.uploads().isEmpty());
	}

	/** Home as a member, then the mall: the indoor positioning starts once its map has loaded. */
	private static LocationManagerProxy enterTheSiteAsMember() {
		addSensors();
		LocationManagerProxy amap = LocationManagerProxy.getInstance(launchToHomeAsMember());
		amap.feedLocation(35.6246, 139.7392);
		idle();
		waitFor("positioning", () -> positioningStarted());
		return amap;
	}
}
