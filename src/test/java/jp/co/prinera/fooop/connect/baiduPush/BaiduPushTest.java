package jp.co.prinera.fooop.connect.baiduPush;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalsavel.pochi.FocoApp;
import com.zalsavel.pochi.FocoAppPrefs;

import java.nio.charset.StandardCharsets;
import java.util.List;

import jp.co.prinera.fooop.connect.FocoActivity;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.coupon.activity.CouponListActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationDetailActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Baidu push: the stand-in SDK's bind result and messages arrive as broadcasts at
 * BaiduPushReceiver, which hands them to BaiduPushIntentService.
 */
public class BaiduPushTest extends AppTestCase {

	private static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void boundPushKeyIsSentToServer() throws Exception {
		// the login screen starts Baidu push once the member is authenticated
		loginMember();
		Intent bind = runStartedPushService();
		String userId = new JSONObject(new String(bind.getByteArrayExtra("content"), StandardCharsets.UTF_8))
				.getJSONObject("response_params").getString("user_id");
		waitFor("the push key", () -> userId.equals(FocoAppPrefs.getRegistrationId(app)));
		assertEquals(userId, StandInServer.pushKey("1000010001"));
	}

	@Test
	public void messageIsNotifiedAndItsTapOpensTheNamedInformation() {
		loginMember();
		runStartedPushService();
		sendMessage("夏のセール開催中", "C01", "501");
		runStartedPushService();

		Notification n = onlyNotification();
		assertEquals("夏のセール開催中", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = tap(n.contentIntent);
		assertEquals(InformationDetailActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("501", tap.getStringExtra("content_id"));

		// A cold start from the push goes through the start screen, which is handed the content.
		FocoApp.getInstance().setIsFirstStartUp(true);
		InformationDetailActivity detail = Robolectric.buildActivity(InformationDetailActivity.class, tap).create().get();
		Intent start = shadowOf(detail).getNextStartedActivity();
		assertEquals(FocoActivity.class.getName(), start.getComponent().getClassName());
		assertEquals(StaticTables.ContentType.INFORMATION, start.getSerializableExtra("content_type"));
		assertArrayEquals(new String[] {"501"}, start.getStringArrayExtra("content_ids"));
	}

	@Test
	public void nonMemberIsSentToCouponListAndToStartScreenForPoints() {
		loginNonMember();
		sendMessage("クーポンが届きました", "C02", "601");
		runStartedPushService();
		Intent coupon = tap(onlyNotification().contentIntent);
		assertEquals(CouponListActivity.class.getName(), coupon.getComponent().getClassName());

		notificationManager().cancelAll();
		sendMessage("ポイントが付きました", "C06", "");
		runStartedPushService();
		Intent point = tap(onlyNotification().contentIntent);
		assertEquals(FocoActivity.class.getName(), point.getComponent().getClassName());
	}

	@Test
	public void messageWithoutIdsOpensTheInformationList() {
		loginMember();
		runStartedPushService();
		Intent msg = new Intent(ACTION_MESSAGE).setPackage(app.getPackageName());
		msg.putExtra("message_string", "{\"title\":\"\",\"description\":\"お知らせがあります\",\"custom_content\":{\"type\":\"C01\"}}");
		app.sendOrderedBroadcast(msg, null);
		idle();
		runStartedPushService();

		Intent tap = tap(onlyNotification().contentIntent);
		assertEquals(InformationListActivity.class.getName(), tap.getComponent().getClassName());
	}

	/** A push message as the Baidu SDK broadcasts it to the app. */
	private void sendMessage(String text, String type, String id) {
		Intent msg = new Intent(ACTION_MESSAGE).setPackage(app.getPackageName());
		msg.putExtra("message_string", "{\"title\":\"\",\"description\":\"" + text
				+ "\",\"custom_content\":{\"type\":\"" + type + "\",\"ids\":[\"" + id + "\"]}}");
		app.sendOrderedBroadcast(msg, null);
		idle();
	}

	/** Runs the service BaiduPushReceiver started, as the system would. */
	private Intent runStartedPushService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("BaiduPushReceiver started no service", started);
		assertEquals(BaiduPushIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(BaiduPushIntentService.class, started).create().get().onHandleIntent(started);
		return started;
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification onlyNotification() {
		List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
		assertEquals(1, all.size());
		return all.get(0);
	}

	private Intent tap(PendingIntent contentIntent) {
		try {
			contentIntent.send();
		} catch (PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertNotNull(opened);
		assertTrue(opened.getBooleanExtra(BaiduPushIntentService.CALLED_PUSH_FLAG, false));
		return opened;
	}

	/** Logs in on the login screen (which also binds Baidu push) and waits for the session. */
	private void loginMember() {
		typeLogin(launchToLogin(), MEMBER_PHONE, MEMBER_PASSWORD);
		waitFor("the session", () -> FocoAppPrefs.getMemberStatus() != null);
	}

	private void loginNonMember() {
		launchToLogin().findViewById(R.id.temporary).performClick();
		waitFor("the session", () -> FocoAppPrefs.getMemberStatus() != null);
		assertEquals(StaticTables.MemberStatus.NON_MEMBER, FocoAppPrefs.getMemberStatus());
	}
}
