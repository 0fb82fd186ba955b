package jp.co.prinera.fooop.connect;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.zalsavel.pochi.FocoApp;
import com.zalsavel.pochi.FocoAppPrefs;

import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.coupon.activity.CouponDetailActivity;
import jp.co.prinera.fooop.connect.init.activity.LoadingActivity;
import jp.co.prinera.fooop.connect.init.activity.LoginActivity;
import jp.co.prinera.fooop.connect.init.activity.TouAgreementActivity;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;

/**
 * The app's start from the manifest's launcher: terms of use until agreed, what's new once per
 * version, then login (no session) or loading with the content it was started for.
 */
public class StartTest extends AppTestCase {

	@Test
	public void firstStartLeadsThroughTermsAndWhatsNewToLoginOnce() {
		Activity foco = launch();
		idleFor(1500);
		Intent touIntent = nextStarted(foco);
		assertEquals(TouAgreementActivity.class.getName(), touIntent.getComponent().getClassName());
		TouAgreementActivity tou = start(TouAgreementActivity.class, touIntent);
		Button agree = (Button) tou.findViewById(R.id.agree_button);
		assertFalse("agree is off until the terms have loaded", agree.isEnabled());
		finishTermsPage(tou);
		assertTrue(agree.isEnabled());
		agree.performClick();
		deliverResult(foco, tou, touIntent);
		assertNotNull(FocoAppPrefs.getApplicationId());

		WelComeActivity welcome = follow(foco, WelComeActivity.class);
		assertTrue(foco.isFinishing());
		pressWhatsNewStart(welcome);
		assertEquals(welcome.getString(R.string.step_start_button_1),
				((TextView) welcome.findViewById(R.id.whats_new_start_btn)).getText().toString());
		Activity foco2 = follow(welcome, FocoActivity.class);
		idleFor(1500);
		follow(foco2, LoginActivity.class);

		// the next start of the same version goes straight to login
		Activity again = launch();
		idleFor(1500);
		follow(again, LoginActivity.class);
	}

	@Test
	public void disagreeingShowsTheMessageAndStays() {
		Activity foco = launch();
		idleFor(1500);
		TouAgreementActivity tou = start(TouAgreementActivity.class, nextStarted(foco));
		finishTermsPage(tou);
		tou.findViewById(R.id.disagree_button).performClick();
		idle();
		Dialog d = showingDialog();
		assertNotNull(d);
		assertEquals(tou.getString(R.string.terms_of_use_must_agree),
				((TextView) d.findViewById(R.id.tvMsg)).getText().toString());
		assertFalse(tou.isFinishing());
		assertTrue(FocoApp.getInstance().isFirstLaunch());
	}

	@Test
	public void startWithSessionLoadsThenOpensTheContentItWasStartedFor() {
		launchToHomeAsMember();

		Intent restart = FocoActivity.createIntent(RuntimeEnvironment.getApplication(),
				StaticTables.ContentType.COUPON, new String[] {"601"});
		Activity foco = start(FocoActivity.class, restart);
		idleFor(1500);
		LoadingActivity loading = follow(foco, LoadingActivity.class);
		NewsFeedActivity home = finishLoading(loading);
		CouponDetailActivity coupon = follow(home, CouponDetailActivity.class);
		assertEquals("601", coupon.getIntent().getStringExtra(CouponDetailActivity.PARAM_CONTENT_ID));
	}
}
