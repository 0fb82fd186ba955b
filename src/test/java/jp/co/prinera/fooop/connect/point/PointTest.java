package jp.co.prinera.fooop.connect.point;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.ContentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.history.activity.HistoryTab;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;
import jp.co.prinera.fooop.connect.point.activity.BonusDetailActivity;
import jp.co.prinera.fooop.connect.point.activity.PointInfoActivity;

import org.junit.Test;


/**
 * Points from the global menu: balance and rank, the bonuses (which ones the balance reaches)
 * with their detail, and the point history; members only.
 */
public class PointTest extends AppTestCase {

	@Test
	public void memberSeesPointsBonusesAndHistory() {
		NewsFeedActivity home = launchToHomeAsMember();
		PointInfoActivity points = openFromMenu(home, "showCheckPoint:", PointInfoActivity.class);
		waitFor("the points", () -> "300".equals(text(points, R.id.point_active_points_digit)));
		assertEquals("1200", text(points, R.id.point_cumulative_points_digit));

		selectTab(points, "bonus");
		ListView bonuses = waitForRows(points, R.id.listview_point_bonus);
		assertEquals(2, bonuses.getAdapter().getCount());
		// 300 points reach the 300-point bonus, not the 500-point one
		assertEquals(View.VISIBLE, rewardable(bonuses, 1));
		assertEquals(View.INVISIBLE, rewardable(bonuses, 0));
		tapRow(bonuses, "500円お買い物券");
		BonusDetailActivity bonus = follow(points, BonusDetailActivity.class);
		assertEquals("500円お買い物券", text(bonus, R.id.item_label));
		assertEquals("500", text(bonus, R.id.item_sub_digit));
		assertEquals(bonus.getString(R.string.point_point_needed), text(bonus, R.id.item_sub_label));
		assertTrue(texts(bonus.findViewById(R.id.description_layout)).contains("500円券と交換"));
		goBack(bonus, points);

		selectTab(points, "history");
		HistoryTab history = (HistoryTab) child(points, "history");
		waitFor("the point history", () -> history.getPointListAdapter().getCount() == 3);
		String rows = texts(history.findViewById(R.id.listview_stamp_history));
		assertTrue(rows, rows.contains("入会特典") && rows.contains("500円券と交換"));
		assertFalse("point history has no button to the whole history", history.findViewById(R.id.all_button).isShown());
	}

	@Test
	public void nonMemberIsRefusedPointsAndQrFromTheMenu() {
		NewsFeedActivity home = launchToHomeAsNonMember();
		tapMenu(home, "showCheckPoint:");
		assertEquals(home.getString(R.string.common_please_register), waitForMessage());
		assertNull(nextStarted(home));
		tap(showingDialog().findViewById(R.id.btnCancel));
		tapMenu(home, "readQr:");
		assertEquals(home.getString(R.string.common_please_register), waitForMessage());
		assertNull(nextStarted(home));
	}

	private static int rewardable(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.rewardable_icon).getVisibility();
	}
}
