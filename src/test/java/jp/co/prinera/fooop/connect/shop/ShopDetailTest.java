package jp.co.prinera.fooop.connect.shop;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.ContentSteps.goBack;
import static jp.co.prinera.fooop.connect.map.MallSteps.*;
import static jp.co.prinera.fooop.connect.news.FeedTestSupport.indexOf;
import static jp.co.prinera.fooop.connect.news.FeedTestSupport.like;
import static jp.co.prinera.fooop.connect.news.FeedTestSupport.openMenu;
import static jp.co.prinera.fooop.connect.news.FeedTestSupport.tapMenuItem;
import static jp.co.prinera.fooop.connect.news.FeedTestSupport.waitForFeed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.community.activity.CommunityDetailActivity;
import jp.co.prinera.fooop.connect.community.activity.CommunityListActivity;
import jp.co.prinera.fooop.connect.community.event.activity.CommunityEventDetailActivity;
import jp.co.prinera.fooop.connect.community.event.activity.CommunityEventListActivity;
import jp.co.prinera.fooop.connect.coupon.activity.CouponDetailActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationDetailActivity;
import jp.co.prinera.fooop.connect.machitweet.activity.MachiTweetDetailActivity;
import jp.co.prinera.fooop.connect.map.activity.FocoFloorNaviActivity;
import jp.co.prinera.fooop.connect.news.FeedTestSupport;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;
import jp.co.prinera.fooop.connect.questionnaire.activity.QuestionnaireDetailTopActivity;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;
import jp.co.prinera.fooop.connect.shop.activity.ShopSearchActivity;
import jp.co.prinera.fooop.connect.sns.activity.SNSDetailActivity;
import jp.co.prinera.fooop.connect.stamp.activity.StampDetailActivity;

import org.junit.Test;


/**
 * A shop's detail: its data, categories, floor and counts with the phone, web and floor-map links;
 * its services (SNS posts, notices, coupons, stamp cards, questionnaires) opening their details;
 * its tweets. Likes (LikeClient) on the detail screens of a coupon, a tweet, a community and an
 * event, and the like counts of the shop's tabs.
 */
public class ShopDetailTest extends AppTestCase {

	@Test
	public void showsDataServicesAndTweetsOfAShop() {
		ShopSearchActivity search = openAsMember("showShopSearch:", ShopSearchActivity.class);
		Activity textTab = tab(search, "search");
		ListView shops = (ListView) textTab.findViewById(R.id.listview);
		waitFor("shops", () -> shops.getAdapter().getCount() > 6);
		tapRow(shops, "カフェ・ミント");
		ShopDetailActivity detail = follow(textTab, ShopDetailActivity.class);

		// the data tab: name, description with counts and marks, category, floor, hours, web, phone
		Activity info = tab(detail, "shop");
		ListView contents = (ListView) info.findViewById(R.id.shop_contents);
		waitFor("shop data", () -> contents.getAdapter().getCount() >= 6);
		assertEquals("カフェ・ミント", ((TextView) info.findViewById(R.id.name_label)).getText().toString());
		waitFor("counts and marks", () -> {
			View desc = cell(contents, "ハンドドリップ");
			return "1".equals(text(desc, R.id.tweet_count)) && "1".equals(text(desc, R.id.like_count))
					&& shown(desc, R.id.coupon_mark) && shown(desc, R.id.stamp_mark)
					&& shown(desc, R.id.information_mark) && shown(desc, R.id.tl_mark);
		});
		assertTrue(texts(cell(contents, "カテゴリ")).contains("グルメ\n　カフェ"));
		cell(contents, "03-1111-0201").performClick();
		Intent call = nextStarted(info);
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:0311110201", call.getDataString());
		cell(contents, "/cdn/shop/201.html").performClick();
		pressOk();
		assertEquals("http://127.0.0.1:18080/cdn/shop/201.html", nextStarted(info).getDataString());
		cell(contents, "1F").performClick();
		Intent floor = nextStarted(info);
		assertEquals(FocoFloorNaviActivity.class.getName(), floor.getComponent().getClassName());
		assertEquals("201", floor.getStringExtra("floornavi_spot_id"));

		// the services tab: the shop's SNS post, notice, coupon and stamp card, each opening its detail
		Activity services = tab(detail, "service");
		ListView list = (ListView) services.findViewById(R.id.listview);
		waitFor("services", () -> rowOf(list, "ドリンク100円引き") >= 0 && rowOf(list, "持っているカード") >= 0
				&& rowOf(list, "本日のおすすめは季節のタルトです。") >= 0 && rowOf(list, "新作ラテのお知らせ") >= 0);
		opens(detail, list, "本日のおすすめは季節のタルトです。", SNSDetailActivity.class);
		opens(services, list, "新作ラテのお知らせ", InformationDetailActivity.class);
		opens(detail, list, "ドリンク100円引き", CouponDetailActivity.class);
		opens(detail, list, "持っているカード", StampDetailActivity.class);

		// the tweets tab: the shop's tweet opens its detail
		Activity tweets = tab(detail, "machi_tweet");
		ListView tweetList = (ListView) tweets.findViewById(R.id.listview_my);
		waitFor("tweets", () -> tweetList.getAdapter() != null && rowOf(tweetList, "新作ラテがおいしい") >= 0);
		opens(detail, tweetList, "新作ラテがおいしい", MachiTweetDetailActivity.class);

		// another shop (on 3F): its questionnaire opens its top page, its floor link the floor map
		// on 3F with the shop's overview
		controller(detail).pause().stop();
		controller(search).start().resume();
		idle();
		tapRow(shops, "レストラン葵");
		ShopDetailActivity other = follow(textTab, ShopDetailActivity.class);
		Activity otherInfo = tab(other, "shop");
		ListView otherContents = (ListView) otherInfo.findViewById(R.id.shop_contents);
		waitFor("shop data", () -> rowOf(otherContents, "3F") >= 0);
		ListView otherList = (ListView) tab(other, "service").findViewById(R.id.listview);
		waitFor("questionnaire", () -> rowOf(otherList, "お料理の感想") >= 0);
		opens(other, otherList, "お料理の感想", QuestionnaireDetailTopActivity.class);
		tab(other, "shop");
		cell(otherContents, "3F").performClick();
		FocoFloorNaviActivity map = follow(otherInfo, FocoFloorNaviActivity.class);
		waitFor("3F", () -> "3F".equals(floorName(map)));
		assertTrue(waitForOverviewButton(map, "レストラン葵", R.id.spot_detail_button).isShown());
	}

	@Test
	public void likesOfACouponTheShopsTweetAndACommunityCountOnTheServer() {
		// a coupon from the home feed
		NewsFeedActivity home = launchToHomeAsMember();
		FeedTestSupport.tapRow((AbsListView) home.findViewById(R.id.column_list), indexOf(waitForFeed(home), "601"));
		CouponDetailActivity coupon = follow(home, CouponDetailActivity.class);
		Activity couponTab = tab(coupon, "tag_coupon");
		like(couponTab, R.id.like_button, R.id.like_count, 0, "601");

		// its shop: the tweets tab shows the tweet's likes, and the like given in its detail when back
		tap(couponTab.findViewById(R.id.shop_detail_button));
		ShopDetailActivity shop = follow(coupon, ShopDetailActivity.class);
		ListView tweets = (ListView) tab(shop, "machi_tweet").findViewById(R.id.listview_my);
		waitFor("the tweet's likes", () -> tweets.getAdapter() != null && "1".equals(likes(tweets, "新作ラテがおいしい")));
		tweets.performItemClick(null, rowOf(tweets, "新作ラテがおいしい"), 0);
		MachiTweetDetailActivity tweet = follow(shop, MachiTweetDetailActivity.class);
		like(tweet, R.id.like_button, R.id.item_like_count, 1, "1001");
		tap(tweet.findViewById(R.id.back_button));
		deliverResult(shop, tweet, tweet.getIntent());
		assertEquals("2", likes(tweets, "新作ラテがおいしい"));
		ListView services = (ListView) tab(shop, "service").findViewById(R.id.listview);
		waitFor("the SNS post's likes", () -> "0".equals(likes(services, "本日のおすすめは季節のタルトです。")));

		// back home: a community from the global menu, and one of its events
		goBack(shop, coupon);
		goBack(coupon, home);
		openMenu(home);
		tapMenuItem(home, "コミュニティ");
		CommunityListActivity communities = follow(home, CommunityListActivity.class);
		CommunityDetailActivity community = openRow(communities, R.id.community_listview, "ランニング部", CommunityDetailActivity.class);
		like(community, R.id.community_like_button, R.id.community_like_count, 0, "701");
		tap(community.findViewById(R.id.community_show_activity_button));
		CommunityEventListActivity events = follow(community, CommunityEventListActivity.class);
		CommunityEventDetailActivity event = openRow(events, R.id.community_Activity_listview, "朝ラン 5km", CommunityEventDetailActivity.class);
		like(event, R.id.community_event_like, R.id.community_event_like_count, 0, "711");
	}

	@Test
	public void theDataTabLeftBeforeItsAnswersFillsInWhenShownAgain() {
		ShopSearchActivity search = openAsMember("showShopSearch:", ShopSearchActivity.class);
		Activity textTab = tab(search, "search");
		ListView shops = (ListView) textTab.findViewById(R.id.listview);
		waitFor("shops", () -> shops.getAdapter().getCount() > 6);
		tapRow(shops, "カフェ・ミント");
		// the app's requests run one after another: this holds them until the data tab has been left
		final java.util.concurrent.CountDownLatch hold = holdRequests();
		ShopDetailActivity detail = follow(textTab, ShopDetailActivity.class);
		tabHost(detail).setCurrentTabByTag("service");
		hold.countDown();
		Activity info = tab(detail, "shop");
		ListView contents = (ListView) info.findViewById(R.id.shop_contents);
		waitFor("shop data and counts", () -> rowOf(contents, "ハンドドリップ") >= 0
				&& "1".equals(text(cell(contents, "ハンドドリップ"), R.id.tweet_count)));
		assertEquals("カフェ・ミント", ((TextView) info.findViewById(R.id.name_label)).getText().toString());
	}

	@Test
	public void theServicesTabLeftBeforeItsAnswersFillsInWhenShownAgain() {
		ShopDetailActivity detail = openShop("カフェ・ミント");
		// the user opens the services tab and turns back to the data tab before anything has come
		tabHost(detail).setCurrentTabByTag("service");
		tabHost(detail).setCurrentTabByTag("shop");
		ListView list = (ListView) tab(detail, "service").findViewById(R.id.listview);
		waitFor("services", () -> rowOf(list, "ドリンク100円引き") >= 0 && rowOf(list, "新作ラテのお知らせ") >= 0);
	}

	@Test
	public void theTweetsTabLeftBeforeItsAnswerFillsInWhenShownAgain() {
		ShopDetailActivity detail = openShop("カフェ・ミント");
		// the user opens the tweets tab and turns back to the data tab before the tweets have come
		tabHost(detail).setCurrentTabByTag("machi_tweet");
		tabHost(detail).setCurrentTabByTag("shop");
		ListView tweetList = (ListView) tab(detail, "machi_tweet").findViewById(R.id.listview_my);
		waitFor("tweets", () -> tweetList.getAdapter() != null && rowOf(tweetList, "新作ラテがおいしい") >= 0);
	}

	/** From the menu's shop search, a shop's detail (its data tab shown). */
	private static ShopDetailActivity openShop(String name) {
		ShopSearchActivity search = openAsMember("showShopSearch:", ShopSearchActivity.class);
		Activity textTab = tab(search, "search");
		ListView shops = (ListView) textTab.findViewById(R.id.listview);
		waitFor("shops", () -> shops.getAdapter().getCount() > 6);
		tapRow(shops, name);
		return follow(textTab, ShopDetailActivity.class);
	}

	/** Taps the row of a screen's list with the text (once it is there and takes taps) and follows to the screen it opens. */
	private static <T extends Activity> T openRow(Activity screen, int listId, String text, Class<T> next) {
		final ListView list = (ListView) screen.findViewById(listId);
		waitFor(text, () -> list.getAdapter() != null && rowOf(list, text) >= 0
				&& list.performItemClick(null, rowOf(list, text), 0) && shadowOf(screen).peekNextStartedActivity() != null);
		return follow(screen, next);
	}

	/** The like count shown in a list's row (by its text), or null while there is no such row. */
	private static String likes(ListView list, String text) {
		int i = rowOf(list, text);
		return i < 0 ? null : ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_like_count)).getText().toString();
	}

	/** The view of the first row of a list whose texts contain text (built by the list's adapter). */
	static View cell(ListView list, String text) {
		int i = rowOf(list, text);
		assertTrue("no row with " + text, i >= 0);
		return list.getAdapter().getView(i, null, list);
	}

	static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps a row by its text and checks which screen the starter (the tab or its parent) opened. */
	static void opens(Activity starter, ListView list, String text, Class<? extends Activity> expected) {
		int i = rowOf(list, text);
		list.performItemClick(null, i, i);
		idle();
		Intent next = nextStarted(starter);
		assertEquals(text, expected.getName(), next == null ? null : next.getComponent().getClassName());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
