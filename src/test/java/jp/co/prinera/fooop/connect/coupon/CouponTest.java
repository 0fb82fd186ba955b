package jp.co.prinera.fooop.connect.coupon;

import jp.co.prinera.fooop.connect.AppTestCase;

import static jp.co.prinera.fooop.connect.AppTestSupport.*;
import static jp.co.prinera.fooop.connect.ContentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.coupon.activity.CouponDetailActivity;
import jp.co.prinera.fooop.connect.coupon.activity.CouponDetailTab;
import jp.co.prinera.fooop.connect.coupon.activity.CouponListActivity;
import jp.co.prinera.fooop.connect.coupon.view.CouponListAdapter;
import jp.co.prinera.fooop.connect.history.activity.HistoryTab;
import jp.co.prinera.fooop.connect.news.activity.NewsFeedActivity;

import org.junit.Test;


import standin.StandInServer;

/**
 * Coupons from the global menu: the list's tabs (all, having, from favourite shops), the detail
 * with acquiring a coupon and its history, and the register prompt for non-members.
 */
public class CouponTest extends AppTestCase {

	@Test
	public void memberBrowsesTabsAcquiresACouponAndSeesItsUseAndHistory() {
		NewsFeedActivity home = launchToHomeAsMember();
		CouponListActivity list = openFromMenu(home, "showCouponList:", CouponListActivity.class);

		ListView all = waitForRows(list, R.id.listview_coupon_all);
		String allRows = rowTexts(all);
		assertTrue(allRows, allRows.contains("ドリンク100円引き") && allRows.contains("10%OFFクーポン") && allRows.contains("デザート無料"));
		selectTab(list, "having");
		ListView having = waitForRows(list, R.id.listview_coupon_having);
		assertEquals(1, having.getAdapter().getCount());
		assertTrue(rowTexts(having).contains("ドリンク100円引き"));
		selectTab(list, "bookmark");
		ListView bookmark = waitForRows(list, R.id.listview_coupon_bookmark);
		assertEquals("coupons of the favourite shop 201", 1, bookmark.getAdapter().getCount());

		// acquire coupon 602 on its detail
		selectTab(list, "all");
		tapRow(all, "10%OFFクーポン");
		CouponDetailActivity detail = follow(list, CouponDetailActivity.class);
		CouponDetailTab tab = (CouponDetailTab) child(detail, "tag_coupon");
		Button get = (Button) tab.findViewById(R.id.coupon_button);
		assertEquals(tab.getString(R.string.coupon_get), get.getText().toString());
		assertEquals("0", text(tab, R.id.coupon_number_used));
		assertEquals("3", text(tab, R.id.coupon_number_can_be_used));
		tap(get);
		waitFor("acquired", () -> tab.getString(R.string.coupon_acquired).equals(get.getText().toString()));
		assertFalse(get.isEnabled());

		// the shop's terminal uses it once (the server refuses to for a coupon not acquired)
		StandInServer.useCoupon("1000010001", "602");

		selectTab(detail, "tag_history");
		HistoryTab history = (HistoryTab) child(detail, "tag_history");
		waitFor("acquired and used in the history", () -> history.getCouponListAdapter().getCount() == 2);
		assertTrue(history.findViewById(R.id.all_button).isShown());

		// back to the list: it renews, the coupon is held and its use counted
		tap(detail.findViewById(R.id.back_button));
		deliverResult(list, detail, detail.getIntent());
		waitFor("the renewed list from the server", () -> usageCount(all, "602") == 1);
		assertEquals(2, having.getAdapter().getCount());
		tapRow(all, "10%OFFクーポン");
		CouponDetailActivity again = follow(list, CouponDetailActivity.class);
		CouponDetailTab tab2 = (CouponDetailTab) child(again, "tag_coupon");
		assertEquals("1", text(tab2, R.id.coupon_number_used));
		assertEquals(tab2.getString(R.string.coupon_acquired), text(tab2, R.id.coupon_button));
	}

	@Test
	public void nonMemberIsAskedToRegisterInsteadOfTheDetail() {
		NewsFeedActivity home = launchToHomeAsNonMember();
		CouponListActivity list = openFromMenu(home, "showCouponList:", CouponListActivity.class);
		ListView all = waitForRows(list, R.id.listview_coupon_all);
		tapRow(all, "ドリンク100円引き");
		assertEquals(list.getString(R.string.common_please_register), waitForMessage());
		assertEquals(null, nextStarted(list));
	}

	@Test
	public void aListLeftWhileLoadingFillsInOnReturn() {
		NewsFeedActivity home = launchToHomeAsMember();
		tapMenu(home, "showCouponList:");
		Intent started = nextStarted(home);
		leave(home);
		// the app's requests run one after another: this holds them until the screen has been left
		final java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		CouponListActivity list = start(CouponListActivity.class, started);
		// left (home button) before the coupons have come, then back
		leave(list);
		hold.countDown();
		controller(list).start().resume();
		ListView all = waitForRows(list, R.id.listview_coupon_all);
		assertTrue(rowTexts(all).contains("ドリンク100円引き"));
	}

	@Test
	public void aHistoryLeftWhileLoadingFillsInOnReturn() {
		NewsFeedActivity home = launchToHomeAsMember();
		CouponListActivity list = openFromMenu(home, "showCouponList:", CouponListActivity.class);
		tapRow(waitForRows(list, R.id.listview_coupon_all), "ドリンク100円引き");
		CouponDetailActivity detail = follow(list, CouponDetailActivity.class);
		// the app's requests run one after another: this holds them until the screen has been left
		final java.util.concurrent.CountDownLatch hold = holdRequests();
		selectTab(detail, "tag_history");
		HistoryTab history = (HistoryTab) child(detail, "tag_history");
		// left (home button) before the history has come, then back
		leave(detail);
		hold.countDown();
		controller(detail).start().resume();
		waitFor("the coupon's history", () -> history.getCouponListAdapter().getCount() == 1);
	}

	@Test
	public void aCouponOpenedByIdShowsItsHistoryBeforeTheCouponHasCome() {
		NewsFeedActivity home = launchToHomeAsMember();
		// the app's requests run one after another: this holds the coupon's fetch back
		final java.util.concurrent.CountDownLatch hold = holdRequests();
		CouponDetailActivity detail = start(CouponDetailActivity.class, CouponDetailActivity.createIntent(home, "601"));
		selectTab(detail, "tag_history");
		hold.countDown();
		HistoryTab history = (HistoryTab) child(detail, "tag_history");
		waitFor("the coupon's history", () -> history.getCouponListAdapter().getCount() == 1);
	}

	private static int usageCount(ListView list, String couponId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			CouponListAdapter.CouponListItem item = (CouponListAdapter.CouponListItem) list.getAdapter().getItem(i);
			if (couponId.equals(item.getCouponId())) {
				return item.getUsageCount() == null ? 0 : item.getUsageCount();
			}
		}
		return -1;
	}
}
