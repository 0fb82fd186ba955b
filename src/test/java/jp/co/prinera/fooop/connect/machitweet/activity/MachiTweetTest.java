package jp.co.prinera.fooop.connect.machitweet.activity;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.ContentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.MoodDao;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.MachiTweetClient;
import jp.co.prinera.fooop.connect.base.http.response.PostMachiTweetResponse;
import jp.co.prinera.fooop.connect.base.model.Mood;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessAsyncListView;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetListAdapter;
import jp.co.prinera.fooop.connect.machitweet.view.MachiTweetListItem;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;

import org.junit.Test;

import org.robolectric.annotation.GraphicsMode;

/**
 * Machi tweets from the app's start (member 1000010001 はなこ): the list (all / mine, likes, filters,
 * search screen with its history, paging) and the detail (comments, likes, delete, report, links).
 */
public class MachiTweetTest extends AppTestCase {

	/**
	 * Home as member; the user leaves the app and comes back, which runs the update check that
	 * stores the moods in the DB (the first start does not fetch them).
	 */
	static NewsFeedActivity homeWithMoods() {
		NewsFeedActivity home = launchToHomeAsMember();
		controller(home).pause().stop();
		idle();
		controller(home).restart().start().resume();
		final boolean[] state = new boolean[2]; // pending, found
		waitFor("moods in the DB", () -> {
			if (!state[0]) {
				state[0] = true;
				MoodDao.getMoodList(new AbstractDao.ListListener<Mood>() {
					@Override
					public void onSucceeded(AbstractDao.DaoRequest request, List<Mood> result) {
						state[0] = false;
						state[1] = result.size() == 2;
					}

					@Override
					public void onFailed(AbstractDao.DaoRequest request, DaoException ex) {
						state[0] = false;
					}
				});
			}
			return state[1];
		});
		return home;
	}

	/** Home as member → global menu → tweet list, loaded. */
	static MachiTweetListActivity openTweetList() {
		NewsFeedActivity home = homeWithMoods();
		final MachiTweetListActivity list = openFromMenu(home, "showTweetList:", MachiTweetListActivity.class);
		waitFor("tweets", () -> tweets(list, R.id.listview_all).size() == 4);
		return list;
	}

	static MachiTweetListAdapter adapter(Activity a, int listId) {
		return (MachiTweetListAdapter) ((PullToRefreshEndlessAsyncListView<?>) a.findViewById(listId)).getWrappedAdapter();
	}

	/** Content ids of the rows of a tweet list. */
	static List<String> tweets(Activity a, int listId) {
		MachiTweetListAdapter ad = adapter(a, listId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			out.add(ad.getItem(i).getContentId());
		}
		return out;
	}

	static int indexOf(Activity a, int listId, String contentId) {
		int i = tweets(a, listId).indexOf(contentId);
		assertTrue(contentId + " not listed", i >= 0);
		return i;
	}

	/** Taps a data row (the list's own header rows not counted). */
	static void clickRow(ListView lv, int dataIndex) {
		int pos = lv.getHeaderViewsCount() + dataIndex;
		ListAdapter ad = lv.getAdapter();
		lv.performItemClick(ad.getView(pos, null, lv), pos, ad.getItemId(pos));
		idle();
	}

	/**
	 * Taps the first link of a text view where its layout places that link (a point whose
	 * character offset falls inside the link span).
	 */
	static void tapTag(TextView tv) {
		android.text.Spanned text = (android.text.Spanned) tv.getText();
		android.text.style.URLSpan span = text.getSpans(0, text.length(), android.text.style.URLSpan.class)[0];
		android.text.Layout layout = tv.getLayout();
		for (int x = 0; x < tv.getWidth(); x++) {
			int offset = layout.getOffsetForHorizontal(0, x);
			if (offset >= text.getSpanStart(span) && offset < text.getSpanEnd(span)) {
				float y = (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f + tv.getTotalPaddingTop();
				float px = x + tv.getTotalPaddingLeft();
				long now = android.os.SystemClock.uptimeMillis();
				tv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, y, 0));
				tv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, y, 0));
				idle();
				return;
			}
		}
		fail("link not laid out in " + text);
	}

	/** Drags a list down from its top and lets go (pull to refresh). */
	static void pullDown(ListView lv) {
		long t = android.os.SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 800, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 800, 0));
		idle();
	}

	@Test
	public void listShowsAllAndMineWithLikesFiltersSearchHistoryAndPaging() {
		final MachiTweetListActivity list = openTweetList();
		assertEquals(Arrays.asList("1004", "1003", "1002", "1001"), tweets(list, R.id.listview_all));
		// likes of the first page come from searchLikeDetail (1001 has one)
		final MachiTweetListAdapter all = adapter(list, R.id.listview_all);
		waitFor("like counts", () -> all.getItem(3).getLikeCount() != null);
		assertEquals(Integer.valueOf(1), all.getItem(3).getLikeCount());

		// mine: the member's own tweets only
		tabHost(list).setCurrentTabByTag("my");
		waitFor("my tweets", () -> tweets(list, R.id.listview_my).size() == 2);
		assertEquals(Arrays.asList("1003", "1001"), tweets(list, R.id.listview_my));
		tabHost(list).setCurrentTabByTag("all");

		// a row's mood link filters the list by that mood and shows it in the search bar
		ListView allView = (ListView) list.findViewById(R.id.listview_all);
		View row = all.getView(indexOf(list, R.id.listview_all, "1002"), null, allView);
		row.findViewById(R.id.item_mood).performClick();
		waitFor("mood filter", () -> tweets(list, R.id.listview_all).equals(Arrays.asList("1002")));
		assertEquals("ざんねん", text(list, R.id.search_text));

		// the search screen: its history tab shows that filter from the local DB; a shop filters
		tap(list.findViewById(R.id.search_bar));
		Intent searchIntent = nextStarted(list);
		assertEquals(MachiTweetSearchListActivity.class.getName(), searchIntent.getComponent().getClassName());
		leave(list);
		final MachiTweetSearchListActivity search = start(MachiTweetSearchListActivity.class, searchIntent);
		assertNotNull("mood tab", tabHost(search).getTabWidget().getChildTabViewAt(2));
		tabHost(search).setCurrentTabByTag("history");
		final ListView history = (ListView) search.findViewById(R.id.listview_history);
		waitFor("history", () -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
		assertTrue(texts(history.getAdapter().getView(0, null, history)).contains("ざんねん"));
		tabHost(search).setCurrentTabByTag("spot");
		final ListView spots = (ListView) search.findViewById(R.id.listview_search);
		waitFor("shops", () -> spots.getAdapter().getCount() > 0);
		int shop = -1;
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < spots.getAdapter().getCount(); i++) {
			rows.add(texts(spots.getAdapter().getView(i, null, spots)));
			if (rows.get(i).contains("ファッションK")) {
				shop = i;
			}
		}
		assertTrue("shop 203 listed: " + rows, shop >= 0);
		spots.performItemClick(spots.getAdapter().getView(shop, null, spots), shop, shop);
		waitFor("search closes", () -> search.isFinishing());
		deliverResult(list, search, searchIntent);
		waitFor("shop filter", () -> tweets(list, R.id.listview_all).equals(Arrays.asList("1003")));
		assertEquals("ファッションK", text(list, R.id.search_text));

		// clearing the filter lists all again
		tap(list.findViewById(R.id.search_cancel));
		waitFor("all again", () -> tweets(list, R.id.listview_all).size() == 4);

		// paging: a newer tweet is fetched on top by pulling the list down
		final boolean[] posted = new boolean[1];
		MachiTweetClient.postMachiTweet("新しいつぶやき", null, null, null, StaticTables.MachiTweetProcessType.POST,
				null, null, false, false, false,
				new IPLAssClient.Listener<PostMachiTweetResponse.Data>() {
					@Override
					public void onSucceeded(PostMachiTweetResponse.Data res) {
						posted[0] = true;
					}

					@Override
					public void onFailed(IPLAssException ex) {
						fail(ex.getMessage());
					}
				});
		waitFor("posted", () -> posted[0]);
		pullDown(allView);
		waitFor("newer page", () -> tweets(list, R.id.listview_all).size() == 5);
		assertEquals("新しいつぶやき", adapter(list, R.id.listview_all).getItem(0).getMachiTweet());
	}

	@Test
	public void allTabSearchAnsweredWhileMineIsShownClearsTheAllTabOverlay() {
		final MachiTweetListActivity list = openTweetList();
		// clearing the filter searches the all tab again; the user switches to mine before it answers
		list.findViewById(R.id.search_cancel).performClick();
		tabHost(list).setCurrentTabByTag("my");
		waitForAnswers("both lists", () -> tweets(list, R.id.listview_my).size() == 2);
		tabHost(list).setCurrentTabByTag("all");
		assertEquals(View.GONE, list.findViewById(R.id.progress_layout_all).getVisibility());
		assertEquals(4, tweets(list, R.id.listview_all).size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout, so the tag link is where a tap lands
	public void detailShowsCommentsLikesAndDeletesReportsAndLinks() {
		final MachiTweetListActivity list = openTweetList();
		clickRow((ListView) list.findViewById(R.id.listview_all), indexOf(list, R.id.listview_all, "1001"));
		Intent detailIntent = nextStarted(list);
		leave(list);
		final MachiTweetDetailActivity detail = start(MachiTweetDetailActivity.class, detailIntent);
		assertEquals("#カフェ 新作ラテがおいしい！", text(detail, R.id.item_tweet_content));
		final ListView comments = (ListView) detail.findViewById(R.id.listview);
		waitFor("comment 1101", () -> comments.getAdapter().getCount() == 2); // header + 1101
		assertTrue(texts(comments.getAdapter().getView(1, null, comments)).contains("行ってみます！"));

		// like the tweet once
		waitFor("like state", () -> detail.findViewById(R.id.like_button).isEnabled());
		tap(detail.findViewById(R.id.like_button));
		waitFor("liked", () -> "2".equals(text(detail, R.id.item_like_count)));
		assertFalse(detail.findViewById(R.id.like_button).isEnabled());

		// an empty comment is not sent
		tap(detail.findViewById(R.id.post_button));
		assertNull(showingDialog());
		assertEquals("1", text(detail, R.id.item_comment_count));

		// post a comment, then delete it
		type(detail.findViewById(R.id.comment), "いいですね");
		tap(detail.findViewById(R.id.post_button));
		waitFor("comment posted", () -> comments.getAdapter().getCount() == 3);
		assertEquals("2", text(detail, R.id.item_comment_count));
		View mine = comments.getAdapter().getView(2, null, comments);
		assertTrue(texts(mine).contains("いいですね"));
		mine.findViewById(R.id.trash_button).performClick();
		idle();
		pressDialogButton(detail.getString(R.string.tweet_detail_delete_comment));
		waitFor("comment deleted", () -> comments.getAdapter().getCount() == 2);
		assertEquals("1", text(detail, R.id.item_comment_count));

		// someone else's comment is reported
		comments.getAdapter().getView(1, null, comments).findViewById(R.id.trash_button).performClick();
		idle();
		pressDialogButton(detail.getString(R.string.tweet_detail_report_comment));
		final String reported = detail.getString(R.string.webapi_040_005_success);
		waitFor("comment reported", () -> texts(detail.getWindow().getDecorView()).contains(reported));

		// the link to the shop
		tap(detail.findViewById(R.id.shop_detail_button));
		Intent shop = nextStarted(detail);
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());

		// its title bar opens the post screen aimed at the tweet's shop
		tap(detail.findViewById(R.id.tweet_list_new_button));
		Intent toPost = nextStarted(detail);
		assertEquals(MachiTweetPostActivity.class.getName(), toPost.getComponent().getClassName());
		MachiTweetPostActivity post = start(MachiTweetPostActivity.class, toPost);
		assertEquals("カフェ・ミント", text(post, R.id.tweet_new_shop_name));
		tap(post.findViewById(R.id.cancel_button));
		assertTrue(post.isFinishing());
		leave(post);

		// deleting one's own tweet closes the detail and the list drops it
		tap(detail.findViewById(R.id.trash_button));
		pressDialogButton(detail.getString(R.string.tweet_detail_delete_tweet));
		waitFor("detail closed", () -> detail.isFinishing());
		deliverResult(list, detail, detailIntent);
		assertEquals(Arrays.asList("1004", "1003", "1002"), tweets(list, R.id.listview_all));

		// another member's tweet: reported, and its tag links to the list filtered by the tag
		clickRow((ListView) list.findViewById(R.id.listview_all), indexOf(list, R.id.listview_all, "1004"));
		final MachiTweetDetailActivity other = follow(list, MachiTweetDetailActivity.class);
		tap(other.findViewById(R.id.trash_button));
		pressDialogButton(other.getString(R.string.tweet_detail_report_tweet));
		waitFor("tweet reported", () -> texts(other.getWindow().getDecorView()).contains(reported));
		tapTag((TextView) other.findViewById(R.id.item_tweet_content));
		Intent byTag = nextStarted(other);
		assertEquals(MachiTweetListActivity.class.getName(), byTag.getComponent().getClassName());
		assertTrue(other.isFinishing());
		controller(list).newIntent(byTag);
		waitFor("tag filter", () -> tweets(list, R.id.listview_all).equals(Arrays.asList("1004")));
		assertEquals("和食", text(list, R.id.search_text));
	}

	@Test
	public void aTweetNamingTheSameAddressTwiceShowsItsTextUnchanged() {
		final MachiTweetListActivity list = openTweetList();
		final String tweet = "http://example.com/a を見て http://example.com/a";
		final boolean[] posted = new boolean[1];
		MachiTweetClient.postMachiTweet(tweet, null, null, null, StaticTables.MachiTweetProcessType.POST,
				null, null, false, false, false,
				new IPLAssClient.Listener<PostMachiTweetResponse.Data>() {
					@Override
					public void onSucceeded(PostMachiTweetResponse.Data res) {
						posted[0] = true;
					}

					@Override
					public void onFailed(IPLAssException ex) {
						fail(ex.getMessage());
					}
				});
		waitFor("posted", () -> posted[0]);
		ListView allView = (ListView) list.findViewById(R.id.listview_all);
		pullDown(allView);
		waitFor("newer page", () -> tweets(list, R.id.listview_all).size() == 5);
		View row = adapter(list, R.id.listview_all).getView(0, null, allView);
		assertEquals(tweet, ((TextView) row.findViewById(R.id.item_tweet_content)).getText().toString());
	}

	/** Picks the row of a list whose texts contain the given text. */
	static void pickRow(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (texts(row).contains(text)) {
				lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
				idle();
				return;
			}
		}
		fail("no row " + text);
	}

	/** Starts the screen an activity has asked for a result from (the caller stays paused). */
	static <T extends Activity> T startFor(Activity caller, Class<T> cls, Intent[] started) {
		started[0] = nextStarted(caller);
		assertNotNull(cls.getSimpleName() + " not started", started[0]);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		leave(caller);
		return start(cls, started[0]);
	}

	@Test
	public void postRefusesEmptyTextThenPostsWithShopMoodPictureAndWeiboLink() {
		final MachiTweetListActivity list = openTweetList();
		Intent[] started = new Intent[1];
		tap(list.findViewById(R.id.tweet_list_new_button));
		final MachiTweetPostActivity post = startFor(list, MachiTweetPostActivity.class, started);
		Intent postIntent = started[0];
		assertEquals("はなこ", text(post, R.id.tweet_new_nickname));

		// an empty (blank) text is not posted
		type(post.findViewById(R.id.tweet_new_content), "   ");
		tap(post.findViewById(R.id.ok_button));
		assertFalse(post.isFinishing());
		assertNull(showingDialog());

		// the target shop, picked from the shop list
		tap(post.findViewById(R.id.tweet_new_shop_name));
		MachiTweetTargetSearchActivity target = startFor(post, MachiTweetTargetSearchActivity.class, started);
		final ListView shops = (ListView) target.findViewById(R.id.listview);
		waitFor("shops", () -> shops.getAdapter().getCount() > 0);
		pickRow(shops, "カフェ・ミント");
		deliverResult(post, target, started[0]);
		assertEquals("カフェ・ミント", text(post, R.id.tweet_new_shop_name));

		// the mood
		tap(post.findViewById(R.id.tweet_new_mood));
		MachiTweetMoodSelectActivity moods = startFor(post, MachiTweetMoodSelectActivity.class, started);
		final ListView moodList = (ListView) moods.findViewById(R.id.listview);
		waitFor("moods", () -> moodList.getAdapter().getCount() == 2);
		pickRow(moodList, "ざんねん");
		deliverResult(post, moods, started[0]);
		waitFor("mood shown", () -> "ざんねん".equals(text(post, R.id.tweet_new_mood)));

		// a picture taken with the camera (after the one-time confirmation)
		tap(post.findViewById(R.id.tweet_new_attach_picture));
		pressDialogButton(post.getString(R.string.common_ok));
		pressDialogButton(post.getString(R.string.tweet_take_picture));
		Intent camera = nextStarted(post);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		idle();
		assertEquals(View.VISIBLE, post.findViewById(R.id.tweet_new_tweet_picture1).getVisibility());

		// the Twitter toggle signs in through Weibo's (stand-in) SSO first
		android.widget.CheckBox twitter = (android.widget.CheckBox) post.findViewById(R.id.tweet_new_connect_twitter);
		tap(twitter);
		waitFor("signed in", () -> twitter.isChecked());
		assertTrue(jp.co.prinera.fooop.connect.sns.util.SnsUtil.isSinaAuthenticated(
				jp.co.prinera.fooop.connect.sns.util.WeiboAccessTokenKeeper.readAccessToken(post)));

		// posted: the list (request code 1000) shows it first
		type(post.findViewById(R.id.tweet_new_content), "#雑貨 かわいい小物がありました");
		tap(post.findViewById(R.id.ok_button));
		waitFor("posted", () -> post.isFinishing());
		deliverResult(list, post, postIntent);
		waitFor("list shows the post", () -> tweets(list, R.id.listview_all).size() == 5);
		MachiTweetListItem mine = adapter(list, R.id.listview_all).getItem(0);
		assertEquals("#雑貨 かわいい小物がありました", mine.getMachiTweet());
		assertEquals("201", mine.getSpotId());
		assertEquals("ざんねん", mine.getMoodName());
		assertEquals(1, mine.getImageUrls().size());
	}
}
