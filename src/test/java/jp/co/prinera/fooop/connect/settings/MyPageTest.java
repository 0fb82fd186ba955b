package jp.co.prinera.fooop.connect.settings;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.settings.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalsavel.pochi.FocoAppPrefs;

import jp.co.prinera.fooop.connect.FocoActivity;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.favorite.activity.FavoriteListActivity;
import jp.co.prinera.fooop.connect.history.activity.HistoryAllActivity;
import jp.co.prinera.fooop.connect.history.activity.HistoryTab;
import jp.co.prinera.fooop.connect.init.activity.LoginActivity;
import jp.co.prinera.fooop.connect.mycode.activity.MyCodeActivity;
import jp.co.prinera.fooop.connect.settings.activity.MemberSettingActivity;
import jp.co.prinera.fooop.connect.settings.activity.MyPageActivity;
import jp.co.prinera.fooop.connect.settings.activity.SettingActivity;

import org.junit.Test;


/**
 * My page (global menu → my page): each row opens its screen; logout ends the session on the
 * server, clears the member's local data and goes back to the start and login.
 */
public class MyPageTest extends AppTestCase {

	@Test
	public void rowsOpenTheirScreensAndLogoutGoesBackToLogin() {
		MyPageActivity myPage = openMyPage(launchToHomeAsMember());

		assertEquals(MemberSettingActivity.class.getName(), opened(myPage, R.string.common_profile).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), opened(myPage, R.string.common_setting).getComponent().getClassName());
		assertEquals(MyCodeActivity.class.getName(), opened(myPage, R.string.common_mycode).getComponent().getClassName());
		assertEquals(FavoriteListActivity.class.getName(), opened(myPage, R.string.common_favorites).getComponent().getClassName());
		assertHistory(HistoryTab.HistoryType.COUPON, opened(myPage, R.string.common_coupon_history));
		assertHistory(HistoryTab.HistoryType.STAMP, opened(myPage, R.string.common_stamp_card_history));
		assertHistory(HistoryTab.HistoryType.POINT, opened(myPage, R.string.common_point_history));
		assertHistory(HistoryTab.HistoryType.QUESTIONNAIRE, opened(myPage, R.string.common_questionnaire_history));
		assertHistory(HistoryTab.HistoryType.LIKE, opened(myPage, R.string.common_like_history));

		String sessionKey = FocoAppPrefs.getSessionKey();
		tapRow(myPage, myPage.getString(R.string.common_logout));
		tapDialogButton(myPage.getString(R.string.common_logout));
		Activity foco = follow(myPage, FocoActivity.class);
		assertTrue(myPage.isFinishing());
		assertNull(FocoAppPrefs.getSessionKey());
		assertNull(FocoAppPrefs.getMemberId());
		assertNull(FocoAppPrefs.getNickname());
		assertTrue("the server still takes the old session", iplass("member/searchMember", sessionKey).contains("EZ-004"));
		idleFor(1500);
		LoginActivity login = follow(foco, LoginActivity.class);
		// the phone number is kept for the next login
		assertEquals(MEMBER_PHONE, ((TextView) login.findViewById(R.id.phonenumber)).getText().toString());
	}

	// ------------------------------------------------------------------------------------------

	/** Taps a row of my page and returns the intent it started. */
	private static Intent opened(Activity a, int label) {
		tapRow(a, a.getString(label));
		Intent next = nextStarted(a);
		assertNotNull(a.getString(label) + " opened nothing", next);
		return next;
	}

	private static void assertHistory(HistoryTab.HistoryType type, Intent intent) {
		assertEquals(HistoryAllActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getSerializableExtra("historyType"));
	}

}
