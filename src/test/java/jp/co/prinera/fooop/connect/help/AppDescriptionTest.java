package jp.co.prinera.fooop.connect.help;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.WelComeActivity;
import jp.co.prinera.fooop.connect.globalmenu.activity.MenuItem;
import jp.co.prinera.fooop.connect.help.activity.AppDescriptionActivity;
import jp.co.prinera.fooop.connect.init.activity.TouAgreementActivity;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;

import org.junit.Test;


/**
 * About the app (global menu): version and credits, the terms of use as a plain page, and what's
 * new again with a back button.
 */
public class AppDescriptionTest extends AppTestCase {

	@Test
	public void showsVersionCreditsTermsAndWhatsNew() {
		NewsFeedActivity home = launchToHomeAsNonMember();
		ListView menu = (ListView) home.findViewById(R.id.firsr_level_menulist);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if ("showAboutApp:".equals(((MenuItem) menu.getAdapter().getItem(i)).getAction())) {
				menu.performItemClick(null, i, i);
			}
		}
		AppDescriptionActivity about = follow(home, AppDescriptionActivity.class);
		assertEquals("1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		assertEquals(about.getString(R.string.help_desc), ((TextView) about.findViewById(R.id.credit)).getText().toString());

		// terms of use: the page with a back button, no agree/disagree
		tap(about.findViewById(R.id.agreement_button));
		TouAgreementActivity tou = follow(about, TouAgreementActivity.class);
		finishTermsPage(tou);
		assertFalse(tou.findViewById(R.id.agreement_layout).isShown());
		tap(tou.findViewById(R.id.back_button));
		assertTrue(tou.isFinishing());
		leave(tou);
		controller(about).restart().resume();
		idle();

		// what's new: its last button goes back instead of starting over
		tap(about.findViewById(R.id.help_button));
		Intent whatsNew = nextStarted(about);
		assertEquals(1, whatsNew.getIntExtra("BTN_TYPE", 0));
		leave(about);
		WelComeActivity welcome = start(WelComeActivity.class, whatsNew);
		pressWhatsNewStart(welcome);
		assertEquals(welcome.getString(R.string.step_start_button_2),
				((TextView) welcome.findViewById(R.id.whats_new_start_btn)).getText().toString());
		assertTrue(welcome.isFinishing());
		assertNull(nextStarted(welcome));
	}
}
