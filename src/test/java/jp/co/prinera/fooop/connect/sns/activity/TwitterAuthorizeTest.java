package jp.co.prinera.fooop.connect.sns.activity;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.zalsavel.pochi.FocoAppPrefs;

import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.prinera.fooop.connect.R;

import org.junit.Test;


/**
 * Twitter's OAuth sign-in (twitter4j, pointed at the stand-in's /twitter/oauth/ by
 * twitter4j.properties). Nothing in this build starts the screen (SettingActivity handles its
 * result but its row now signs in to Weibo), so a signed-in member's app starts it as that
 * handler expects.
 */
public class TwitterAuthorizeTest extends AppTestCase {

	/** What the stand-in's authorization page redirects to when the user allows the app. */
	static String approve(String authorizeUrl) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(authorizeUrl + "&approve=1").openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String back = c.getHeaderField("Location");
		c.disconnect();
		return back;
	}

	@Test
	public void allowingStoresTheAccessTokenAndDenyingStoresNothing() throws Exception {
		launchToHomeAsMember();
		TwitterAuthorizeActivity auth = start(TwitterAuthorizeActivity.class, null);
		WebView web = (WebView) auth.findViewById(R.id.webview);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.startsWith("http://127.0.0.1:18080/twitter/oauth/authorize?oauth_token="));
		String callback = approve(page);
		assertTrue(callback, callback.startsWith("focoauthorizecallback://authorizeTwitter?"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertTrue(FocoAppPrefs.getTwitterAccessToken().startsWith("100001-"));
		assertNotEquals("", FocoAppPrefs.getTwitterAccessTokenSecret());

		// refused on the page: no result, and the earlier token is left as it was
		FocoAppPrefs.clearTwitterAccessToken();
		TwitterAuthorizeActivity again = start(TwitterAuthorizeActivity.class, null);
		WebView web2 = (WebView) again.findViewById(R.id.webview);
		assertTrue(shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2,
				"focoauthorizecallback://authorizeTwitter?denied=x"));
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertNull(FocoAppPrefs.getTwitterAccessToken());
	}
}
