package com.zalsavel.pochi.webbrowser;

import com.zalsavel.pochi.PochiTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.idle;
import static jp.co.prinera.fooop.connect.AppTestSupport.pressOk;
import static jp.co.prinera.fooop.connect.AppTestSupport.start;
import static jp.co.prinera.fooop.connect.AppTestSupport.texts;
import static jp.co.prinera.fooop.connect.AppTestSupport.waitFor;
import static jp.co.prinera.fooop.connect.AppTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.pochi.PochiTestSupport;
import com.zalsavel.pochi.R;
import com.zalsavel.pochi.floornavi.loading.FloorNaviLoadingActivity;
import com.zalsavel.pochi.globalmap.GlobalMapIntent;
import com.zalsavel.pochi.movie.MovieActivity;
import com.zalsavel.pochi.models.PlaceUpdater;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import jp.co.prinera.fooop.connect.AppTestSupport;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * The web screens: a CMS detail page with the "zalsavel" bridge its script calls, the browser menu
 * and back key; the FoCo web screen; the movie screen.
 */
@Config(qualifiers = "ja-rJP", shadows = NoWebIconDatabase.class)
public class WebTest extends PochiTestCase {

	private static final String PAGE = AppDefs.kCMSUrl + "detail/spot-201.html";

	/** The detail page of the cafe (spot 201 of site 1) as the global map opens it. */
	private static WebActivity openPage() {
		Intent intent = WebActivity.createIntent(RuntimeEnvironment.getApplication(), PAGE, "1", "201", null);
		intent.setClass(RuntimeEnvironment.getApplication(), WebActivity.class);
		return start(WebActivity.class, intent);
	}

	private static ShadowWebView web(WebActivity page) {
		return shadowOf((android.webkit.WebView) page.findViewById(R.id.web));
	}

	/**
	 * Calls the page's bridge object "zalsavel" as the page's script does: Robolectric's WebView runs
	 * no script, and a real one (API 17 and later) exposes only @JavascriptInterface methods and calls
	 * them on its own bridge thread.
	 */
	private static Object js(WebActivity page, String name, Object... args) {
		final Object bridge = web(page).getJavascriptInterface("zalsavel");
		assertNotNull("no bridge", bridge);
		Method method = null;
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				method = m;
			}
		}
		assertNotNull("no bridge method " + name + "/" + args.length, method);
		assertTrue(name + " is not exposed to the page", method.isAnnotationPresent(JavascriptInterface.class));
		final Method call = method;
		final Object[] result = new Object[1];
		final Throwable[] failure = new Throwable[1];
		Thread bridgeThread = new Thread(() -> {
			try {
				result[0] = call.invoke(bridge, args);
			} catch (InvocationTargetException e) {
				failure[0] = e.getCause();
			} catch (IllegalAccessException e) {
				failure[0] = e;
			}
		}, "JavaBridge");
		bridgeThread.start();
		try {
			bridgeThread.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (failure[0] != null) {
			throw new AssertionError(name + " failed", failure[0]);
		}
		idle();
		return result[0];
	}

	private static Intent started(WebActivity page) {
		Intent i = shadowOf(page).getNextStartedActivity();
		assertNotNull("nothing started", i);
		return i;
	}

	@Test
	public void thePageDialsOpensImagesSoundsAndMovies() {
		WebActivity page = openPage();
		assertEquals(PAGE, web(page).getLastLoadedUrl());

		js(page, "callPhone", "0312345678");
		Intent dial = started(page);
		assertEquals("tel:0312345678", dial.getDataString());

		js(page, "openUrl", "https://www.example.com/");
		assertEquals(Intent.ACTION_VIEW, started(page).getAction());

		js(page, "popupImage", "img/shop.png");
		assertTrue(page.findViewById(R.id.image).isShown());
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// a sound on the CMS: a player with its title and length
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppDefs.kCMSUrl + "sound/bell.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		js(page, "playSound", "sound/bell.mp3", "ベル");
		android.view.View window = page.getWindow().getDecorView();
		waitFor("the sound to load", () -> texts(window).contains("00:00/00:03"));
		assertTrue(texts(window), texts(window).contains("ベル"));

		js(page, "playMovie", "movie/cafe.mp4", true, 1, false);
		Intent movie = started(page);
		assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
		assertEquals(AppDefs.kCMSUrl + "detail/movie/cafe.mp4", movie.getStringExtra(MovieActivity.INTENT_PARAM_MOVIE_LOCATION));

		js(page, "sendResult", "done");
		assertFalse(page.isFinishing());
	}

	@Test
	public void aLinkToAPageNamedMovieOpensInThePage() {
		WebActivity page = openPage();
		android.webkit.WebView view = (android.webkit.WebView) page.findViewById(R.id.web);
		assertFalse(web(page).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.com/movie"));
		assertTrue(shadowOf(page).getNextStartedActivity() == null);
	}

	@Test
	public void thePageKeepsFavouritesOnTheUserServer() {
		String favourites = AppDefs.kUserMmgUrl + "users/" + PochiTestSupport.registerUser() + "/favorites";
		WebActivity page = openPage();
		assertEquals(false, js(page, "hasFavorite", "1", "201"));

		js(page, "addFavorite", "1", "201");
		assertTrue(PochiTestSupport.httpGet(favourites).contains("\"spot_id\":\"201\""));
		assertEquals(true, js(page, "hasFavorite", "1", "201"));

		js(page, "removeFavorite", "1", "201");
		assertEquals("[]", PochiTestSupport.httpGet(favourites));
		assertEquals(false, js(page, "hasFavorite", "1", "201"));
	}

	@Test
	public void aFavouriteWithoutAUserShowsAnError() {
		WebActivity page = openPage();
		js(page, "addFavorite", "1", "201");
		assertEquals(page.getString(R.string.message_regist_favorite_failure), waitForMessage());
		pressOk();
		assertEquals(false, js(page, "hasFavorite", "1", "201"));
	}

	@Test
	public void thePageMeasuresTheDistanceAndOpensTheMaps() {
		// the cafe was found on the global map before its page was opened
		PlaceUpdater places = new PlaceUpdater();
		places.setSpotIds(new String[] {"201"});
		places.update();
		places.join();
		// the user is about 111 m south of the cafe
		PochiTestSupport.indoorAt(35.62382, 139.738849, 1);
		WebActivity page = openPage();
		double distance = (Double) js(page, "getDistance");
		assertEquals(111, distance, 2);

		js(page, "showFloorNavi", "1", "floornavi/1.zip", "201", null);
		Intent floor = started(page);
		assertEquals(FloorNaviLoadingActivity.class.getName(), floor.getComponent().getClassName());
		assertEquals("201", floor.getStringExtra("floornavi_param_spot_id"));

		js(page, "showGlobalMap", "35.6246,139.7392", "1", "undefined", "サンプルモール");
		GlobalMapIntent map = new GlobalMapIntent(started(page));
		assertEquals("[35.6246, 139.7392]", Arrays.toString(map.getLocation()));
		assertEquals("[1]", Arrays.toString(map.getSiteIds()));
		assertEquals("サンプルモール", map.getTitle());
		assertTrue(page.isFinishing());
	}

	@Test
	public void thePageOpensTheFloorMapWithoutAnArea() {
		WebActivity page = openPage();
		// the page's script leaves the area out: the bridge hands it over as "undefined"
		js(page, "showFloorNavi", "1", "floornavi/1.zip", "201", "undefined");
		Intent floor = started(page);
		assertEquals(FloorNaviLoadingActivity.class.getName(), floor.getComponent().getClassName());
		assertFalse(floor.hasExtra("floornavi_param_area_id"));
	}

	@Test
	public void theMenuReloadsAndOpensInTheBrowserAndBackGoesBack() {
		WebActivity page = openPage();
		shadowOf(page).clickMenuItem(R.id.menu_web_reload);
		assertEquals(1, web(page).getReloadInvocations());
		shadowOf(page).clickMenuItem(R.id.menu_web_open_browser);
		Intent browser = started(page);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(PAGE, browser.getDataString());

		web(page).setCanGoBack(true);
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web(page).getGoBackInvocations());
		web(page).setCanGoBack(false);
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void theFocoPageCarriesTheSessionKeyAndClosesOnAnError() {
		FocoAppPrefs.setSessionKey("key-123");
		// how pochi's screens open a page: AppDefs.kActivityMap "web"
		Intent intent = WebActivity.createIntent(RuntimeEnvironment.getApplication(), PAGE, "1", "201", null);
		assertEquals(FocoWebActivity.class.getName(), intent.getComponent().getClassName());
		FocoWebActivity page = start(FocoWebActivity.class, intent);
		assertEquals(PAGE + "?sessionKey=key-123", web(page).getLastLoadedUrl());

		android.webkit.WebView view = (android.webkit.WebView) page.findViewById(R.id.web);
		web(page).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
		waitForMessage();
		pressOk();
		assertTrue(page.isFinishing());
	}

	@Test
	public void theFocoPageHandsAMailLinkToTheMailApp() {
		FocoWebActivity page = start(FocoWebActivity.class, WebActivity.createIntent(RuntimeEnvironment.getApplication(), PAGE, "1", "201", null));
		android.webkit.WebView view = (android.webkit.WebView) page.findViewById(R.id.web);
		assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:info@example.com"));
		Intent mail = started(page);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@example.com", mail.getDataString());
	}

	@Test
	public void theMovieScreenPlaysTheVideoAndClosesAtItsEnd() {
		String url = AppDefs.kCMSUrl + "detail/movie/cafe.mp4";
		MovieActivity movie = start(MovieActivity.class, MovieActivity.createIntent(RuntimeEnvironment.getApplication(), url,
				MovieActivity.INTENT_PARAM_ORIENTATION_LANDSCAPE, true, true));
		android.widget.VideoView video = (android.widget.VideoView) movie.findViewById(R.id.video_view);
		waitFor("the video to start",
				() -> shadowOf(video).getCurrentVideoState() == org.robolectric.shadows.ShadowVideoView.START);
		assertEquals(url, shadowOf(video).getVideoURIString());
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, movie.getRequestedOrientation());

		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(movie.isFinishing());
	}
}
