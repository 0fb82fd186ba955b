package com.zalsavel.pochi.menu;

import com.zalsavel.pochi.PochiTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.follow;
import static jp.co.prinera.fooop.connect.AppTestSupport.idleFor;
import static jp.co.prinera.fooop.connect.AppTestSupport.showingDialog;
import static jp.co.prinera.fooop.connect.AppTestSupport.start;
import static jp.co.prinera.fooop.connect.AppTestSupport.tap;
import static jp.co.prinera.fooop.connect.AppTestSupport.texts;
import static jp.co.prinera.fooop.connect.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.PochiTestSupport;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.globalmap.GlobalMapActivity;
import com.zalsavel.pochi.models.FavoriteUpdater;
import com.zalsavel.pochi.models.LayerUpdater;
import com.zalsavel.pochi.webbrowser.WebActivity;

import jp.co.prinera.fooop.connect.AppTestSupport;

import org.junit.Before;
import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The bookmarks (from the menu): the layer tab from the CMS, the favourite tab from the user
 * server; a tap opens the menu of a row, a swipe to the left deletes a favourite.
 */
@Config(qualifiers = "ja-rJP")
public class BookmarkTest extends PochiTestCase {

	private String favourites;

	@Before
	public void setUp() {
		favourites = AppDefs.kUserMmgUrl + "users/" + PochiTestSupport.registerUser() + "/favorites";
		// the user has kept a shop as a favourite (on a detail page, earlier)
		PochiTestSupport.http("POST", favourites + "?spot_ids=202");
	}

	/** The bookmarks as the menu opens them, with the given tab. */
	private static BookmarkActivity open(BookmarkActivity.Type tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDefs.kActivityMap.get("bookmark"));
		intent.putExtra(BookmarkActivity.INITIAL_TYPE, tab.getIntValue());
		intent.putExtra(BookmarkActivity.START_MODE, MenuActivity.StartMode.WIDE_AREA.name());
		return start(BookmarkActivity.class, intent);
	}

	private static ListView list(BookmarkActivity b, int id, String text) {
		ListView list = (ListView) b.findViewById(id);
		waitFor(text + " in the list", () -> {
			PochiTestSupport.layout(list);
			return texts(list).contains(text);
		});
		return list;
	}

	/** Whether a tab's loading view is gone (its fade runs as frames are drawn). */
	private static boolean loaded(BookmarkActivity b, int tab) {
		PochiTestSupport.frames(b, 100);
		return PochiTestSupport.shown(b.findViewById(tab), R.id.ashiatoCircle).isEmpty();
	}

	/** Opens the bookmarks, waits for both tabs to fill in, and goes back. */
	private static void visit() {
		BookmarkActivity b = open(BookmarkActivity.Type.FAVORITE);
		list(b, R.id.favorite_list, "ブックス青葉");
		waitFor("the tabs to load", () -> loaded(b, R.id.layer_layout) && loaded(b, R.id.favorite_layout));
		b.finish();
		AppTestSupport.leave(b);
	}

	@Test
	public void layersOutOfDateWithFavouritesJustFetchedStopLoading() {
		visit();
		// the layers are due again while the favourites are not
		LayerUpdater.clearLastUpdatedAt();
		BookmarkActivity bookmarks = open(BookmarkActivity.Type.LAYER);
		list(bookmarks, R.id.layer_list, "おすすめショップ");
		waitFor("the layer tab to load", () -> loaded(bookmarks, R.id.layer_layout));
	}

	@Test
	public void favouritesOutOfDateWithLayersJustFetchedAreFetched() {
		visit();
		// another shop was kept since, and the favourites are due again while the layers are not
		PochiTestSupport.http("POST", favourites + "?spot_ids=203");
		FavoriteUpdater.clearLastUpdatedAt();
		BookmarkActivity bookmarks = open(BookmarkActivity.Type.FAVORITE);
		list(bookmarks, R.id.favorite_list, "ファッションK");
		waitFor("the favourite tab to load", () -> loaded(bookmarks, R.id.favorite_layout));
	}

	@Test
	public void aFavouriteLayerNoLongerServedIsPassedOver() {
		// the user also kept a layer that the CMS has dropped since
		PochiTestSupport.http("POST", favourites + "?layer_ids=L9");
		BookmarkActivity bookmarks = open(BookmarkActivity.Type.FAVORITE);
		list(bookmarks, R.id.favorite_list, "ブックス青葉");
		waitFor("the favourite tab to load", () -> loaded(bookmarks, R.id.favorite_layout));
	}

	@Test
	public void leftWhileLoadingTheBookmarksAreThereOnReturn() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDefs.kActivityMap.get("bookmark"));
		intent.putExtra(BookmarkActivity.INITIAL_TYPE, BookmarkActivity.Type.FAVORITE.getIntValue());
		// the user switches to another app as soon as the bookmarks open, and comes back
		ActivityController<BookmarkActivity> c = Robolectric.buildActivity(BookmarkActivity.class, intent)
				.create().start().resume().pause().stop();
		c.start().resume().visible();
		list(c.get(), R.id.favorite_list, "ブックス青葉");
		waitFor("the tabs to load", () -> loaded(c.get(), R.id.layer_layout) && loaded(c.get(), R.id.favorite_layout));
	}

	@Test
	public void theLayerTabListsTheLayersAndShowsTheCheckedOnesOnTheMap() {
		// the map around the mall was shown before the menu was opened
		PochiTestSupport.deviceAt(35.6246, 139.7392);
		BookmarkActivity bookmarks = open(BookmarkActivity.Type.LAYER);
		ListView layers = list(bookmarks, R.id.layer_list, "おすすめショップ");
		assertTrue(texts(layers), texts(layers).contains("グルメ"));

		PochiTestSupport.tapRow(layers, "おすすめショップ");
		PochiTestSupport.tapText(showingDialog().getWindow().getDecorView(), bookmarks.getString(R.string.bookmark_action_check));
		tap(bookmarks.findViewById(R.id.map_button));
		assertTrue(bookmarks.isFinishing());

		// the global map shows the layer's shops only
		GlobalMapActivity map = follow(bookmarks, GlobalMapActivity.class);
		assertEquals("おすすめショップ", map.getTitle());
		tap(map.findViewById(R.id.tab_list_button));
		ListView shops = PochiTestSupport.listWith(map.findViewById(R.id.map_list_layout), "レストラン葵");
		assertTrue(texts(shops), texts(shops).contains("カフェ・ミント") && !texts(shops).contains("ブックス青葉"));
	}

	@Test
	public void theMapOfALayerKeepsItsPlaceInTheChainOfScreensWhenTurned() {
		PochiTestSupport.deviceAt(35.6246, 139.7392);
		BookmarkActivity bookmarks = open(BookmarkActivity.Type.LAYER);
		PochiTestSupport.tapRow(list(bookmarks, R.id.layer_list, "おすすめショップ"), "おすすめショップ");
		PochiTestSupport.tapText(showingDialog().getWindow().getDecorView(), bookmarks.getString(R.string.bookmark_action_check));
		tap(bookmarks.findViewById(R.id.map_button));
		GlobalMapActivity map = follow(bookmarks, GlobalMapActivity.class);
		// the favourites are opened again later (from a menu), and the phone is turned on the map
		open(BookmarkActivity.Type.FAVORITE);
		map = AppTestSupport.controller(map).recreate().get();

		// the menu button goes back from the map, one screen above the bookmarks
		tap(map.findViewById(R.id.map_menu_button));
		assertTrue(map.isFinishing());
		assertEquals(1, com.zalsavel.util.ActivityController.hasActivityController(shadowOf(map).getResultIntent()).getMylayer());
	}

	@Test
	public void aFavouriteOpensItsPageAndASwipeDeletesIt() {
		BookmarkActivity bookmarks = open(BookmarkActivity.Type.FAVORITE);
		ListView favs = list(bookmarks, R.id.favorite_list, "ブックス青葉");

		PochiTestSupport.tapRow(favs, "ブックス青葉");
		PochiTestSupport.tapText(showingDialog().getWindow().getDecorView(), bookmarks.getString(R.string.bookmark_action_detail));
		Intent detail = shadowOf(bookmarks).getNextStartedActivity();
		assertEquals(AppDefs.kActivityMap.get("web").getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra(WebActivity.IK_URL), detail.getStringExtra(WebActivity.IK_URL).startsWith(AppDefs.kCMSUrl + "detail/spot-202.html"));
		assertEquals("202", detail.getStringExtra(WebActivity.IK_SPOT_ID));

		PochiTestSupport.swipe(favs.getChildAt(PochiTestSupport.rowWith(favs, "ブックス青葉")), -300);
		waitFor("the favourite to go", () -> {
			idleFor(100);
			return !texts(favs).contains("ブックス青葉");
		});
		assertEquals("[]", PochiTestSupport.httpGet(favourites));
		assertFalse(bookmarks.isFinishing());
	}
}
