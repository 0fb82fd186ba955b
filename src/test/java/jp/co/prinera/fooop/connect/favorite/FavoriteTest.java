package jp.co.prinera.fooop.connect.favorite;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.ContentSteps.selectTab;
import static jp.co.prinera.fooop.connect.map.MallSteps.*;
import static jp.co.prinera.fooop.connect.news.FeedTestSupport.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;
import java.util.TreeSet;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.dao.BookmarkDao;
import jp.co.prinera.fooop.connect.base.model.Bookmark;
import jp.co.prinera.fooop.connect.favorite.activity.FavoriteListActivity;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;

import standin.StandInServer;

import org.junit.Test;


/**
 * Favourite shops: the list of bookmarks the member keeps on the server, adding and removing them
 * in the list and with a shop's bookmark switch; each change reaches the server and the local cache.
 */
public class FavoriteTest extends AppTestCase {

	@Test
	public void addsAndRemovesFavouritesInTheListAndOnAShop() throws Exception {
		NewsFeedActivity home = launchToHomeAsMember();
		tap(home.findViewById(R.id.bookmark_button));
		FavoriteListActivity list = follow(home, FavoriteListActivity.class);

		// the member's bookmark from the server (201), registered first in the all tab
		final ListView favourites = (ListView) list.findViewById(R.id.listview_favorite_favorite);
		waitFor("favourites", () -> favourites.getAdapter().getCount() == 1);
		assertEquals(0, row(favourites, "カフェ・ミント"));

		// add one in the all tab
		selectTab(list, FavoriteListActivity.TAG_ALL);
		final ListView all = (ListView) list.findViewById(R.id.listview_favorite_all);
		waitFor("all shops", () -> all.getAdapter().getCount() == 6);
		tap(rowView(all, "ブックス青葉").findViewById(R.id.favorite_add_button));
		waitFor("added", () -> favourites.getAdapter().getCount() == 2);
		assertEquals(Set.of("201", "202"), serverBookmarks());
		assertEquals(Set.of("201", "202"), cachedBookmarks());

		// remove one in the favourites tab
		selectTab(list, FavoriteListActivity.TAG_FAVORITE);
		tap(rowView(favourites, "カフェ・ミント").findViewById(R.id.favorite_del_button));
		waitFor("removed", () -> rowView(favourites, "カフェ・ミント").findViewById(R.id.favorite_add_button).isShown());
		assertEquals(Set.of("202"), serverBookmarks());
		assertEquals(Set.of("202"), cachedBookmarks());

		// a favourite opens its shop, whose switch shows and changes the bookmark
		tapRow(favourites, "ブックス青葉");
		ShopDetailActivity detail = follow(list, ShopDetailActivity.class);
		Activity info = tab(detail, "shop");
		final CompoundButton bookmark = (CompoundButton) info.findViewById(R.id.bookmark_button);
		waitFor("shop data", () -> "ブックス青葉".equals(((TextView) info.findViewById(R.id.name_label)).getText().toString()));
		assertTrue(bookmark.isChecked());
		// off while the server stores it (the answer may come within the tap's idle: look before it)
		bookmark.performClick();
		assertFalse(bookmark.isEnabled());
		waitFor("switched off", () -> bookmark.isEnabled());
		assertFalse(bookmark.isChecked());
		assertEquals(Set.of(), serverBookmarks());
		assertEquals(Set.of(), cachedBookmarks());
		assertFalse(Bookmarker.getInstance().isBookmarked("202"));

		// when the server cannot store it, the switch goes back and stays usable
		StandInServer.setMaintenance(true);
		tap(bookmark);
		waitFor("switched back", () -> bookmark.isEnabled());
		assertFalse(bookmark.isChecked());
		StandInServer.setMaintenance(false);
		assertEquals(Set.of(), serverBookmarks());
	}

	/** The content ids of the member's bookmarks on the server (common/bookmark/searchBookmark). */
	private static Set<String> serverBookmarks() {
		Set<String> ids = new TreeSet<String>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"contentId\":\"(\\d+)\"")
				.matcher(api("common/bookmark/searchBookmark").toString());
		while (m.find()) {
			ids.add(m.group(1));
		}
		return ids;
	}

	/** The content ids of the bookmarks in the app's local database. */
	private static Set<String> cachedBookmarks() throws Exception {
		Set<String> ids = new TreeSet<String>();
		for (Bookmark b : BookmarkDao.getBookmarks()) {
			ids.add(b.getContentId());
		}
		return ids;
	}
}
