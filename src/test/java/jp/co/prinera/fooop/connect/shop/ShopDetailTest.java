package jp.co.prinera.fooop.connect.shop;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.map.MallSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.AppTestSupport;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.coupon.activity.CouponDetailActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationDetailActivity;
import jp.co.prinera.fooop.connect.machitweet.activity.MachiTweetDetailActivity;
import jp.co.prinera.fooop.connect.map.activity.FocoFloorNaviActivity;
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
 * its tweets.
 */
public class ShopDetailTest extends AppTestCase {

	@Test
	public void showsDataServicesAndTweetsOfAShop() {
		NewsFeedActivity home = launchToHomeAsMember();
		openMenu(home, "showShopSearch:");
		ShopSearchActivity search = follow(home, ShopSearchActivity.class);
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

		// another shop's questionnaire opens its top page
		controller(detail).pause().stop();
		controller(search).start().resume();
		idle();
		tapRow(shops, "レストラン葵");
		ShopDetailActivity other = follow(textTab, ShopDetailActivity.class);
		ListView otherList = (ListView) tab(other, "service").findViewById(R.id.listview);
		waitFor("questionnaire", () -> rowOf(otherList, "お料理の感想") >= 0);
		opens(other, otherList, "お料理の感想", QuestionnaireDetailTopActivity.class);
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
