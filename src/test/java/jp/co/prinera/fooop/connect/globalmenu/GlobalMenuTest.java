package jp.co.prinera.fooop.connect.globalmenu;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.news.FeedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.Coupon;
import jp.co.prinera.fooop.connect.community.activity.CommunityListActivity;
import jp.co.prinera.fooop.connect.coupon.activity.CouponListActivity;
import jp.co.prinera.fooop.connect.globalmenu.view.NavDrawer;
import jp.co.prinera.fooop.connect.help.activity.AppDescriptionActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationListActivity;
import jp.co.prinera.fooop.connect.init.activity.RegisterMemberActivity;
import jp.co.prinera.fooop.connect.machitweet.activity.MachiTweetListActivity;
import jp.co.prinera.fooop.connect.map.activity.FocoFloorNaviActivity;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;
import jp.co.prinera.fooop.connect.parkingspace.activity.ParkingSpaceActivity;
import jp.co.prinera.fooop.connect.point.activity.PointInfoActivity;
import jp.co.prinera.fooop.connect.questionnaire.activity.QuestionnaireListActivity;
import jp.co.prinera.fooop.connect.scanning.activity.ReadQrMenuActivity;
import jp.co.prinera.fooop.connect.settings.activity.MyPageActivity;
import jp.co.prinera.fooop.connect.shop.activity.ShopSearchActivity;
import jp.co.prinera.fooop.connect.stamp.activity.StampListActivity;

import org.junit.Test;


/**
 * The global menu: the drawer, its items from raw/menu with icons, titles and the server's
 * badges, the screen each item opens, and the member-only items for non-members.
 */
public class GlobalMenuTest extends AppTestCase {

	/** raw/menu's items in order, with the screen each opens */
	private static final Map<String, Class<? extends Activity>> ITEMS = new LinkedHashMap<String, Class<? extends Activity>>();
	static {
		ITEMS.put("ニュースフィード", NewsFeedActivity.class);
		ITEMS.put("お知らせ", InformationListActivity.class);
		ITEMS.put("つぶやき", MachiTweetListActivity.class);
		ITEMS.put("ショップ検索", ShopSearchActivity.class);
		ITEMS.put("フロアマップ", FocoFloorNaviActivity.class);
		ITEMS.put("クーポン", CouponListActivity.class);
		ITEMS.put("スタンプカード", StampListActivity.class);
		ITEMS.put("ポイント", PointInfoActivity.class);
		ITEMS.put("アンケート", QuestionnaireListActivity.class);
		ITEMS.put("コミュニティ", CommunityListActivity.class);
		ITEMS.put("駐車位置", ParkingSpaceActivity.class);
		ITEMS.put("QRコード読み取り", ReadQrMenuActivity.class);
		ITEMS.put("マイページ", MyPageActivity.class);
		ITEMS.put("このアプリについて", AppDescriptionActivity.class);
	}

	@Test
	public void menuListsItsItemsWithBadgesAndEachOpensItsScreen() {
		NewsFeedActivity home = launchToHomeAsMember();
		NavDrawer drawer = (NavDrawer) home.findViewById(R.id.nav_drawer);
		assertFalse(drawer.isShowingMenu());
		openMenu(home);
		assertEquals("はなこ", ((TextView) home.findViewById(R.id.global_menu_user_name_label)).getText().toString());

		// titles and icons of raw/menu; badges as the server tells (3 unread informations of 4,
		// a new coupon and a new shop, no new stamp card or questionnaire)
		final ListView menu = (ListView) home.findViewById(R.id.firsr_level_menulist);
		waitFor("the badges", () -> "3".equals(badge(menu, "お知らせ")));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
			ImageView icon = (ImageView) row.findViewById(R.id.thumbnail_image);
			assertEquals(titles.get(i), View.VISIBLE, icon.getVisibility());
			assertNotNull(titles.get(i), icon.getDrawable());
		}
		assertEquals(new ArrayList<String>(ITEMS.keySet()), titles);
		waitFor("the NEW badges", () -> "NEW".equals(badge(menu, "クーポン")) && "NEW".equals(badge(menu, "ショップ検索")));
		assertNull(badge(menu, "スタンプカード"));
		assertNull(badge(menu, "アンケート"));
		assertNull(badge(menu, "ポイント"));

		// back closes it, the menu key opens it again
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("the menu to close", () -> !drawer.isShowingMenu());
		assertNull("back closed the menu only", showingDialog());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		waitFor("the menu to open", () -> drawer.isShowingMenu());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		waitFor("the menu to close", () -> !drawer.isShowingMenu());

		// each item starts its screen and closes the menu; the home item on the home screen starts nothing
		for (Map.Entry<String, Class<? extends Activity>> e : ITEMS.entrySet()) {
			openMenu(home);
			tapMenuItem(home, e.getKey());
			Intent next = nextStarted(home);
			if (e.getValue() == NewsFeedActivity.class) {
				assertNull(next);
			} else {
				assertNotNull(e.getKey() + " started nothing", next);
				assertEquals(e.getKey(), e.getValue().getName(), next.getComponent().getClassName());
			}
			waitFor("the menu to close", () -> !drawer.isShowingMenu());
		}

		// from another menu screen the home item goes back home
		openMenu(home);
		tapMenuItem(home, "お知らせ");
		InformationListActivity list = follow(home, InformationListActivity.class);
		openMenu(list);
		tapMenuItem(list, "ニュースフィード");
		assertEquals(NewsFeedActivity.class.getName(), nextStarted(list).getComponent().getClassName());
	}

	@Test
	public void memberOnlyThingsAskANonMemberToRegister() {
		NewsFeedActivity home = launchToHomeAsNonMember();
		NavDrawer drawer = openMenu(home);
		for (String item : Arrays.asList("ポイント", "QRコード読み取り")) {
			tapMenuItem(home, item);
			assertEquals(home.getString(R.string.common_please_register), waitForMessage());
			assertNull(item, nextStarted(home));
			assertTrue("the menu stays open", drawer.isShowingMenu());
			tap(showingDialog().findViewById(R.id.btnCancel));
		}
		// the other items open for non-members too
		tapMenuItem(home, "クーポン");
		assertEquals(CouponListActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		waitFor("the menu to close", () -> !drawer.isShowingMenu());

		// a coupon in the home feed asks too; OK leads to the member registration
		tapRow((AbsListView) home.findViewById(R.id.column_list), indexOf(waitForFeed(home), Coupon.class));
		assertEquals(home.getString(R.string.common_please_register), waitForMessage());
		assertNull(nextStarted(home));
		pressOk();
		assertEquals(RegisterMemberActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	/** The badge a menu row shows: its count, "NEW", or null. */
	private static String badge(ListView menu, String title) {
		for (int i = 0; i < menu.getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
				TextView count = (TextView) row.findViewById(R.id.value);
				if (count.getVisibility() == View.VISIBLE) {
					return count.getText().toString();
				}
				return row.findViewById(R.id.text).getVisibility() == View.VISIBLE ? "NEW" : null;
			}
		}
		throw new AssertionError("no menu item " + title);
	}
}
