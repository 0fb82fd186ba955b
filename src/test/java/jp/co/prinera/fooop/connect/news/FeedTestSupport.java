package jp.co.prinera.fooop.connect.news;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalsavel.pochi.FocoAppPrefs;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.MachiTweet;
import jp.co.prinera.fooop.connect.base.model.SnsPost;
import jp.co.prinera.fooop.connect.globalmenu.view.NavDrawer;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;
import jp.co.prinera.fooop.connect.news.view.NewsFeedAdapter;

import standin.StandInServer;

/**
 * Steps on the home feed and the global menu shared by several tests, and a direct look
 * at the stand-in server's state. Not a test itself.
 */
public final class FeedTestSupport {

	private FeedTestSupport() {
	}

	/** The adapter of the home feed. */
	public static NewsFeedAdapter feed(NewsFeedActivity home) {
		return (NewsFeedAdapter) ((AbsListView) home.findViewById(R.id.column_list)).getAdapter();
	}

	/** Waits until the home feed has merged its last kinds (SNS posts and tweets come last). */
	public static NewsFeedAdapter waitForFeed(final NewsFeedActivity home) {
		waitFor("the home feed", () -> indexOf(feed(home), SnsPost.class) >= 0 && indexOf(feed(home), MachiTweet.class) >= 0
				&& home.findViewById(R.id.progress).getVisibility() == View.GONE);
		return feed(home);
	}

	/** The position of the first feed item of a kind, or -1. */
	public static int indexOf(NewsFeedAdapter feed, Class<?> kind) {
		for (int i = 0; i < feed.getCount(); i++) {
			if (kind.isInstance(feed.getItemObject(i))) {
				return i;
			}
		}
		return -1;
	}

	/** The position of a feed item by its content id, or -1. */
	public static int indexOf(NewsFeedAdapter feed, String contentId) {
		for (int i = 0; i < feed.getCount(); i++) {
			if (contentId.equals(feed.getItemContentId(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scrolls a list so that a position is shown and returns its row as the list shows it. (A row
	 * made by the adapter apart from the list would queue image loads that wait for a size it
	 * never gets.) The scroll is checked again while waiting: rows grow as their images arrive, so
	 * a row shown at first may be pushed out of the list by the next layout.
	 */
	public static View row(final AbsListView list, final int position) {
		assertTrue("no row " + position, position >= 0 && position < list.getCount());
		waitFor("row " + position + " shown", () -> {
			if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
				list.setSelection(position);
				return false;
			}
			View shown = list.getChildAt(position - list.getFirstVisiblePosition());
			return shown != null && shown.isShown();
		});
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Scrolls a list so that a position is shown and taps its row. */
	public static void tapRow(AbsListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Opens the global menu with the title bar's menu button. */
	public static NavDrawer openMenu(Activity screen) {
		tap(screen.findViewById(R.id.global_menu_button));
		final NavDrawer drawer = (NavDrawer) screen.findViewById(R.id.nav_drawer);
		waitFor("the menu to open", () -> drawer.isShowingMenu());
		return drawer;
	}

	/** Taps the first-level menu row with this title (the drawer must be open). */
	public static void tapMenuItem(Activity screen, String title) {
		ListView menu = (ListView) screen.findViewById(R.id.firsr_level_menulist);
		for (int i = 0; i < menu.getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
				tapRow(menu, i);
				return;
			}
		}
		fail("no menu item " + title);
	}

	/**
	 * Calls an API of the stand-in server directly, with the app's session key, as another client
	 * of the same member would; returns the reply's "data" (fails on an error reply).
	 */
	public static JsonObject api(String path, String... kv) {
		try {
			StringBuilder body = new StringBuilder("sessionKey=").append(URLEncoder.encode(FocoAppPrefs.getSessionKey(), "UTF-8"));
			for (int i = 0; i + 1 < kv.length; i += 2) {
				body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE + "/iplass/" + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(path, 200, c.getResponseCode());
			try (InputStream in = c.getInputStream()) {
				JsonObject results = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
						.getAsJsonObject().getAsJsonObject("results");
				return results.has("data") && results.get("data").isJsonObject() ? results.getAsJsonObject("data") : new JsonObject();
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * On a detail screen: waits for its like count (before) with the like button usable, as the
	 * screen's answers show them (a layout's "0" and enabled button are there before), taps it,
	 * sees the count raised at once and the button off, and waits for the server to count the like
	 * and for the app to take the server's answer (leaving the screen cancels it unanswered).
	 */
	public static void like(Activity screen, int buttonId, int countId, final int before, final String contentId) {
		final View button = screen.findViewById(buttonId);
		final TextView count = (TextView) screen.findViewById(countId);
		waitForAnswers("the like count " + before, () -> button.isEnabled() && String.valueOf(before).equals(count.getText().toString()));
		tap(button);
		assertEquals(String.valueOf(before + 1), count.getText().toString());
		assertTrue("one like a visit", !button.isEnabled());
		waitFor("the like on the server", () -> serverLikeCount(contentId) == before + 1);
		waitForAnswers("the server's answer to the like", () -> true);
	}

	/** The like count the server holds for a content (common/like/searchLikeDetail). */
	public static int serverLikeCount(String contentId) {
		JsonObject like = api("common/like/searchLikeDetail", "acquisitionType", "1", "contentId", contentId)
				.getAsJsonArray("like").get(0).getAsJsonObject();
		// a PeeledList element: the counts sit in its wrapper object
		for (String key : like.keySet()) {
			if (like.get(key).isJsonObject()) {
				like = like.getAsJsonObject(key);
			}
		}
		return like.get("likeCount").getAsInt();
	}
}
