package jp.co.prinera.fooop.connect.stamp;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.ContentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavel.pochi.AppDir;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.history.activity.HistoryAllActivity;
import jp.co.prinera.fooop.connect.history.activity.HistoryTab;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;
import jp.co.prinera.fooop.connect.point.activity.BonusDetailActivity;
import jp.co.prinera.fooop.connect.stamp.activity.StampDetailActivity;
import jp.co.prinera.fooop.connect.stamp.activity.StampDetailTab;
import jp.co.prinera.fooop.connect.stamp.activity.StampListActivity;
import jp.co.prinera.fooop.connect.stamp.view.StampCardView;

import org.junit.Test;

import standin.StandInServer;


/**
 * Stamp cards from the global menu: the list's tabs, a card with its stamps, its bonuses and
 * their detail, and its history with the button to the whole stamp history.
 */
public class StampTest extends AppTestCase {

	@Test
	public void memberOpensACardWithItsStampsBonusesAndHistory() {
		NewsFeedActivity home = launchToHomeAsMember();
		StampListActivity list = openFromMenu(home, "showStampCardList:", StampListActivity.class);
		ListView all = waitForRows(list, R.id.listview_stamp_all);
		assertTrue(rowTexts(all), rowTexts(all).contains("カフェ・ミント"));
		selectTab(list, "inuse");
		assertTrue(rowTexts(waitForRows(list, R.id.listview_stamp_inuse)).contains("カフェ・ミント"));
		selectTab(list, "bookmark");
		assertTrue(rowTexts(waitForRows(list, R.id.listview_stamp_bookmark)).contains("カフェ・ミント"));

		selectTab(list, "all");
		tapRow(all, "カフェ・ミント");
		StampDetailActivity detail = follow(list, StampDetailActivity.class);
		StampDetailTab card = (StampDetailTab) child(detail, "stamp");
		gainFocus(detail);
		waitFor("the card shown", () -> "カフェ・ミント".equals(text(card, R.id.item_label)));
		assertEquals("no full card yet (3 of 10 stamps)", "0", text(card, R.id.stamp_card_count));
		ViewGroup body = (ViewGroup) card.findViewById(R.id.body_layout);
		waitFor("3 stamps on the card", () -> stampsShown(body) == 3);
		assertEquals("two lines of the card", 2, body.getChildCount());

		selectTab(detail, "bonus");
		ListView bonuses = waitForRows(detail, R.id.listview_stamp_bonus);
		tapRow(bonuses, "ドリンク1杯無料");
		BonusDetailActivity bonus = follow(detail, BonusDetailActivity.class);
		assertEquals("ドリンク1杯無料", text(bonus, R.id.item_label));
		assertEquals("1", text(bonus, R.id.item_sub_digit));
		assertEquals(bonus.getString(R.string.stamp_card_number_stamp_cards_needed), text(bonus, R.id.item_sub_label));
		goBack(bonus, detail);

		selectTab(detail, "history");
		HistoryTab history = (HistoryTab) child(detail, "history");
		waitFor("the card's history", () -> history.getStampListAdapter().getCount() == 1);
		tap(history.findViewById(R.id.all_button));
		HistoryAllActivity whole = follow(history, HistoryAllActivity.class);
		ListView wholeList = waitForRows(whole, R.id.listview_stamp_history);
		assertTrue(rowTexts(wholeList), rowTexts(wholeList).contains("カフェ・ミント"));
	}

	@Test
	public void aHistoryLeftWhileLoadingFillsInOnReturn() {
		NewsFeedActivity home = launchToHomeAsMember();
		StampListActivity list = openFromMenu(home, "showStampCardList:", StampListActivity.class);
		tapRow(waitForRows(list, R.id.listview_stamp_all), "カフェ・ミント");
		StampDetailActivity detail = follow(list, StampDetailActivity.class);
		// the app's requests run one after another: this holds them until the screen has been left
		final java.util.concurrent.CountDownLatch hold = holdRequests();
		selectTab(detail, "history");
		HistoryTab history = (HistoryTab) child(detail, "history");
		// left (home button) before the history has come, then back
		leave(detail);
		hold.countDown();
		controller(detail).start().resume();
		waitFor("the card's history", () -> history.getStampListAdapter().getCount() == 1);
	}

	@Test
	public void aNewBodyImageReplacesTheCardsLines() {
		StampDetailTab card = openCafeMintCard();
		StampCardView view = (StampCardView) card.findViewById(R.id.stamp_card);
		ViewGroup body = (ViewGroup) card.findViewById(R.id.body_layout);
		view.setBodyImageUrl(StandInServer.BASE + "/cdn/img/photo.png", AppDir.getDownloadCacheDir().getPath(), 2);
		waitForAnswers("the new body shown", () -> !view.findViewById(R.id.progress_bar).isShown());
		assertEquals("two lines of the card", 2, body.getChildCount());
		assertEquals(3, stampsShown(body));
	}

	@Test
	public void aCardWithoutLinesTakesAnAddedStampWithoutSlots() {
		StampDetailTab card = openCafeMintCard();
		StampCardView view = (StampCardView) card.findViewById(R.id.stamp_card);
		ViewGroup body = (ViewGroup) card.findViewById(R.id.body_layout);
		view.setBodyImageUrl(StandInServer.BASE + "/cdn/img/photo.png", AppDir.getDownloadCacheDir().getPath(), null);
		view.setStampImageUrl(StandInServer.BASE + "/cdn/img/icon.png", AppDir.getDownloadCacheDir().getPath(), 0, 1);
		waitForAnswers("the new card shown", () -> !view.findViewById(R.id.progress_bar).isShown());
		assertEquals("no lines", 0, body.getChildCount());
	}

	@Test
	public void aCardDecodedBeforeItsFirstLayoutIsDrawnOnceLaidOut() {
		StampDetailTab card = openCafeMintCard();
		// the card's images are in the cache now: a card view not laid out yet decodes them at once
		StampCardView view = new StampCardView(card, null);
		String cache = AppDir.getDownloadCacheDir().getPath();
		view.setBodyImageUrl(StandInServer.BASE + "/cdn/img/card.png", cache, 2);
		view.setStampImageUrl(StandInServer.BASE + "/cdn/img/stamp.png", cache, 3, 0);
		waitForAnswers("the images decoded", () -> true);
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, 1080, view.getMeasuredHeight());
		idle();
		ViewGroup body = (ViewGroup) view.findViewById(R.id.body_layout);
		assertEquals("two lines of the card", 2, body.getChildCount());
		assertEquals(3, stampsShown(body));
		assertEquals(1080, body.getChildAt(0).getLayoutParams().width);
	}

	/** The card カフェ・ミント (2 lines, 3 stamps) from the global menu, fully drawn. */
	private static StampDetailTab openCafeMintCard() {
		NewsFeedActivity home = launchToHomeAsMember();
		StampListActivity list = openFromMenu(home, "showStampCardList:", StampListActivity.class);
		tapRow(waitForRows(list, R.id.listview_stamp_all), "カフェ・ミント");
		StampDetailActivity detail = follow(list, StampDetailActivity.class);
		StampDetailTab card = (StampDetailTab) child(detail, "stamp");
		gainFocus(detail);
		ViewGroup body = (ViewGroup) card.findViewById(R.id.body_layout);
		waitForAnswers("the card drawn", () -> stampsShown(body) == 3 && !card.findViewById(R.id.progress_bar).isShown());
		return card;
	}

	private static int stampsShown(ViewGroup body) {
		int n = 0;
		for (int i = 0; i < body.getChildCount(); i++) {
			ViewGroup line = (ViewGroup) body.getChildAt(i);
			for (int j = 0; j < line.getChildCount(); j++) {
				if (line.getChildAt(j) instanceof ImageView && ((ImageView) line.getChildAt(j)).getDrawable() != null) {
					n++;
				}
			}
		}
		return n;
	}
}
