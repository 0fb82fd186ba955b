package com.zalsavel.pochi.floornavi;

import com.zalsavel.pochi.PochiTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.follow;
import static jp.co.prinera.fooop.connect.AppTestSupport.pressOk;
import static jp.co.prinera.fooop.connect.AppTestSupport.start;
import static jp.co.prinera.fooop.connect.AppTestSupport.tap;
import static jp.co.prinera.fooop.connect.AppTestSupport.texts;
import static jp.co.prinera.fooop.connect.AppTestSupport.type;
import static jp.co.prinera.fooop.connect.AppTestSupport.waitFor;
import static jp.co.prinera.fooop.connect.AppTestSupport.waitForMessage;
import static jp.co.prinera.fooop.connect.map.MallSteps.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanor.slutilities.type.SLCoordinate3D;
import com.zalsavel.http.HttpDownloader;
import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppDir;
import com.zalsavel.pochi.AppPrefs;
import com.zalsavel.pochi.PochiTestSupport;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.loading.FloorNaviLoadingActivity;
import com.zalsavel.pochi.maputil.MapListLayout;
import com.zalsavel.pochi.maputil.MapListView;
import com.zalsavel.pochi.menu.MenuActivity;
import com.zalsavel.pochi.models.AnnotationFetcher;
import com.zalsavel.pochi.models.Notification;
import com.zalsavel.pochi.models.Site;
import com.zalsavel.pochi.webbrowser.WebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.prinera.fooop.connect.AppTestSupport;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Floor navigation: the loading screen fetches the site's floor-navigation data from the CMS, then
 * the indoor map with its search, categories, floors, routes, list and spot pages.
 */
@Config(qualifiers = "ja-rJP")
public class FloorNaviTest extends PochiTestCase {

	/** The loading screen as a detail page's "floor navi" opens it for site 1. */
	static FloorNaviLoadingActivity load() {
		Intent intent = FloorNaviLoadingActivity.createIntent(RuntimeEnvironment.getApplication(), "floornavi/1.zip", "1", null, null, false);
		return start(FloorNaviLoadingActivity.class, intent);
	}

	@Test
	public void loadingFetchesTheSitesDataThenShowsTheIndoorMap() throws IOException {
		File naviDir = new File(AppDir.getFilesDir(), "floornavi");
		naviDir.mkdirs();
		File old = new File(naviDir, "old.sqlite3");
		new FileOutputStream(old).close();

		FloorNaviActivity floor = follow(load(), FloorNaviActivity.class);
		assertFalse(old.exists());
		assertTrue(new File(naviDir, "floornavi.sqlite3").exists());
		// the tiles of each floor, with the zoomed-out level built from them
		assertTrue(new File(naviDir, "maps/101/0/0_0.png").exists());
		assertTrue(new File(naviDir, "maps/101/1/0_0.png").exists());
		assertNotNull(Site.newInstance().findBySiteId("1"));
		assertEquals("全体　全体", PochiTestSupport.text(floor, R.id.floorname_floorname));

		// the next time nothing is loaded again: the map opens at once
		FloorNaviLoadingActivity again = load();
		assertNotNull(shadowOf(again).peekNextStartedActivity());
		assertEquals(FloorNaviActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	private static MapListView list(FloorNaviActivity floor) {
		return ((MapListLayout) floor.findViewById(R.id.map_list_layout)).getListView();
	}

	/** Waits until the list shows text and, when given, no longer shows gone. */
	private static void waitForList(final FloorNaviActivity floor, final String text, final String gone) {
		waitFor(text + " in the list", () -> {
			PochiTestSupport.layout(list(floor));
			String rows = texts(list(floor));
			return rows.contains(text) && (gone == null || !rows.contains(gone));
		});
	}

	/** Taps the floor map's menu button and opens the menu it starts. */
	private static MenuActivity menu(FloorNaviActivity floor) {
		tap(floor.findViewById(R.id.map_menu_button));
		return PochiTestSupport.openedMenu(floor);
	}

	@Test
	public void theMenuChangesTheFloorSearchesByCategoryAndKeywordAndOpensANotification() {
		FloorNaviActivity floor = follow(load(), FloorNaviActivity.class);
		tap(floor.findViewById(R.id.tab_list_button));

		// floor
		MenuActivity menu = menu(floor);
		PochiTestSupport.tapRow(PochiTestSupport.mainList(menu), "フロア");
		PochiTestSupport.tapRow(PochiTestSupport.listWith(menu.findViewById(R.id.menu_view), "2F"), "2F");
		PochiTestSupport.closeMenu(floor, menu);
		waitForList(floor, "ファッションK", "ブックス青葉");
		assertTrue(texts(list(floor)), texts(list(floor)).contains("スポーツワン"));

		// keyword: the search window
		MenuActivity menu2 = menu(floor);
		PochiTestSupport.tapRow(PochiTestSupport.mainList(menu2), "キーワード");
		PochiTestSupport.closeMenu(floor, menu2);
		View search = floor.findViewById(R.id.search_slide_layout);
		TextView word = (TextView) search.findViewById(R.id.word_textbox_edit);
		assertTrue(word.isShown());
		type(word, "スポーツ");
		tap(search.findViewById(R.id.ok_button));
		waitForList(floor, "スポーツワン", "ファッションK");

		// purpose: the site's spot categories
		MenuActivity menu3 = menu(floor);
		PochiTestSupport.tapRow(PochiTestSupport.mainList(menu3), "目的から探す");
		PochiTestSupport.tapRow(PochiTestSupport.listWith(menu3.findViewById(R.id.menu_view), "レディース"), "レディース");
		PochiTestSupport.closeMenu(floor, menu3);
		waitForList(floor, "ファッションK", "スポーツワン");
		assertEquals("レディース", PochiTestSupport.text(floor, R.id.search_condition_area));

		// information: the site's notifications, fetched with the map; one opens its page
		View balloon = floor.findViewById(R.id.notification_balloon);
		waitFor("the notifications", () -> balloon.isShown() && "2".equals(((TextView) balloon).getText().toString()));
		MenuActivity menu4 = menu(floor);
		PochiTestSupport.tapRow(PochiTestSupport.mainList(menu4), "お知らせ");
		PochiTestSupport.tapRow(PochiTestSupport.listWith(menu4.findViewById(R.id.menu_view), "夏のセール開催中"), "カフェ・ミントの新作ラテ");
		Intent page = shadowOf(menu4).getNextStartedActivity();
		assertEquals(AppDefs.kActivityMap.get("web").getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra(WebActivity.IK_URL).startsWith(AppDefs.kCMSUrl + "detail/notice-N1.html"));
	}

	/** The indoor positioning reports the user at a pixel of a floor's map. */
	private static void userAt(int x, int y, int floor) {
		SLCoordinate3D at = BuildingMap.getBuildingMap().getBuildingInfo().pixelPoint2LongLat(new CGPoint(x, y), floor);
		PochiTestSupport.indoorAt(at.latitude, at.longitude, floor);
	}

	/** The shown button of the spot overview's current page. */
	private static View overviewButton(FloorNaviActivity floor, int id) {
		View overview = floor.findViewById(R.id.overview_view);
		for (View v : PochiTestSupport.shown(overview, id)) {
			return v;
		}
		throw new AssertionError("no button " + id + " in the overview: " + texts(overview));
	}

	@Test
	public void aRouteLeadsFromTheUserToTheSpotOfADetailPage() {
		// a detail page's "floor navi" of a shop opens the map on that shop
		Intent intent = FloorNaviLoadingActivity.createIntent(RuntimeEnvironment.getApplication(), "floornavi/1.zip", "1", "201", null, false);
		FloorNaviActivity floor = follow(start(FloorNaviLoadingActivity.class, intent), FloorNaviActivity.class);
		View overview = floor.findViewById(R.id.overview_view);
		waitFor("the shop's overview", () -> {
			PochiTestSupport.frames(floor, 100);
			return overview.getScrollY() == 0 && texts(overview).contains("カフェ・ミント");
		});

		// the shop's page
		tap(overviewButton(floor, R.id.detail_button));
		Intent detail = shadowOf(floor).getNextStartedActivity();
		assertEquals(AppDefs.kActivityMap.get("web").getName(), detail.getComponent().getClassName());
		String url = detail.getStringExtra(WebActivity.IK_URL);
		assertTrue(url, url.startsWith(AppDefs.kCMSUrl + "detail/spot-201.html") && url.contains("enable_globalmap=false"));

		// the user is in the middle of the first floor, 34 m from the shop
		userAt(500, 400, 1);
		tap(floor.findViewById(R.id.tab_list_button));
		waitForList(floor, "カフェ・ミント", null);
		MapListView list = list(floor);
		waitFor("the shop's distance", () -> {
			PochiTestSupport.layout(list);
			return texts(list.getChildAt(PochiTestSupport.rowWith(list, "カフェ・ミント") - list.getFirstVisiblePosition())).contains("約30m");
		});
		tap(floor.findViewById(R.id.tab_map_button));

		// a route to the shop
		waitFor("the route button", () -> overviewButton(floor, R.id.route_button).isEnabled());
		tap(overviewButton(floor, R.id.route_button));
		waitFor("a route", () -> floor.findViewById(R.id.control_button_stop_navi).isEnabled());
		assertTrue(floor.findViewById(R.id.control_button_goal).isEnabled());

		// at the shop the navigation ends with a message
		userAt(225, 200, 1);
		String goal = waitForMessage();
		assertTrue(goal, goal.contains("カフェ・ミント"));
		pressOk();
		waitFor("the route to end", () -> !floor.findViewById(R.id.control_button_stop_navi).isEnabled());
	}

	@Test
	public void theOverviewOfAShopNotInTheFavouritesOffersToAddIt() {
		Intent intent = FloorNaviLoadingActivity.createIntent(RuntimeEnvironment.getApplication(), "floornavi/1.zip", "1", "201", null, false);
		FloorNaviActivity floor = follow(start(FloorNaviLoadingActivity.class, intent), FloorNaviActivity.class);
		View overview = floor.findViewById(R.id.overview_view);
		waitFor("the shop's overview", () -> {
			PochiTestSupport.frames(floor, 100);
			return overview.getScrollY() == 0 && texts(overview).contains("カフェ・ミント");
		});
		assertFalse(PochiTestSupport.shown(overview, R.id.favorite_plus_button).isEmpty());
		assertTrue(PochiTestSupport.shown(overview, R.id.favorite_minus_button).isEmpty());
	}

	@Test
	public void nearAShopItsNotificationPopsUpAndTheBalloonListsThemAll() {
		// the user has chosen to be told of shops within 50 m
		AppPrefs.put("popup_notification_distance", "50");
		FloorNaviActivity floor = follow(load(), FloorNaviActivity.class);
		View balloon = floor.findViewById(R.id.notification_balloon);
		waitFor("the unread notifications", () -> balloon.isShown() && "2".equals(((TextView) balloon).getText().toString()));

		// 34 m from the cafe, whose notification is location-based
		userAt(500, 400, 1);
		assertEquals(floor.getString(R.string.notification_location), waitForMessage());
		pressOk();
		Intent page = shadowOf(floor).getNextStartedActivity();
		assertEquals(AppDefs.kActivityMap.get("web").getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra(WebActivity.IK_URL).startsWith(AppDefs.kCMSUrl + "detail/notice-N1.html"));

		// the balloon opens the list of all notifications; one runs its action
		tap(balloon);
		ListView notifications = PochiTestSupport.listWith(floor.findViewById(R.id.notification_view_layout), "夏のセール開催中");
		assertTrue(texts(notifications), texts(notifications).contains("カフェ・ミントの新作ラテ"));
		PochiTestSupport.tapRow(notifications, "夏のセール開催中");
		assertEquals("館内の各ショップでセール中です。", waitForMessage());
		pressOk();
		// the back key closes the list
		floor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PochiTestSupport.frames(floor, 400);
		assertFalse(floor.findViewById(R.id.readAlreadyBtn) != null && floor.findViewById(R.id.readAlreadyBtn).isShown());
		assertFalse(floor.isFinishing());
		// both have been read
		waitFor("the balloon to go", () -> {
			PochiTestSupport.frames(floor, 100);
			return !balloon.isShown();
		});
	}

	@Test
	public void aMapMarkedLoadedFromALongerUrlIsLoadedAgain() throws IOException {
		// the map on the device came from another file whose URL begins with this one's
		File naviDir = new File(AppDir.getFilesDir(), "floornavi");
		naviDir.mkdirs();
		FileOutputStream marker = new FileOutputStream(new File(naviDir, "loaded"));
		marker.write((AppDefs.kCMSUrl + "floornavi/1.zip?v=2").getBytes("UTF-8"));
		marker.close();

		follow(load(), FloorNaviActivity.class);
		assertTrue(new File(naviDir, "floornavi.sqlite3").exists());
	}

	@Test
	public void theZoomedOutLevelsCoverEveryRowOfANarrowFloor() throws IOException {
		// a floor's tiles two wide and three high
		File tiles = new File(AppDir.getFilesDir(), "narrow");
		tiles.mkdirs();
		android.graphics.Bitmap tile = android.graphics.Bitmap.createBitmap(256, 256, android.graphics.Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 2; x++) {
			for (int y = 0; y < 3; y++) {
				FileOutputStream out = new FileOutputStream(new File(tiles, x + "_" + y + ".png"));
				tile.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
		}

		File maps = new File(AppDir.getFilesDir(), "narrow_maps");
		new com.zalsavel.pochi.floornavi.loading.MapImagesBuilder().build(tiles, maps);
		assertTrue(new File(maps, "1/0_1.png").exists());
		assertTrue(new File(maps, "2/0_0.png").exists());
	}

	@Test
	public void theUserMarkerStandsAgainAfterTheRouteEnds() {
		Intent intent = FloorNaviLoadingActivity.createIntent(RuntimeEnvironment.getApplication(), "floornavi/1.zip", "1", "201", null, false);
		FloorNaviActivity floor = follow(start(FloorNaviLoadingActivity.class, intent), FloorNaviActivity.class);
		userAt(500, 400, 1);
		waitFor("the route button", () -> overviewButton(floor, R.id.route_button).isEnabled());
		tap(overviewButton(floor, R.id.route_button));
		waitFor("a route", () -> floor.findViewById(R.id.control_button_stop_navi).isEnabled());
		// on the way the marker runs
		userAt(480, 385, 1);
		PochiTestSupport.frames(floor, 300);

		userAt(225, 200, 1);
		waitForMessage();
		pressOk();
		waitFor("the route to end", () -> !floor.findViewById(R.id.control_button_stop_navi).isEnabled());
		// the next fix shows the standing marker in place of the running one on the map
		PochiTestSupport.frames(floor, 50);
		userAt(230, 205, 1);
		PochiTestSupport.frames(floor, 500);
		assertFalse(floor.isFinishing());
	}

	@Test
	public void anAnnotationFetcherResetAndUsedAgainFetchesWithoutCrashing() {
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			AnnotationFetcher fetcher = new AnnotationFetcher((favorites, notifications, error) -> {});
			fetcher.reset();
			fetcher.addQuery("site_ids", "1");
			fetcher.fetch(null);
			((HttpDownloader) field(fetcher, "downloader")).join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("[]", crashes.toString());
		assertNotNull(new Notification().findByNotificationId("N1"));
	}
}
