package jp.co.prinera.fooop.connect.information;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.news.FeedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.FocoActivity;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.base.model.Information;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.information.activity.InformationDetailActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationListActivity;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;
import jp.co.prinera.fooop.connect.questionnaire.activity.QuestionnaireDetailTopActivity;
import jp.co.prinera.fooop.connect.shop.activity.ShopDetailActivity;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Informations: the list with read/unread and "mark all read", the detail from the list and by
 * id from a push (read mark, likes, links to the questionnaire and the shop), an ended one, a
 * push of several.
 */
public class InformationTest extends AppTestCase {

	private static final int UNREAD = 0xFFFFFFFF;
	private static final int READ = 0xFFEEEEEE;

	@Test
	public void listShowsReadStateOpensDetailsAndMarksAllRead() {
		NewsFeedActivity home = launchToHomeAsMember();
		openMenu(home);
		tapMenuItem(home, "お知らせ");
		InformationListActivity list = follow(home, InformationListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		waitFor("the informations", () -> list.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
		// newest first; 502 was read before
		assertEquals("[504, 501, 502, 503]", ids(rows));
		assertEquals(UNREAD, background(rows, "501"));
		assertEquals(READ, background(rows, "502"));
		assertTrue(list.findViewById(R.id.all_read_button).isEnabled());
		assertEquals(3, unreadOnServer());

		// the detail from the list: shown, marked read on the server, its like count (liked before)
		tapRow(rows, position(rows, "501"));
		InformationDetailActivity detail = follow(list, InformationDetailActivity.class);
		assertEquals("夏のセール開催中", ((TextView) detail.findViewById(R.id.item_label)).getText().toString());
		final TextView likes = (TextView) detail.findViewById(R.id.like_count);
		waitFor("the like count", () -> "1".equals(likes.getText().toString()));
		assertFalse("liked already", detail.findViewById(R.id.like_button).isEnabled());
		waitFor("the read mark on the server", () -> unreadOnServer() == 2);
		tap(detail.findViewById(R.id.back_button));
		deliverResult(list, detail, detail.getIntent());
		assertTrue("the list takes the read mark from the detail", information(rows, "501").getReadFlag());

		// an information with a questionnaire links to it instead of a shop
		tapRow(rows, position(rows, "503"));
		detail = follow(list, InformationDetailActivity.class);
		assertEquals(View.GONE, detail.findViewById(R.id.shop_detail_button).getVisibility());
		tap(detail.findViewById(R.id.questionnaire_detail_button));
		Intent questionnaire = nextStarted(detail);
		assertEquals(QuestionnaireDetailTopActivity.class.getName(), questionnaire.getComponent().getClassName());
		assertEquals("1001", questionnaire.getStringExtra(QuestionnaireDetailTopActivity.PARAM_CONTENT_ID));
		// (leaving the detail cancels a read mark still on its way: the list then takes it as read)
		waitFor("the read mark on the server", () -> unreadOnServer() == 1);
		tap(detail.findViewById(R.id.back_button));
		deliverResult(list, detail, detail.getIntent());

		// mark all read: the server has none unread, every row reads as read, the button goes off
		tap(list.findViewById(R.id.all_read_button));
		waitFor("all read on the server", () -> unreadOnServer() == 0);
		waitFor("the button off", () -> !list.findViewById(R.id.all_read_button).isEnabled());
		for (String id : new String[] {"504", "501", "502", "503"}) {
			assertTrue(id, information(rows, id).getReadFlag());
		}
	}

	@Test
	public void pushOpensTheDetailByIdWhereLikeCountsOnTheServer() {
		launchToHomeAsMember();
		InformationDetailActivity detail = openFromPush("502");
		final TextView title = (TextView) detail.findViewById(R.id.item_label);
		waitFor("the information fetched by id", () -> "新作ラテのお知らせ".equals(title.getText().toString()));
		final TextView count = (TextView) detail.findViewById(R.id.like_count);
		final View like = detail.findViewById(R.id.like_button);
		waitFor("the like button", () -> like.isEnabled());
		assertEquals("0", count.getText().toString());

		// a like the server refuses is taken back, with the server's reason
		StandInServer.setMaintenance(true);
		tap(like);
		assertEquals("1", count.getText().toString());
		waitFor("the like taken back", () -> like.isEnabled() && "0".equals(count.getText().toString()));
		assertTrue(texts(detail.getWindow().getDecorView()).contains(detail.getString(R.string.webapi_common_maintenance)));
		StandInServer.setMaintenance(false);
		assertEquals(0, serverLikeCount("502"));

		like(detail, R.id.like_button, R.id.like_count, 0, "502");

		// its shop is a known spot: the shop detail button opens it
		tap(detail.findViewById(R.id.shop_detail_button));
		Intent shop = nextStarted(detail);
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("201", shop.getStringExtra("spot_id"));
	}

	@Test
	public void pushOfAnEndedOneSaysSoAndPushOfSeveralListsThemFirst() {
		launchToHomeAsMember();
		InformationDetailActivity detail = follow(homeFromPush("599"), InformationDetailActivity.class);
		String notFound = String.format(detail.getString(R.string.common_content_not_found), detail.getString(R.string.common_notification));
		assertEquals(notFound, waitForMessage());
		pressOk();
		assertTrue(detail.isFinishing());

		InformationListActivity list = follow(homeFromPush("503", "502"), InformationListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		waitFor("the informations", () -> list.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
		assertTrue(ids(rows), ids(rows).matches("\\[50[23], 50[23], 504, 501\\]"));
		for (int i = 0; i < 4; i++) {
			assertEquals(ids(rows) + " " + i, i < 2 ? View.VISIBLE : View.GONE, row(rows, i).findViewById(R.id.notify_icon).getVisibility());
		}
	}

	/** A push restarts the app, which loads and then opens what the push names. */
	private static NewsFeedActivity homeFromPush(String... ids) {
		Intent push = FocoActivity.createIntent(RuntimeEnvironment.getApplication(), StaticTables.ContentType.INFORMATION, ids);
		Activity foco = start(FocoActivity.class, push);
		idleFor(1500);
		return finishLoading(follow(foco, jp.co.prinera.fooop.connect.init.activity.LoadingActivity.class));
	}

	private static InformationDetailActivity openFromPush(String id) {
		InformationDetailActivity detail = follow(homeFromPush(id), InformationDetailActivity.class);
		assertEquals(id, detail.getIntent().getStringExtra(InformationDetailActivity.PARAM_CONTENT_ID));
		return detail;
	}

	private static int unreadOnServer() {
		return api("content/information/searchUnreadCount").get("unreadCount").getAsInt();
	}

	private static String ids(ListView rows) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount() - 1; i++) {
			sb.append(sb.length() == 0 ? "" : ", ").append(((Information) rows.getAdapter().getItem(i)).getInformationId());
		}
		return "[" + sb + "]";
	}

	private static int position(ListView rows, String id) {
		for (int i = 0; i < rows.getAdapter().getCount() - 1; i++) {
			if (id.equals(((Information) rows.getAdapter().getItem(i)).getInformationId())) {
				return i;
			}
		}
		throw new AssertionError("no row " + id);
	}

	private static Information information(ListView rows, String id) {
		return (Information) rows.getItemAtPosition(position(rows, id));
	}

	/** The colour of a row's background as the list draws it now. */
	private static int background(ListView rows, String id) {
		View row = row(rows, position(rows, id));
		return ((GradientDrawable) row.findViewById(R.id.item_layout).getBackground().getCurrent()).getColor().getDefaultColor();
	}
}
