package com.zalsavel.placeengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiManager;

import java.security.AccessControlException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

/**
 * The place engine as a caller constructs it, without a valid API key.
 */
@RunWith(RobolectricTestRunner.class)
public class PeManagerTest {
	private final Application context = RuntimeEnvironment.getApplication();

	/** Robolectric skips System.loadLibrary in the packages it instruments, so the Java side runs. */
	@Test
	@Config(instrumentedPackages = "com.zalsavel.placeengine")
	public void everyLocationJobStaysClosedWithoutAValidKey() throws Exception {
		PeManager manager = new PeManager(context, "not-a-valid-key");
		assertFalse(PeConfig.SDK_DEPLOY_LOCATION_ONLINE || PeConfig.SDK_DEPLOY_LOCATION_OFFLINE || PeConfig.SDK_DEPLOY_FEEDBACK);

		assertNull(manager.getPeLocation());
		try {
			manager.getPeLocationOffline();
			fail();
		} catch (AccessControlException e) {
			assertEquals("access denied", e.getMessage());
		}
		try {
			manager.getPeLocationOnline();
			fail();
		} catch (AccessControlException e) {
			assertEquals("access denied", e.getMessage());
		}
		assertNull(manager.getOsLocation()); // the OS location manager runs only under the feedback contract
		PeLocalDbOperator localDb = new PeLocalDbOperator();
		localDb.setUrl("http://127.0.0.1:18080/cdn/localdb.dat");
		localDb.setPath(context.getFilesDir() + "/pedb.dat");
		try {
			localDb.update();
			fail();
		} catch (AccessControlException e) {
			assertEquals("access denied", e.getMessage());
		}

		// scanning is not behind the key: it returns the access points the scan found
		shadowOf(context.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("mall", "02:00:00:00:01:01", "[ESS]", -60, 2412)));
		PeScanOption option = new PeScanOption();
		option.setMaxScanTime(1);
		PeScanResult scan = manager.scanAccessPoints(option, null, null);
		assertEquals(1, scan.size());
		assertEquals(Integer.valueOf(-60), scan.get(0).getLevel());
	}
}
