package com.zalsavel.pochi.menu;

import com.zalsavel.pochi.PochiTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.follow;
import static jp.co.prinera.fooop.connect.AppTestSupport.leave;
import static jp.co.prinera.fooop.connect.AppTestSupport.nextStarted;
import static jp.co.prinera.fooop.connect.AppTestSupport.pressOk;
import static jp.co.prinera.fooop.connect.AppTestSupport.start;
import static jp.co.prinera.fooop.connect.AppTestSupport.tap;
import static jp.co.prinera.fooop.connect.AppTestSupport.waitFor;
import static jp.co.prinera.fooop.connect.AppTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.AppPrefs;
import com.zalsavel.pochi.InformationActivity;
import com.zalsavel.pochi.PochiActivity;
import com.zalsavel.pochi.PochiTestSupport;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.RoutePriority;
import com.zalsavel.pochi.globalmap.GlobalMapActivity;

import jp.co.prinera.fooop.connect.AppTestSupport;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings screen (from the menu): what it stores, the reset, and the information screen.
 */
@Config(qualifiers = "ja-rJP")
public class SettingsTest extends PochiTestCase {

	private static SettingsActivity open() {
		return start(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppDefs.kActivityMap.get("settings")));
	}

	private static boolean checked(SettingsActivity s, int id) {
		return ((CompoundButton) s.findViewById(id)).isChecked();
	}

	@Test
	public void theChoicesAreStoredAndShownAgain() {
		SettingsActivity settings = open();
		assertTrue(checked(settings, R.id.settings_route_priority_escalator));
		assertTrue(checked(settings, R.id.settings_notification_distance_normal));
		assertTrue(checked(settings, R.id.settings_startup_show_menu));
		assertTrue(checked(settings, R.id.settings_bookmark_list_show_menu));

		tap(settings.findViewById(R.id.settings_route_priority_stairs));
		tap(settings.findViewById(R.id.settings_notification_distance_far));
		tap(settings.findViewById(R.id.settings_startup_show_menu));
		tap(settings.findViewById(R.id.settings_bookmark_list_show_menu));
		assertEquals(String.valueOf(RoutePriority.Stairs.toInt()), AppPrefs.get("favorite_route_type"));
		assertEquals("200", AppPrefs.get("popup_notification_distance"));
		assertEquals("false", AppPrefs.get("startup_show_menu"));
		assertEquals("true", AppPrefs.get(BookmarkActivity.DISABLE_ITEM_TAP_ACTION_KEY));
		leave(settings);

		SettingsActivity again = open();
		assertTrue(checked(again, R.id.settings_route_priority_stairs));
		assertTrue(checked(again, R.id.settings_notification_distance_far));
		assertFalse(checked(again, R.id.settings_startup_show_menu));
		assertFalse(checked(again, R.id.settings_bookmark_list_show_menu));

		// the map opened after the splash no longer opens its menu
		GlobalMapActivity map = start(GlobalMapActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppDefs.kActivityMap.get("global_map")));
		assertNull(nextStarted(map));
	}

	@Test
	public void resetDropsTheUserClearsEverythingAndRestartsTheApp() {
		String user = AppDefs.kUserMmgUrl + "users/" + PochiTestSupport.registerUser();
		SettingsActivity settings = open();
		tap(settings.findViewById(R.id.settings_route_priority_elevator));

		tap(settings.findViewById(R.id.settings_reset_button));
		assertEquals(settings.getString(R.string.message_confirm_reset), waitForMessage());
		pressOk();
		waitFor("the restart", () -> shadowOf(settings).peekNextStartedActivity() != null);
		assertTrue((shadowOf(settings).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertNull(AppPrefs.get("UUID"));
		assertEquals("{\"exists\":\"false\"}", PochiTestSupport.httpGet(user));
		// the screen shows the defaults again
		assertTrue(checked(settings, R.id.settings_route_priority_escalator));
		// pochi's app starts again from its splash, with the agreement of a first launch and a new user
		PochiActivity pochi = follow(settings, PochiActivity.class);
		tap(PochiTestSupport.agreementButton(pochi, R.id.agree_button));
		follow(pochi, GlobalMapActivity.class);
		assertEquals("{\"exists\":\"true\"}", PochiTestSupport.httpGet(AppDefs.kUserMmgUrl + "users/" + AppPrefs.get("UUID")));
	}

	@Test
	public void informationShowsTheVersion() {
		SettingsActivity settings = open();
		tap(settings.findViewById(R.id.settings_launch_information_button));
		InformationActivity info = follow(settings, InformationActivity.class);
		assertEquals("バージョン 1.0.0", PochiTestSupport.text(info, R.id.version_label));
	}
}
