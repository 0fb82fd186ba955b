package jp.co.prinera.fooop.connect.init.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalsavel.pochi.FocoApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class OsLocationUpdaterTest {

	private final LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

	@Test
	public void appStartRequestsOsLocationAndStopRefreshEndsIt() {
		ShadowLocationManager shadow = shadowOf(lm);
		// FocoApp.onCreate started the refresh: GPS is asked for (the network provider is off).
		assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

		// as the app does when it is closed
		FocoApp.getInstance().stopRefreshOsLocation();
		assertTrue(shadow.getLocationUpdateListeners().isEmpty());

		// coming back to login starts it again; a GPS fix completes it
		FocoApp.getInstance().login();
		assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		shadow.simulateLocation(fix(LocationManager.GPS_PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadow.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void networkFixWaitsForGpsUntilItsTimeout() {
		FocoApp.getInstance().stopRefreshOsLocation();
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		final int[] completed = new int[1];
		OsLocationUpdater updater = new OsLocationUpdater(new OsLocationUpdater.Listener() {
			@Override
			public void onCompleted(OsLocationUpdater u) {
				completed[0]++;
			}
		});
		updater.start();

		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(0, completed[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, completed[0]);
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(updater));
		// the request timeout does not report a second time
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(1, completed[0]);
	}

	private static Location fix(String provider) {
		Location l = new Location(provider);
		l.setLatitude(35.6246);
		l.setLongitude(139.7392);
		l.setTime(System.currentTimeMillis());
		return l;
	}
}
