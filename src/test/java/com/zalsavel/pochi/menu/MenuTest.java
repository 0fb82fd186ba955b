package com.zalsavel.pochi.menu;

import com.zalsavel.pochi.PochiTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.idle;
import static jp.co.prinera.fooop.connect.AppTestSupport.texts;
import static jp.co.prinera.fooop.connect.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.zalsavel.pochi.PochiTestSupport;
import com.zalsavel.pochi.R;

import jp.co.prinera.fooop.connect.AppTestSupport;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The menu of the global map: each item returns its choice to the map (MenuResultIntent) or opens
 * its screen. The floor map's menu (floor, purpose) is in FloorNaviTest.
 */
@Config(qualifiers = "ja-rJP")
public class MenuTest extends PochiTestCase {

	/** The menu as the global map opens it (its menu button), once its opening animation has run. */
	private static MenuActivity wideMenu() {
		return PochiTestSupport.openMenu(MenuIntent.createForGlobalMap(RuntimeEnvironment.getApplication(), false));
	}

	/** Taps an item and waits for the menu to close; returns its result. */
	private static MenuResultIntent choose(MenuActivity menu, String item) {
		PochiTestSupport.tapRow(PochiTestSupport.mainList(menu), item);
		waitFor("the menu to close", menu::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		return new MenuResultIntent(shadowOf(menu).getResultIntent());
	}

	@Test
	public void keywordAndCloseReturnTheirChoice() {
		MenuActivity menu = wideMenu();
		assertEquals("お知らせ お気に入り レイヤー キーワード 目的から探す 設定 閉じる",
				texts(PochiTestSupport.mainList(menu)).replace('\n', ' '));
		assertEquals(MenuActivity.ActionResult.KEY_WORD, choose(menu, "キーワード").getActionResult());

		assertEquals(MenuActivity.ActionResult.CLOSE, choose(wideMenu(), "閉じる").getActionResult());

		// the back key closes the menu the same way
		MenuActivity back = wideMenu();
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("the menu to close", back::isFinishing);
		assertEquals(MenuActivity.ActionResult.CLOSE, new MenuResultIntent(shadowOf(back).getResultIntent()).getActionResult());
	}

	@Test
	public void favouritesLayersAndSettingsOpenTheirScreens() {
		MenuActivity menu = wideMenu();
		PochiTestSupport.tapRow(PochiTestSupport.mainList(menu), "お気に入り");
		Intent favourites = shadowOf(menu).getNextStartedActivity();
		assertEquals(BookmarkActivity.class.getName(), favourites.getComponent().getClassName());
		assertEquals(BookmarkActivity.Type.FAVORITE.getIntValue(), favourites.getIntExtra(BookmarkActivity.INITIAL_TYPE, -1));
		assertEquals(MenuActivity.StartMode.WIDE_AREA.name(), favourites.getStringExtra(BookmarkActivity.START_MODE));

		PochiTestSupport.tapRow(PochiTestSupport.mainList(menu), "レイヤー");
		Intent layers = shadowOf(menu).getNextStartedActivity();
		assertEquals(BookmarkActivity.Type.LAYER.getIntValue(), layers.getIntExtra(BookmarkActivity.INITIAL_TYPE, -1));

		PochiTestSupport.tapRow(PochiTestSupport.mainList(menu), "設定");
		assertEquals(SettingsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void informationShowsTheNotificationsAndBackHidesThem() {
		MenuActivity menu = wideMenu();
		PochiTestSupport.tapRow(PochiTestSupport.mainList(menu), "お知らせ");
		View notifications = menu.findViewById(R.id.readAlreadyBtn);
		assertTrue(notifications.isShown());
		// nothing has been fetched for the wide area yet
		assertTrue(menu.findViewById(R.id.notification_empty_text).isShown());

		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("the notifications to close", () -> !menu.findViewById(R.id.readAlreadyBtn).isShown());
		idle();
		assertFalse(menu.isFinishing());
	}
}
