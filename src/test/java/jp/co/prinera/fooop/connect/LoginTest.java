package jp.co.prinera.fooop.connect;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalsavel.pochi.FocoAppPrefs;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.init.activity.LoadingActivity;
import jp.co.prinera.fooop.connect.init.activity.LoginActivity;
import jp.co.prinera.fooop.connect.init.activity.RegisterMemberActivity;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;
import jp.co.prinera.fooop.connect.settings.activity.ChangePasswordActivity;
import jp.co.prinera.fooop.connect.settings.activity.ReissueChangePasswordActivity;
import jp.co.prinera.fooop.connect.settings.activity.ReissuePasswordActivity;

import org.junit.Before;
import org.junit.Test;


/**
 * Login, registration and forgotten password, from the login screen the launcher leads to.
 */
public class LoginTest extends AppTestCase {

	private LoginActivity login;

	@Before
	public void setUp() {
		login = launchToLogin();
	}

	@Test
	public void memberLoginLeadsHome() {
		LoadingActivity loading = loginMember(login);
		NewsFeedActivity home = finishLoading(loading);
		assertNotNull(FocoAppPrefs.getSessionKey());
		assertEquals(MEMBER_PHONE, FocoAppPrefs.getPhone());
		assertFalse(home.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		typeLogin(login, MEMBER_PHONE, "wrong123");
		assertEquals(login.getString(R.string.webapi_060_003_failed), waitForMessage());
		assertFalse(login.isFinishing());
		assertNull(FocoAppPrefs.getSessionKey());
	}

	@Test
	public void nonMemberLoginLeadsHome() {
		NewsFeedActivity home = finishLoading(loginNonMember(login));
		assertNotNull(FocoAppPrefs.getSessionKey());
		assertFalse(home.isFinishing());
	}

	@Test
	public void temporaryPasswordLeadsToChangePasswordThenHome() {
		// the service has issued a temporary password for member 1000010001
		call(cb -> AccountClient.confirmUserInfo(MEMBER_PHONE, date(1990, 0, 15), cb));
		call(cb -> AccountClient.reIssueChangePassword(MEMBER_PHONE, "temp4321", cb));

		typeLogin(login, MEMBER_PHONE, "temp4321");
		ChangePasswordActivity change = follow(login, ChangePasswordActivity.class);
		Intent changeIntent = change.getIntent();
		assertEquals(StaticTables.CertificationType.REISSUE_PASSWORD, changeIntent.getSerializableExtra("certification_type"));
		assertFalse("no old password asked for a temporary one", change.findViewById(R.id.old_password).isShown());
		type(change.findViewById(R.id.new_password), "mine5678");
		type(change.findViewById(R.id.new_password_confirm), "mine5678");
		submitAndReturn(login, change, changeIntent, R.id.change, R.string.webapi_060_004_success);
		finishLoading(follow(login, LoadingActivity.class));

		// the new password is the member's password now
		LoginActivity again = start(LoginActivity.class, LoginActivity.createIntent(login));
		typeLogin(again, MEMBER_PHONE, "mine5678");
		follow(again, LoadingActivity.class);
	}

	@Test
	public void registrationWizardMakesAMemberWhoCanLogIn() {
		tap(login.findViewById(R.id.register));
		Intent regIntent = nextStarted(login);
		RegisterMemberActivity reg = start(RegisterMemberActivity.class, regIntent);

		type(reg.findViewById(R.id.nickname), "じろう");
		tap(process(reg, R.id.nickname));

		// profile image: one of the default images from the server
		pickFirstDefaultImage(reg);

		tap(reg.findViewById(R.id.birthdate));
		pickDate(1995, 4, 5);
		assertEquals("1995/05/05", ((TextView) reg.findViewById(R.id.birthdate)).getText().toString());
		tap(process(reg, R.id.birthdate));

		tap(reg.findViewById(R.id.gender_female));
		tap(process(reg, R.id.gender));

		type(reg.findViewById(R.id.phonenumber), "09033330003");
		tap(process(reg, R.id.phonenumber));

		type(reg.findViewById(R.id.password), "newpass1");
		type(reg.findViewById(R.id.confirm), "newpass1");
		tap(process(reg, R.id.password));

		assertEquals("じろう", ((TextView) reg.findViewById(R.id.regist_nickname)).getText().toString());
		assertEquals("09033330003", ((TextView) reg.findViewById(R.id.regist_phonenumber)).getText().toString());
		tap(process(reg, R.id.regist_nickname));
		assertEquals(reg.getString(R.string.webapi_060_002_success), waitForMessage());
		pressOk();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(reg).getResultCode());
		LoginActivity login2 = follow(reg, LoginActivity.class);

		typeLogin(login2, "09033330003", "newpass1");
		follow(login2, LoadingActivity.class);
		assertEquals("09033330003", FocoAppPrefs.getPhone());
	}

	@Test
	public void registrationPagesRefuseBadValuesWithTheirMessages() {
		tap(login.findViewById(R.id.register));
		RegisterMemberActivity reg = start(RegisterMemberActivity.class, nextStarted(login));

		type(reg.findViewById(R.id.nickname), "   ");
		tap(process(reg, R.id.nickname));
		assertRefused(reg, R.string.common_invalid_nickname, 0);

		// valid pages up to the phone number
		type(reg.findViewById(R.id.nickname), "じろう");
		tap(process(reg, R.id.nickname));
		pickFirstDefaultImage(reg);
		tap(reg.findViewById(R.id.birthdate));
		pickDate(1995, 4, 5);
		tap(process(reg, R.id.birthdate));
		tap(reg.findViewById(R.id.gender_male));
		tap(process(reg, R.id.gender));

		type(reg.findViewById(R.id.phonenumber), "0901");
		tap(process(reg, R.id.phonenumber));
		assertRefused(reg, R.string.common_invalid_phone, 4);
		type(reg.findViewById(R.id.phonenumber), "09033330003");
		tap(process(reg, R.id.phonenumber));

		type(reg.findViewById(R.id.password), "abc");
		type(reg.findViewById(R.id.confirm), "abc");
		tap(process(reg, R.id.password));
		assertRefused(reg, R.string.common_invalid_password, 5);
	}

	@Test
	public void aProfilePageBuiltAgainIsBackAtItsTopOnReturn() {
		tap(login.findViewById(R.id.register));
		RegisterMemberActivity reg = start(RegisterMemberActivity.class, nextStarted(login));
		type(reg.findViewById(R.id.nickname), "じろう");
		tap(process(reg, R.id.nickname));
		pickFirstDefaultImage(reg);
		tap(reg.findViewById(R.id.birthdate));
		pickDate(1995, 4, 5);
		tap(process(reg, R.id.birthdate));

		// from the gender page back to the profile page, which the pager has built anew
		reg.onBackPressed();
		reg.onBackPressed();
		idle();
		ScrollView profile = (ScrollView) reg.findViewById(R.id.scroll_view);
		profile.scrollTo(0, 10000);
		assertTrue(profile.getScrollY() > 0);
		tap(process(reg, R.id.profile_grid));
		reg.onBackPressed();
		idle();
		assertEquals(0, profile.getScrollY());
	}

	@Test
	public void forgottenPasswordIsResetAfterPhoneAndBirthdayAreChecked() {
		tapLink((TextView) login.findViewById(R.id.forgot_password));
		Intent reissueIntent = nextStarted(login);
		ReissuePasswordActivity reissue = start(ReissuePasswordActivity.class, reissueIntent);

		type(reissue.findViewById(R.id.phonenumber), MEMBER_PHONE);
		tap(reissue.findViewById(R.id.birthdate));
		pickDate(1990, 0, 16);
		tap(reissue.findViewById(R.id.change));
		assertEquals(reissue.getString(R.string.webapi_060_017_failed), waitForMessage());
		pressOk();
		assertFalse(reissue.isFinishing());

		tap(reissue.findViewById(R.id.birthdate));
		pickDate(1990, 0, 15);
		tap(reissue.findViewById(R.id.change));
		ReissueChangePasswordActivity change = follow(reissue, ReissueChangePasswordActivity.class);
		deliverResult(login, reissue, reissueIntent);

		type(change.findViewById(R.id.password), "fresh999");
		type(change.findViewById(R.id.repassword), "fresh999");
		tap(change.findViewById(R.id.change));
		assertEquals(change.getString(R.string.webapi_060_018_success), waitForMessage());
		pressOk();
		assertTrue(change.isFinishing());
		leave(change);
		controller(login).start().resume();

		typeLogin(login, MEMBER_PHONE, MEMBER_PASSWORD);
		assertEquals(login.getString(R.string.webapi_060_003_failed), waitForMessage());
		pressOk();
		typeLogin(login, MEMBER_PHONE, "fresh999");
		follow(login, LoadingActivity.class);
	}

	// ------------------------------------------------------------------------------------------

	/** The process button of the wizard page holding the given view. */
	private static View process(RegisterMemberActivity reg, int fieldId) {
		ViewGroup pager = (ViewGroup) reg.findViewById(R.id.register_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.findViewById(fieldId) != null) {
				return page.findViewById(R.id.process);
			}
		}
		throw new AssertionError("no page with " + reg.getResources().getResourceEntryName(fieldId));
	}

	private static int currentPage(RegisterMemberActivity reg) {
		return ((android.support.v4.view.ViewPager) reg.findViewById(R.id.register_pager)).getCurrentItem();
	}

	/** The profile image page: waits for the server's default images, picks the first, goes on. */
	private static void pickFirstDefaultImage(RegisterMemberActivity reg) {
		final GridView grid = (GridView) reg.findViewById(R.id.profile_grid);
		waitFor("default profile images", () -> grid.getChildCount() > 0
				&& ((com.zalsavel.widget.WebImageView) grid.getChildAt(0)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
		idle();
		tap(process(reg, R.id.profile_grid));
	}

	/** The page refused what was typed: its message, and the wizard stays on that page. */
	private static void assertRefused(RegisterMemberActivity reg, int messageId, int page) {
		assertEquals(reg.getString(messageId), waitForMessage());
		pressOk();
		assertEquals(page, currentPage(reg));
	}

	private static java.util.Date date(int year, int month, int day) {
		Calendar c = Calendar.getInstance(FocoAppDefs.defaultTimeZone, FocoAppDefs.defaultLocale);
		c.clear();
		c.set(year, month, day);
		return c.getTime();
	}

	private interface Call {
		IPLAssClient.RequestTask run(IPLAssClient.Listener<Void> cb);
	}

	/** Runs one of the app's API calls and waits for its success. */
	private static void call(Call call) {
		final AtomicReference<String> outcome = new AtomicReference<String>();
		call.run(new IPLAssClient.Listener<Void>() {
			@Override
			public void onSucceeded(Void result) {
				outcome.set("ok");
			}

			@Override
			public void onFailed(IPLAssException ex) {
				outcome.set(ex.getMessage());
			}
		});
		waitFor("the call", () -> outcome.get() != null);
		assertEquals("ok", outcome.get());
	}
}
