package com.zalsavel.pochi.globalmap;

import com.zalsavel.pochi.PochiTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.controller;
import static jp.co.prinera.fooop.connect.AppTestSupport.idle;
import static jp.co.prinera.fooop.connect.AppTestSupport.leave;
import static jp.co.prinera.fooop.connect.AppTestSupport.start;
import static jp.co.prinera.fooop.connect.AppTestSupport.texts;
import static jp.co.prinera.fooop.connect.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.AppPrefs;
import com.zalsavel.pochi.PochiTestSupport;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.maputil.MapListLayout;
import com.zalsavel.pochi.maputil.MapListView;
import com.zalsavel.pochi.menu.MenuActivity;
import com.zalsavel.pochi.models.PlaceUpdater;
import com.zalsavel.pochi.webbrowser.WebActivity;

import jp.co.prinera.fooop.connect.AppTestSupport;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The global map: the sites and spots around the map centre from the CMS search, with their
 * distance; the search box, the categories box, the list and the last map centre.
 */
@Config(qualifiers = "ja-rJP")
public class GlobalMapTest extends PochiTestCase {

	/** The global map as PochiActivity opens it. */
	private GlobalMapActivity openFromSplash() {
		return start(GlobalMapActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppDefs.kActivityMap.get("global_map")));
	}

	private static MapListView list(GlobalMapActivity map) {
		return ((MapListLayout) map.findViewById(R.id.map_list_layout)).getListView();
	}

	private static void waitForRows(final GlobalMapActivity map, final String text) {
		waitFor(text + " in the list", () -> {
			PochiTestSupport.layout(list(map));
			return texts(list(map)).contains(text);
		});
	}

	@Test
	public void listsTheSitesAroundTheDeviceWithTheirDistanceAndKeepsTheMapCentre() {
		PochiTestSupport.deviceAt(35.6246, 139.7392);
		// the indoor positioning puts the user about 222 m north of the mall
		PochiTestSupport.indoorAt(35.6266, 139.7392, 1);
		GlobalMapActivity map = openFromSplash();
		// the map opens with its menu (settings: show the menu at start-up); the user closes it
		MenuActivity menu = PochiTestSupport.openedMenu(map);
		PochiTestSupport.tapRow(PochiTestSupport.mainList(menu), "閉じる");
		PochiTestSupport.closeMenu(map, menu);
		assertTrue(map.findViewById(R.id.map_menu_button).isEnabled());

		map.findViewById(R.id.tab_list_button).performClick();
		idle();
		assertTrue(((MapListLayout) map.findViewById(R.id.map_list_layout)).isShowing());

		waitForRows(map, "サンプルモール");
		int row = PochiTestSupport.rowWith(list(map), "サンプルモール");
		assertTrue(texts(list(map).getChildAt(row)), texts(list(map).getChildAt(row)).contains(map.getString(R.string.map_distance_format_m, 220)));
		// a plain look around shows sites, not the spots inside them
		assertFalse(texts(list(map)), texts(list(map)).contains("カフェ・ミント"));

		PochiTestSupport.tapRow(list(map), "サンプルモール");
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(AppDefs.kActivityMap.get("web").getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra(WebActivity.IK_URL), detail.getStringExtra(WebActivity.IK_URL).startsWith(AppDefs.kCMSUrl + "detail/site-1.html"));

		leave(map);
		assertEquals("35.6246000,139.7392000,15", AppPrefs.get("last_globalmap_location"));

		// the next opening starts from the saved centre, not from where the device is now, and
		// without the menu (that is for the start-up only)
		PochiTestSupport.deviceAt(35.0, 135.0);
		GlobalMapActivity again = openFromSplash();
		assertNull(shadowOf(again).peekNextStartedActivity());
		again.findViewById(R.id.tab_list_button).performClick();
		waitForRows(again, "サンプルモール");
		leave(again);
		assertEquals("35.6246000,139.7392000,15", AppPrefs.get("last_globalmap_location"));
	}

	@Test
	public void withADecimalCommaTheMapListsTheSitesAndKeepsTheMapCentre() {
		java.util.Locale format = java.util.Locale.getDefault(java.util.Locale.Category.FORMAT);
		// the device formats numbers the German way: 35,6246
		java.util.Locale.setDefault(java.util.Locale.Category.FORMAT, java.util.Locale.GERMANY);
		try {
			PochiTestSupport.deviceAt(35.6246, 139.7392);
			GlobalMapActivity map = openFromSplash();
			MenuActivity menu = PochiTestSupport.openedMenu(map);
			PochiTestSupport.tapRow(PochiTestSupport.mainList(menu), "閉じる");
			PochiTestSupport.closeMenu(map, menu);
			map.findViewById(R.id.tab_list_button).performClick();
			waitForRows(map, "サンプルモール");
			leave(map);
			assertEquals("35.6246000,139.7392000,15", AppPrefs.get("last_globalmap_location"));
		} finally {
			java.util.Locale.setDefault(java.util.Locale.Category.FORMAT, format);
		}
	}

	@Test
	public void theSearchBoxAndTheCategoriesBoxFindSpots() {
		PochiTestSupport.deviceAt(35.6246, 139.7392);
		GlobalMapActivity map = openFromSplash();
		map.findViewById(R.id.tab_list_button).performClick();
		// the menu the map opens with covers it: the map pauses, and resumes as the menu closes
		leave(map);

		// the keyword item of the menu the map opens with: the search box
		MenuActivity menu = PochiTestSupport.openedMenu(map);
		PochiTestSupport.tapRow(PochiTestSupport.mainList(menu), "キーワード");
		PochiTestSupport.closeMenu(map, menu);
		TextView box = (TextView) map.findViewById(R.id.map_textbox_edit);
		assertTrue(box.isShown());
		box.setText("ブックス");
		waitForRows(map, "ブックス青葉");
		assertFalse(texts(list(map)), texts(list(map)).contains("カフェ・ミント"));
		// the screen pauses and resumes (a call, say) while a search runs; the searches typed after it
		// still answer. Three rounds, as the search thread the pause stopped broke the new one in
		// about half.
		for (int round = 0; round < 3; round++) {
			box.setText("カ");
			controller(map).pause();
			controller(map).resume();
			box.setText("ブ");
			box.setText("カフェ");
			waitForRows(map, "カフェ・ミント");
			box.setText("ブックス");
			waitForRows(map, "ブックス青葉");
		}

		// the menu's purpose item: the CMS's categories (fetched as the map opened); fashion shows its shops only
		map.findViewById(R.id.map_menu_button).performClick();
		MenuActivity purpose = PochiTestSupport.openedMenu(map);
		PochiTestSupport.tapRow(PochiTestSupport.mainList(purpose), "目的から探す");
		PochiTestSupport.tapRow(PochiTestSupport.listWith(purpose.findViewById(R.id.menu_view), "ファッション"), "ファッション");
		PochiTestSupport.closeMenu(map, purpose);
		waitForRows(map, "スポーツワン");
		assertTrue(texts(list(map)), texts(list(map)).contains("ファッションK"));
		assertFalse(texts(list(map)), texts(list(map)).contains("ブックス青葉"));
		assertTrue(texts(map.findViewById(R.id.map_category_box_layout)), texts(map.findViewById(R.id.map_category_box_layout)).contains("ファッション"));
		controller(map).pause();
	}

	@Test
	public void theListTappedAgainWhileItSlidesAwayStaysShown() {
		PochiTestSupport.deviceAt(35.6246, 139.7392);
		GlobalMapActivity map = openFromSplash();
		MenuActivity menu = PochiTestSupport.openedMenu(map);
		PochiTestSupport.tapRow(PochiTestSupport.mainList(menu), "閉じる");
		PochiTestSupport.closeMenu(map, menu);
		map.findViewById(R.id.tab_list_button).performClick();
		PochiTestSupport.frames(map, 500);
		// the map tab slides the list away; the list tab, tapped before it is gone, brings it back
		map.findViewById(R.id.tab_map_button).performClick();
		map.findViewById(R.id.tab_list_button).performClick();
		PochiTestSupport.frames(map, 500);
		assertTrue(((MapListLayout) map.findViewById(R.id.map_list_layout)).isShowing());
	}

	/**
	 * A search typed while the query before it sets up its download (the UI thread cancels, the
	 * search worker builds): update() returns, and the query ends as canceled.
	 */
	@Test
	public void aCancelWhileTheQuerySetsUpEndsItAsCanceled() {
		PlaceUpdater query = new PlaceUpdater() {
			@Override
			protected Integer getInitialSize() {
				cancel();
				return super.getInitialSize();
			}
		};
		query.setKeywords("カフェ");
		query.update();
		query.join();
		assertEquals(AppException.Code.Canceled, query.getLastError().getCode());
	}
}
