package com.zalsavel.pochi;

import static jp.co.prinera.fooop.connect.AppTestSupport.dialogText;
import static jp.co.prinera.fooop.connect.AppTestSupport.follow;
import static jp.co.prinera.fooop.connect.AppTestSupport.idleFor;
import static jp.co.prinera.fooop.connect.AppTestSupport.nextStarted;
import static jp.co.prinera.fooop.connect.AppTestSupport.showingDialog;
import static jp.co.prinera.fooop.connect.AppTestSupport.start;
import static jp.co.prinera.fooop.connect.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.zalsavel.pochi.globalmap.GlobalMapActivity;
import com.zalsavel.pochi.menu.MenuActivity;

import jp.co.prinera.fooop.connect.AppTestSupport;

import org.junit.Test;

import org.robolectric.annotation.Config;

/**
 * pochi's own app from its launcher: splash, the agreement on first launch, the device's user on
 * the user server, then the global map.
 */
@Config(qualifiers = "ja-rJP")
public class PochiStartTest extends PochiTestCase {

	private PochiActivity launch() {
		return start(PochiActivity.class, PochiTestSupport.launcherIntent());
	}

	@Test
	public void firstLaunchAgreesRegistersTheUserAndOpensTheGlobalMap() {
		PochiActivity pochi = launch();
		PochiTestSupport.agreementButton(pochi, R.id.agree_button).performClick();

		GlobalMapActivity map = follow(pochi, GlobalMapActivity.class);
		String uuid = AppPrefs.get("UUID");
		assertEquals("{\"exists\":\"true\"}", PochiTestSupport.httpGet(AppDefs.kUserMmgUrl + "users/" + uuid));
		// the map opens with its menu (settings: show the menu at start-up)
		assertEquals(MenuActivity.class.getName(), nextStarted(map).getComponent().getClassName());

		// the next launch shows no agreement and keeps the user
		PochiActivity again = launch();
		follow(again, GlobalMapActivity.class);
		assertEquals(uuid, AppPrefs.get("UUID"));
	}

	@Test
	public void decliningTheAgreementEndsIt() {
		PochiActivity pochi = launch();
		PochiTestSupport.agreementButton(pochi, R.id.disagree_button).performClick();
		idleFor(3000);

		assertTrue(pochi.isFinishing());
		assertNull(nextStarted(pochi));
		assertNull(AppPrefs.get("UUID"));
	}

	@Test
	public void aFailedRegistrationOffersRetry() {
		String server = AppDefs.kUserMmgUrl;
		AppDefs.kUserMmgUrl = "http://127.0.0.1:9/usermgr/";
		try {
			PochiActivity pochi = launch();
			PochiTestSupport.agreementButton(pochi, R.id.agree_button).performClick();
			waitFor("retry message", () -> showingDialog() != null);
			Dialog retry = showingDialog();
			assertTrue(dialogText(retry), dialogText(retry).contains(pochi.getString(R.string.message_uuid_failure)));
			assertNull(nextStarted(pochi));

			AppDefs.kUserMmgUrl = server;
			retry.findViewById(R.id.btnOK).performClick();
			follow(pochi, GlobalMapActivity.class);
			assertEquals("{\"exists\":\"true\"}", PochiTestSupport.httpGet(server + "users/" + AppPrefs.get("UUID")));
		} finally {
			AppDefs.kUserMmgUrl = server;
		}
	}
}
