package jp.co.prinera.fooop.connect.history;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.ContentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.common.view.list.PullToRefreshEndlessAsyncListView;
import jp.co.prinera.fooop.connect.history.activity.HistoryAllActivity;
import jp.co.prinera.fooop.connect.information.activity.InformationDetailActivity;
import jp.co.prinera.fooop.connect.settings.activity.MyPageActivity;

import org.junit.Test;


import standin.StandInServer;

/**
 * The whole histories from my page: coupons, stamp cards, points (paged 20 at a time as the list
 * is scrolled to its end), likes (a row opens its content) and questionnaires.
 */
public class HistoryTest extends AppTestCase {

	@Test
	public void memberReadsEachHistoryAndPagesThroughPoints() {
		for (int i = 1; i <= 25; i++) {
			StandInServer.addPoints("1000010001", i, "来店" + i);
		}
		MyPageActivity myPage = openFromMenu(launchToHomeAsMember(), "showMyPage:", MyPageActivity.class);

		HistoryAllActivity coupons = open(myPage, R.string.common_coupon_history);
		waitFor("coupon history", () -> data(coupons).getCount() == 1);
		assertTrue(texts(list(coupons)).contains("ドリンク100円引き"));
		goBack(coupons, myPage);

		HistoryAllActivity stamps = open(myPage, R.string.common_stamp_card_history);
		waitFor("stamp card history", () -> data(stamps).getCount() == 1);
		goBack(stamps, myPage);

		HistoryAllActivity points = open(myPage, R.string.common_point_history);
		waitFor("the first page of point history", () -> data(points).getCount() == 20);
		assertTrue(texts(list(points)).contains("来店25"));
		ListView pointList = list(points);
		// the user scrolls the list to its end
		for (int i = 0; i < 20 && pointList.getLastVisiblePosition() < pointList.getAdapter().getCount() - 1; i++) {
			pointList.scrollListBy(pointList.getHeight() / 2);
			idle();
		}
		waitFor("the next page", () -> data(points).getCount() == 28);
		assertTrue(rowTexts(pointList).contains("入会特典"));
		goBack(points, myPage);

		HistoryAllActivity likes = open(myPage, R.string.common_like_history);
		waitFor("like history", () -> data(likes).getCount() == 1);
		tapRow(list(likes), "夏のセール開催中");
		Intent next = nextStarted(likes);
		assertEquals(InformationDetailActivity.class.getName(), next.getComponent().getClassName());
		goBack(likes, myPage);

		HistoryAllActivity answered = open(myPage, R.string.common_questionnaire_history);
		TextView status = (TextView) answered.findViewById(R.id.status_area);
		waitFor("questionnaire history", () -> answered.getString(R.string.questionnaire_no_answered_data).equals(status.getText().toString()));
	}

	/** Taps a row of my page and shows the history it opens. */
	private static HistoryAllActivity open(MyPageActivity myPage, int label) {
		tapLabelledRow(myPage, R.id.listview, myPage.getString(label));
		return follow(myPage, HistoryAllActivity.class);
	}

	private static ListView list(HistoryAllActivity a) {
		return (ListView) a.findViewById(R.id.listview_stamp_history);
	}

	/** The history entries the screen holds (its own adapter, without the list's added rows). */
	private static ListAdapter data(HistoryAllActivity a) {
		ListAdapter adapter = ((PullToRefreshEndlessAsyncListView<?>) list(a)).getWrappedAdapter();
		return adapter != null ? adapter : new android.widget.ArrayAdapter<Object>(a, 0);
	}
}
