package jp.co.prinera.fooop.connect.settings;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.settings.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalsavel.pochi.FocoAppPrefs;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.settings.activity.MyPageActivity;
import jp.co.prinera.fooop.connect.settings.activity.SettingActivity;
import jp.co.prinera.fooop.connect.sns.util.WeiboAccessTokenKeeper;

import org.junit.Test;

import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Settings (my page → settings): the push-notification policy saved on the server, and linking
 * and unlinking Weibo through its SDK.
 */
public class SettingTest extends AppTestCase {

	@Test
	public void pushPolicyIsSavedAndWeiboIsLinkedAndUnlinked() {
		MyPageActivity myPage = openMyPage(launchToHomeAsMember());
		tapRow(myPage, myPage.getString(R.string.common_setting));
		final SettingActivity settings = follow(myPage, SettingActivity.class);
		final String all = StaticTables.NotificationType.RECEIVE_ALL.toDisplayString();
		final String none = StaticTables.NotificationType.NO_RECEIVE.toDisplayString();
		waitFor("the member's settings", () -> rowTexts(settings).contains(all));
		assertTrue(rowTexts(settings).contains(settings.getString(R.string.common_not_authenticated)));

		// push notifications: the policy chosen in the dialog goes to the server
		tapRow(settings, settings.getString(R.string.setting_push_notification));
		tapDialogButton(none);
		waitFor("the new policy shown", () -> rowTexts(settings).contains(none));
		String member = iplass("member/searchMember", FocoAppPrefs.getSessionKey());
		assertTrue(member, member.contains("\"pushNotificationConf\":\"3\""));

		// Weibo: signing in through the SDK links, the row's dialog unlinks
		String weibo = settings.getString(R.string.setting_sina_weibo_oauth);
		tapRow(settings, weibo);
		waitFor("linked", () -> rowTexts(settings).contains(settings.getString(R.string.common_authenticated)));
		assertEquals(settings.getString(R.string.setting_sina_weibo_oauth_succeed), ShadowToast.getTextOfLatestToast());
		assertTrue(WeiboAccessTokenKeeper.readAccessToken(settings).isSessionValid());

		tapRow(settings, weibo);
		assertEquals(settings.getString(R.string.setting_sina_weibo_logout_confirm),
				texts(showingDialog().findViewById(R.id.description)));
		tapDialogButton(settings.getString(R.string.setting_oauth_unlink));
		assertEquals(settings.getString(R.string.setting_sina_weibo_logout_succeed), ShadowToast.getTextOfLatestToast());
		waitFor("unlinked", () -> rowTexts(settings).contains(settings.getString(R.string.common_not_authenticated)));
		assertFalse(WeiboAccessTokenKeeper.readAccessToken(settings).isSessionValid());
		member = iplass("member/searchMember", FocoAppPrefs.getSessionKey());
		assertTrue(member, member.contains("\"twitterFlg\":false") && member.contains("\"pushNotificationConf\":\"3\""));
	}

	@Test
	public void aPolicyTheServerDidNotSaveIsSavedWhenChosenAgain() {
		MyPageActivity myPage = openMyPage(launchToHomeAsMember());
		tapRow(myPage, myPage.getString(R.string.common_setting));
		final SettingActivity settings = follow(myPage, SettingActivity.class);
		final String push = settings.getString(R.string.setting_push_notification);
		final String none = StaticTables.NotificationType.NO_RECEIVE.toDisplayString();
		waitFor("the member's settings", () -> rowTexts(settings).contains(StaticTables.NotificationType.RECEIVE_ALL.toDisplayString()));

		// the server is down: the policy is not saved
		StandInServer.setMaintenance(true);
		tapRow(settings, push);
		tapDialogButton(none);
		waitFor("the error", () -> texts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.webapi_common_maintenance)));
		StandInServer.setMaintenance(false);

		// chosen again, it is saved
		tapRow(settings, push);
		tapDialogButton(none);
		waitFor("the new policy shown", () -> rowTexts(settings).contains(none));
		String member = iplass("member/searchMember", FocoAppPrefs.getSessionKey());
		assertTrue(member, member.contains("\"pushNotificationConf\":\"3\""));
	}
}
