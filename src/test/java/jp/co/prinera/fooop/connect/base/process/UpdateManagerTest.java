package jp.co.prinera.fooop.connect.base.process;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.TextView;

import com.zalsavel.pochi.FocoAppPrefs;

import java.util.Date;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.baiduPush.BaiduPushIntentService;
import jp.co.prinera.fooop.connect.base.activity.BaseActivity;
import jp.co.prinera.fooop.connect.base.ble.BLEIntentService;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.MoodDao;
import jp.co.prinera.fooop.connect.base.model.Mood;
import jp.co.prinera.fooop.connect.init.activity.LoadingActivity;
import jp.co.prinera.fooop.connect.init.activity.LoginActivity;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The update checks BaseActivity runs when a screen comes back to the front (not on its first
 * resume).
 */
public class UpdateManagerTest extends AppTestCase {

	private Application app;
	private ActivityController<BaseActivity> screen;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void noNfc() {
		ReflectionHelpers.setStaticField(NfcAdapter.class, "sHasNfcFeature", false);
	}

	@Test
	public void newerVersionOffersTheStoreLink() {
		onScreenOfLoggedInMember();
		StandInServer.setLatestVersion("010100");
		Dialog d = backToFrontUntilDialog();
		assertEquals(app.getString(R.string.common_please_update, "1.1.0"), message(d));
		d.findViewById(R.id.btnOK).performClick();
		Intent store = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(StandInServer.BASE + "/cdn/store.html", store.getDataString());
	}

	@Test
	public void missingMapDataRestartsThroughTheLoadingScreen() {
		onScreenOfLoggedInMember();
		Dialog d = backToFrontUntilDialog();
		assertEquals(app.getString(R.string.map_date_needed_to_download), message(d));
		assertEquals(View.GONE, d.findViewById(R.id.btnCancel).getVisibility());
		d.findViewById(R.id.btnOK).performClick();
		Intent next = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void maintenanceIsShownUntilItEnds() {
		onScreenOfLoggedInMember();
		StandInServer.setMaintenance(true);
		Dialog d = backToFrontUntilDialog();
		String maintenance = app.getString(R.string.webapi_common_maintenance);
		assertEquals(maintenance, message(d));

		// OK asks the server again: still in maintenance, the message comes back
		d.findViewById(R.id.btnOK).performClick();
		Dialog again = waitForDialog(d);
		assertEquals(maintenance, message(again));

		StandInServer.setMaintenance(false);
		again.findViewById(R.id.btnOK).performClick();
		sleepIdling(1000);
		assertTrue(ShadowDialog.getLatestDialog() == again && !again.isShowing());
	}

	@Test
	public void sessionCheckRenewsAnAgingKeyAndSendsAnExpiredOneToLogin() {
		onScreenOfLoggedInMember();
		String key = FocoAppPrefs.getSessionKey();
		StandInServer.advanceClock(13 * 3600 * 1000L);
		backToFrontUntilDialog();
		assertNotEquals(key, FocoAppPrefs.getSessionKey());
		assertNotNull(FocoAppPrefs.getSessionKey());

		ShadowDialog.getLatestDialog().dismiss();
		StandInServer.advanceClock(25 * 3600 * 1000L);
		screen.pause().stop().restart().start().resume();
		waitFor("the logout", () -> FocoAppPrefs.getSessionKey() == null);
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void afterLoadingAPassUpdatesContentsMoodsAndTheOneTimeKeyWithNfcPresent() {
		// a device with NFC; sHasNfcFeature is what NfcAdapter.getNfcAdapter sets on such a device
		// (Robolectric's shadow of it does not)
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ReflectionHelpers.setStaticField(NfcAdapter.class, "sHasNfcFeature", true);
		NewsFeedActivity home = launchToHomeAsMember();
		screen = controller(home);
		while (shadowOf(app).getNextStartedService() != null) {
			// drops the push bind of the login
		}
		// the contents were checked while loading; eleven minutes later a coupon was used at a shop
		Date checked = new Date(System.currentTimeMillis() - 11 * 60 * 1000L);
		FocoAppPrefs.setLastCheckedDateContents(checked);
		StandInServer.useCoupon("1000010001", "601");

		screen.pause().stop().restart().start().resume();
		waitFor("the one-time key", () -> FocoAppPrefs.getOneTimeKey() != null);
		assertTrue(FocoAppPrefs.getOneTimeKey().matches("\\d{12}"));
		assertTrue(FocoAppPrefs.getLastCheckedDateContents().after(checked));
		final int[] moods = {-1};
		MoodDao.getMoodList(new AbstractDao.ListListener<Mood>() {
			@Override
			public void onSucceeded(AbstractDao.DaoRequest req, List<Mood> list) {
				moods[0] = list.size();
			}

			@Override
			public void onFailed(AbstractDao.DaoRequest req, DaoException e) {
				throw new AssertionError(e);
			}
		});
		waitFor("the moods", () -> moods[0] >= 0);
		assertEquals(2, moods[0]);
		// the push key is due: Baidu push is bound again
		Intent bind = shadowOf(app).getNextStartedService();
		assertEquals(BaiduPushIntentService.class.getName(), bind.getComponent().getClassName());
		// setupNfc ran again for the new key: enableForegroundNdefPush returned without effect
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
		assertNotNull(nfc);
		assertNull(shadowOf(nfc).getNdefPushMessageCallback());
	}

	@Test
	public void newMapDataIsOfferedAndDecliningKeepsBeaconWork() {
		NewsFeedActivity home = launchToHomeAsMember();
		screen = controller(home);
		while (shadowOf(app).getNextStartedService() != null) {
			// drops the push bind of the login
		}
		StandInServer.touchBaseInfo("shop");
		Dialog d = backToFrontUntilDialog();
		assertEquals(app.getString(R.string.map_date_needed_to_update), message(d));
		d.findViewById(R.id.btnCancel).performClick();
		Intent ble = shadowOf(app).getNextStartedService();
		assertEquals(BLEIntentService.class.getName(), ble.getComponent().getClassName());
		assertTrue(ble.getBooleanExtra(BLEIntentService.KEY_IS_FORCED, false));
		assertFalse(home.isFinishing());
	}

	/** Sends the screen to the back and brings it to the front again, then waits for a dialog. */
	private Dialog backToFrontUntilDialog() {
		Dialog before = ShadowDialog.getLatestDialog();
		screen.pause().stop().restart().start().resume();
		return waitForDialog(before);
	}

	private Dialog waitForDialog(Dialog previous) {
		final Dialog[] d = new Dialog[1];
		waitFor("a dialog", () -> {
			d[0] = ShadowDialog.getLatestDialog();
			return d[0] != null && d[0] != previous && d[0].isShowing();
		});
		return d[0];
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.tvMsg)).getText().toString();
	}

	/** A member logged in on the login screen, on a plain screen past the start. */
	private void onScreenOfLoggedInMember() {
		typeLogin(launchToLogin(), MEMBER_PHONE, MEMBER_PASSWORD);
		waitFor("the session", () -> FocoAppPrefs.getMemberStatus() != null);
		screen = controller(startPastLauncher(BaseActivity.class, null));
	}

	private static void sleepIdling(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
