package jp.co.prinera.fooop.connect.base.ble;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.amap.api.location.LocationManagerProxy;
import com.zalsavel.pochi.FocoAppPrefs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import jp.abidarma.android.ble.beacon.Beacon;
import jp.abidarma.android.ble.beacon.BeaconLocationManager;
import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.baiduPush.BaiduPushIntentService;
import jp.co.prinera.fooop.connect.information.activity.InformationDetailActivity;
import jp.co.prinera.fooop.connect.init.activity.RegisterMemberActivity;
import jp.co.prinera.fooop.connect.stamp.activity.StampDetailActivity;
import jp.co.prinera.fooop.connect.stamp.view.StampListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Beacon work inside the site, fed beacons through the beacon SDK stand-in: B002 (visit beacon
 * at a shop's entrance) and B001 (touch beacon at its counter), both of one UUID.
 */
public class BLEIntentServiceTest extends AppTestCase {

	private static final UUID MALL = UUID.fromString("00000000-0000-0000-0000-000000000001");
	private static final Beacon ENTRANCE = new Beacon(MALL, 1, 2, -75, Beacon.Proximity.Near);

	private Application app;
	private Activity home;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		BeaconLocationManager.feedBeacons(Collections.<Beacon>emptyList());
	}

	@After
	public void leaveTheSite() {
		BeaconLocationManager.feedBeacons(Collections.<Beacon>emptyList());
		LocationManagerProxy.getInstance(app).feedLocation(35.6900, 139.7000);
		idle();
	}

	@Test
	public void enteringAShopShowsItsPushAndLeavingRegistersTheVisit() throws Exception {
		home = launchToHomeAsMember();
		enterShop();

		Notification n = waitForNotification();
		assertEquals("サンプルモールへようこそ。夏のセール開催中です。", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		n.contentIntent.send(app, 0, null, null, null);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(InformationDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("501", opened.getStringExtra("content_id"));

		BeaconLocationManager.feedBeacons(Collections.<Beacon>emptyList());
		idle();
		waitFor("the visit of B002", () -> visited("1000010001 B002 "));
	}

	@Test
	public void aTouchNeedsSampledCloseStrongReportsAndStampsTheCard() {
		home = launchToHomeAsMember();
		enterShop();

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		waitOutLastTouch();
		touch(-70);
		touch(-70);
		touch(-70);
		touch(-50);
		touch(-50);
		assertFalse("RSSI -70 is below the threshold, two reports are below the sampling count", shadowOf(vibrator).isVibrating());
		touch(-50);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(500, shadowOf(vibrator).getMilliseconds());

		Intent[] next = new Intent[1];
		waitFor("the stamp card", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(StampDetailActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(1, next[0].getIntExtra("grantStamp", 0));
		assertEquals("801", ((StampListAdapter.StampListItem) next[0].getSerializableExtra("shopCard")).getId());
		assertTrue(visited("1000010001 B001 "));
	}

	@Test
	public void aNonMembersTouchAsksToRegister() {
		home = launchToHomeAsNonMember();
		enterShop();
		waitOutLastTouch();
		touch(-80);
		touch(-50);
		touch(-50);
		touch(-50);

		Dialog d = showingDialog();
		assertEquals(home.getString(R.string.common_please_register), dialogText(d).split("\n")[0]);
		assertEquals("B001", FocoAppPrefs.getBleBeaconDeviceId());
		d.findViewById(R.id.btnOK).performClick();
		idle();
		assertEquals(RegisterMemberActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMallsBeaconsSeenOnlyInPassingLeaveNoExitForTheNextVisit() {
		home = launchToHomeAsMember();
		enterSite();
		waitForAnswers("the beacons' list", () -> true);
		// in and out of the beacons' reach before the shop's beacon is looked for
		BeaconLocationManager.feedBeacons(Arrays.asList(ENTRANCE));
		BeaconLocationManager.feedBeacons(Collections.<Beacon>emptyList());
		idle();

		// later at the counter: the entrance is passed, and out of reach before its state is asked
		Beacon counter = new Beacon(MALL, 1, 1, -80, Beacon.Proximity.Immediate);
		BeaconLocationManager.feedBeacons(Arrays.asList(ENTRANCE, counter));
		shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		BeaconLocationManager.feedBeacons(Arrays.asList(counter));
		for (int i = 0; i < 10; i++) {
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		}
		BeaconLocationManager.feedBeacons(Collections.<Beacon>emptyList());
		waitForAnswers("the site left", () -> true);
		assertFalse("the shop was never entered", visited("1000010001 B002 "));
	}

	/** Into the site, then to the entrance of the shop of B002. */
	private void enterShop() {
		enterSite();
		BeaconLocationManager.feedBeacons(Arrays.asList(ENTRANCE));
		idle();
	}

	/** Bluetooth on, into the site's geofence: runs the service the geofence started. */
	private void enterSite() {
		// the user switched Bluetooth on when the home asked
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		LocationManagerProxy.getInstance(app).feedLocation(35.6246, 139.7392);
		idle();
		runStartedServices();
		assertTrue(BLEIntentService.isTransitionEnter());
	}

	/** Touches closer than bleTouchInterval to the last one (of this process) are ignored. */
	private static void waitOutLastTouch() {
		try {
			Thread.sleep(FocoAppDefs.bleTouchInterval);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The device at the counter: the touch beacon B001 right at hand with this RSSI. */
	private void touch(int rssi) {
		BeaconLocationManager.feedBeacons(Arrays.asList(ENTRANCE, new Beacon(MALL, 1, 1, rssi, Beacon.Proximity.Immediate)));
		idle();
	}

	private Notification waitForNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("a notification", () -> {
			runStartedServices();
			return !shadowOf(nm).getAllNotifications().isEmpty();
		});
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(1, all.size());
		return all.get(0);
	}

	private static boolean visited(String prefix) {
		for (String v : StandInServer.visits()) {
			if (v.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** Runs the IntentServices the app started, as their worker threads would. */
	private void runStartedServices() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			if (name.equals(BLEIntentService.class.getName())) {
				Robolectric.buildService(BLEIntentService.class, i).create().get().onHandleIntent(i);
			} else {
				assertEquals(BaiduPushIntentService.class.getName(), name);
				Robolectric.buildService(BaiduPushIntentService.class, i).create().get().onHandleIntent(i);
			}
		}
	}
}
