package jp.co.prinera.fooop.connect.sns;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.ContentSteps.tapLabelledRow;
import static jp.co.prinera.fooop.connect.news.FeedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.LikeHistory;
import jp.co.prinera.fooop.connect.history.activity.HistoryAllActivity;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;
import jp.co.prinera.fooop.connect.news.view.NewsFeedAdapter;
import jp.co.prinera.fooop.connect.settings.activity.MyPageActivity;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;
import jp.co.prinera.fooop.connect.sns.activity.SNSDetailActivity;
import jp.co.prinera.fooop.connect.sns.view.SnsPostListItem;

import org.junit.Test;


/**
 * SNS posts: the detail from the home feed (the post handed over) with its like, which the home
 * feed shows when it is back; the same post by id from the like history.
 */
public class SNSDetailTest extends AppTestCase {

	@Test
	public void postFromTheFeedIsLikedThenOpensByIdFromTheLikeHistory() {
		NewsFeedActivity home = launchToHomeAsMember();
		NewsFeedAdapter feed = waitForFeed(home);
		AbsListView columns = (AbsListView) home.findViewById(R.id.column_list);
		tapRow(columns, indexOf(feed, "1201"));
		SNSDetailActivity sns = follow(home, SNSDetailActivity.class);
		assertTrue(sns.getIntent().getSerializableExtra(SNSDetailActivity.PARAM_SNS_POST) instanceof SnsPostListItem);
		assertEquals("カフェ・ミント", text(sns, R.id.item_sns_name));
		assertEquals("本日のおすすめは季節のタルトです。", text(sns, R.id.description));
		like(sns, R.id.like_button, R.id.like_count, 0, "1201");
		waitFor("the result for the feed", () -> shadowOf(sns).getResultCode() == Activity.RESULT_OK);

		// the post's shop is a known spot
		tap(sns.findViewById(R.id.shop_detail_button));
		Intent shop = nextStarted(sns);
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("201", shop.getStringExtra("spot_id"));

		// back home: the like was counted, so the feed reloads and its cell shows one like
		tap(sns.findViewById(R.id.back_button));
		deliverResult(home, sns, sns.getIntent());
		waitFor("the like count in the feed", () -> "1".equals(likeCountInFeed(home, "1201")));

		// my page → like history → the post, opened by its id
		openMenu(home);
		tapMenuItem(home, "マイページ");
		MyPageActivity myPage = follow(home, MyPageActivity.class);
		tapLabelledRow(myPage, R.id.listview, myPage.getString(R.string.common_like_history));
		HistoryAllActivity history = follow(myPage, HistoryAllActivity.class);
		final ListView likes = (ListView) history.findViewById(R.id.listview_stamp_history);
		waitFor("the like history", () -> position(likes, "1201") >= 0);
		tapRow(likes, position(likes, "1201"));
		SNSDetailActivity byId = follow(history, SNSDetailActivity.class);
		assertEquals("1201", byId.getIntent().getStringExtra(SNSDetailActivity.PARAM_CONTENT_ID));
		waitFor("the post fetched by id", () -> "カフェ・ミント".equals(text(byId, R.id.item_sns_name)));
		assertEquals("本日のおすすめは季節のタルトです。", text(byId, R.id.description));
		waitFor("its like count", () -> "1".equals(text(byId, R.id.like_count)));
		assertFalse("liked already", byId.findViewById(R.id.like_button).isEnabled());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The like count shown in the feed cell of a content, as the list draws it now. */
	private static String likeCountInFeed(NewsFeedActivity home, String contentId) {
		AbsListView columns = (AbsListView) home.findViewById(R.id.column_list);
		int pos = indexOf(feed(home), contentId);
		if (pos < 0) {
			return null;
		}
		return ((TextView) row(columns, pos).findViewById(R.id.like_count)).getText().toString();
	}

	private static int position(ListView list, String contentId) {
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof LikeHistory && contentId.equals(((LikeHistory) o).getContentId())) {
				return i;
			}
		}
		return -1;
	}
}
