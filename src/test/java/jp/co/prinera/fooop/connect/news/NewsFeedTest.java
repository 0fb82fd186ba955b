package jp.co.prinera.fooop.connect.news;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.news.FeedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zalsavel.pochi.FocoAppPrefs;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.Coupon;
import jp.co.prinera.fooop.connect.base.model.Information;
import jp.co.prinera.fooop.connect.base.model.MachiTweet;
import jp.co.prinera.fooop.connect.base.model.SnsPost;
import jp.co.prinera.fooop.connect.coupon.activity.CouponDetailActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationDetailActivity;
import jp.co.prinera.fooop.connect.init.activity.LoginActivity;
import jp.co.prinera.fooop.connect.machitweet.activity.MachiTweetDetailActivity;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;
import jp.co.prinera.fooop.connect.news.view.NewsFeedAdapter;
import jp.co.prinera.fooop.connect.sns.activity.SNSDetailActivity;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;

/**
 * The home screen: the mixed feed and its taps, the facility recommends, the "new contents"
 * button, the settings prompts after agreeing and the exit confirmation.
 */
public class NewsFeedTest extends AppTestCase {

	@Test
	public void homeShowsTheMixedFeedAndOpensEachItemsDetail() {
		NewsFeedActivity home = launchToHomeAsMember();
		NewsFeedAdapter feed = waitForFeed(home);
		// informations, coupons, SNS posts and tweets of the server, mixed in one list
		for (String id : new String[] {"501", "502", "503", "504", "601", "602", "603", "1201", "1202", "1203", "1001"}) {
			assertTrue("feed lacks " + id, indexOf(feed, id) >= 0);
		}
		AbsListView columns = (AbsListView) home.findViewById(R.id.column_list);
		AbsListView single = (AbsListView) home.findViewById(R.id.no_column_list);
		assertTrue(columns.isShown());
		assertFalse(single.isShown());
		assertEquals(2, ((android.widget.GridView) columns).getNumColumns());
		assertTrue(texts(columns), texts(columns).contains("ドリンク100円引き"));

		// the facility recommends (five on the server) above the list, before the layout switch scrolls the list (which hides them)
		final ViewGroup tiles = (ViewGroup) home.findViewById(R.id.recommend_view);
		waitFor("the facility recommends", () -> tiles.getChildCount() == 5 && home.findViewById(R.id.recommend_area).getHeight() > 0);
		assertTrue(home.findViewById(R.id.recommend_area).isShown());

		// the layout switch shows the same items in one column and back
		tap(home.findViewById(R.id.change_layout_button));
		assertTrue(single.isShown());
		assertFalse(columns.isShown());
		tap(home.findViewById(R.id.change_layout_button));
		assertTrue(columns.isShown());

		// each kind opens its detail screen
		assertNotNull(opens(home, Information.class, InformationDetailActivity.class).getSerializableExtra(InformationDetailActivity.PARAM_INFORMATION));
		opens(home, Coupon.class, CouponDetailActivity.class);
		assertNotNull(opens(home, SnsPost.class, SNSDetailActivity.class).getSerializableExtra(SNSDetailActivity.PARAM_SNS_POST));
		opens(home, MachiTweet.class, MachiTweetDetailActivity.class);

		// a recommend tile opens its content by id (the second tile is information 501)
		tiles.getChildAt(1).findViewById(1).performClick();
		idle();
		Intent byId = nextStarted(home);
		assertEquals(InformationDetailActivity.class.getName(), byId.getComponent().getClassName());
		assertEquals("501", byId.getStringExtra(InformationDetailActivity.PARAM_CONTENT_ID));
		tiles.getChildAt(0).findViewById(0).performClick();
		idle();
		assertEquals(CouponDetailActivity.class.getName(), nextStarted(home).getComponent().getClassName());

		// back asks first: "no" stays, "yes" closes the app
		home.onBackPressed();
		idle();
		Dialog confirm = showingDialog();
		assertEquals(home.getString(R.string.confirm_finish_application), ((TextView) confirm.findViewById(R.id.tvMsg)).getText().toString());
		tap(confirm.findViewById(R.id.btnCancel));
		assertFalse(home.isFinishing());
		home.onBackPressed();
		idle();
		tap(showingDialog().findViewById(R.id.btnOK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void newerContentOnTheServerShowsTheUpdateButtonWhichReloads() {
		NewsFeedActivity home = launchToHomeAsMember();
		waitForFeed(home);
		final View button = home.findViewById(R.id.update_button_area);
		assertEquals(View.GONE, button.getVisibility());

		// the check compares with the newest tweet the home has seen (fetched after the feed)
		waitFor("the update check's baseline", () -> baseline(home) != null);
		// someone tweets; the check runs again when the home screen comes back to the front
		api("content/machiTweet/postMachiTweet", "orderType", "1", "machiTweet", "いま新作ラテを飲んでいます");
		controller(home).pause();
		idle();
		controller(home).resume();
		waitFor("the update button", () -> button.getVisibility() == View.VISIBLE);
		TextView text = (TextView) home.findViewById(R.id.update_button_text);
		assertEquals(home.getString(R.string.common_new_contents), text.getText().toString());

		tap(button);
		assertEquals(home.getString(R.string.common_updating), text.getText().toString());
		final NewsFeedAdapter feed = feed(home);
		waitFor("the new tweet in the feed", () -> contains(feed, "いま新作ラテを飲んでいます"));
		waitFor("the update button to hide", () -> button.getVisibility() == View.GONE);
	}

	@Test
	public void afterAgreeingTheHomeAsksForLocationBluetoothAndWifiOnce() {
		LoginActivity login = launchToLogin();
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		NewsFeedActivity home = finishLoading(loginMember(login));

		assertEquals(home.getString(R.string.message_enable_GPS), waitForMessage());
		pressOk();
		Intent gps = shadowOf(home).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.getAction());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(home).receiveResult(gps, Activity.RESULT_CANCELED, null);
		idle();

		Intent bt = shadowOf(home).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, bt.getAction());
		shadowOf(home).receiveResult(bt, Activity.RESULT_OK, null);
		idle();

		assertEquals(home.getString(R.string.message_enable_wifi), waitForMessage());
		pressOk();
		Intent wifi = shadowOf(home).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		shadowOf(home).receiveResult(wifi, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse("asked once only", FocoAppPrefs.getKeyContractFlag());
		assertNull(showingDialog());
		waitForFeed(home);
	}

	@Test
	public void cancellingTheLocationPromptSkipsBluetoothAndGoesToWifi() {
		LoginActivity login = launchToLogin();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		NewsFeedActivity home = finishLoading(loginMember(login));

		assertEquals(home.getString(R.string.message_enable_GPS), waitForMessage());
		tap(showingDialog().findViewById(R.id.btnCancel));
		assertEquals("no Bluetooth request without location", home.getString(R.string.message_enable_wifi), waitForMessage());
		assertNull(shadowOf(home).getNextStartedActivity());
		tap(showingDialog().findViewById(R.id.btnCancel));
		assertNull(shadowOf(home).getNextStartedActivity());
		waitForFeed(home);
	}

	/** Leaving the home while its first load runs and coming back: the feed loads. */
	@Test
	public void comingBackDuringTheFirstLoadLoadsTheFeed() {
		NewsFeedActivity home = launchToHomeAsMember();
		leave(home);
		controller(home).start().resume();
		waitForFeed(home);
	}

	/** Taps the first feed item of a kind and checks the screen it starts; returns the intent. */
	private static Intent opens(NewsFeedActivity home, Class<?> kind, Class<? extends Activity> screen) {
		tapRow((AbsListView) home.findViewById(R.id.column_list), indexOf(feed(home), kind));
		Intent next = nextStarted(home);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static Object baseline(NewsFeedActivity home) {
		try {
			java.lang.reflect.Field f = NewsFeedActivity.class.getDeclaredField("mUpdateCheckController");
			f.setAccessible(true);
			Object controller = f.get(home);
			if (controller == null) {
				return null;
			}
			java.lang.reflect.Field d = NewsFeedUpdateCheckController.class.getDeclaredField("mMachiTweetDate");
			d.setAccessible(true);
			return d.get(controller);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean contains(NewsFeedAdapter feed, String tweet) {
		for (int i = 0; i < feed.getCount(); i++) {
			Object o = feed.getItemObject(i);
			if (o instanceof MachiTweet && tweet.equals(((MachiTweet) o).getMachiTweet())) {
				return true;
			}
		}
		return false;
	}
}
