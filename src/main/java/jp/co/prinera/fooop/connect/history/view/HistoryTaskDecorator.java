/*
 * Supplies the paging requests for a history list. Given the current boundary item, setUpperTask
 * fetches entries newer than it and setLowerTask fetches older ones. Each calls the stamp, point
 * or coupon client chosen by the history type and routes the result to the matching listener. Only
 * one request is held at a time, because starting either task first cancels the previous one. The
 * all flag sends a null stamp card or coupon id in place of the item's own id.
 */
package jp.co.prinera.fooop.connect.history.view;

import java.util.List;

import jp.co.prinera.fooop.connect.base.http.CouponClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.PointClient;
import jp.co.prinera.fooop.connect.base.http.StampCardClient;
import jp.co.prinera.fooop.connect.base.model.CouponHistory;
import jp.co.prinera.fooop.connect.base.model.MemberPointHistory;
import jp.co.prinera.fooop.connect.base.model.StampCardHistory;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.common.view.list.RefreshableAsyncArrayAdapter;
import jp.co.prinera.fooop.connect.history.activity.HistoryTab;

public class HistoryTaskDecorator<T> implements
		RefreshableAsyncArrayAdapter.TaskDecorator<T>
{
	private HistoryTab.HistoryType mHistoryType;
	/**
	 * Only reference to the request in flight; each task cancels it and then replaces it.
	 */
	private IPLAssClient.RequestTask mRequestHistory;
	private RequestListener<T> mUpperListener;
	private RequestListener<T> mLowerListener;
	private boolean mAll;
	
	/**
	 * Same as the five-argument form with all set to false.
	 */
	public HistoryTaskDecorator(HistoryTab.HistoryType historyType,
			IPLAssClient.RequestTask requestTask,
			RequestListener<T> upperRequestListener,
			RequestListener<T> lowerRequestListener)
	{
		mHistoryType = historyType;
		mRequestHistory = requestTask;
		mUpperListener = upperRequestListener;
		mLowerListener = lowerRequestListener;
		mAll = false;
	}

	public HistoryTaskDecorator(HistoryTab.HistoryType historyType,
			IPLAssClient.RequestTask requestTask,
			RequestListener<T> upperRequestListener,
			RequestListener<T> lowerRequestListener,
			boolean all)
	{
		mHistoryType = historyType;
		mRequestHistory = requestTask;
		mUpperListener = upperRequestListener;
		mLowerListener = lowerRequestListener;
		mAll = all;
	}
	
	/**
	 * The offset item's history id marks the boundary. The listener is cast through a raw type
	 * because T is not statically tied to the client's element type. The offset must be of the
	 * class that matches mHistoryType, or the cast below throws ClassCastException.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void setUpperTask(T offset)
	{
		cancelRequest();
		if (HistoryTab.HistoryType.STAMP.equals(mHistoryType)) {
			StampCardHistory stamp = (StampCardHistory) offset;
			// On a per-card tab (mAll false), the offset's own card id is sent along with its
			// history id; with mAll true the id is null.
			String stampCardId = !mAll ? stamp.getStampCardId() : null;
			mRequestHistory = StampCardClient.getStampCardHistory(
					stampCardId,
					stamp.getStampCardHistoryId(),
					StaticTables.BorderMethod.NEWER,
					(IPLAssClient.Listener<List<StampCardHistory>>) (IPLAssClient.Listener) mUpperListener);
		} else if (HistoryTab.HistoryType.POINT.equals(mHistoryType)) {
			MemberPointHistory point = (MemberPointHistory) offset;
			mRequestHistory = PointClient.getPointHistory(
					point.getPointHistoryId(),
					StaticTables.BorderMethod.NEWER,
					(IPLAssClient.Listener<List<MemberPointHistory>>) (IPLAssClient.Listener) mUpperListener);
		} else if (HistoryTab.HistoryType.COUPON.equals(mHistoryType)) {
			CouponHistory coupon = (CouponHistory) offset;
			String couponId = !mAll ? coupon.getCouponId() : null;
			mRequestHistory = CouponClient.getCouponHistory(
					couponId,
					coupon.getCouponHistoryId(),
					StaticTables.BorderMethod.NEWER,
					(IPLAssClient.Listener<List<CouponHistory>>) (IPLAssClient.Listener) mUpperListener);
		}
	}

	/**
	 * Mirrors setUpperTask with OLDER as the direction and the lower listener receiving the
	 * result.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void setLowerTask(T offset)
	{
		cancelRequest();
		if (HistoryTab.HistoryType.STAMP.equals(mHistoryType)) {
			StampCardHistory stamp = (StampCardHistory) offset;
			String stampCardId = !mAll ? stamp.getStampCardId() : null;
			mRequestHistory = StampCardClient.getStampCardHistory(
					stampCardId,
					stamp.getStampCardHistoryId(),
					StaticTables.BorderMethod.OLDER,
					(IPLAssClient.Listener<List<StampCardHistory>>) (IPLAssClient.Listener) mLowerListener);
		} else if (HistoryTab.HistoryType.POINT.equals(mHistoryType)) {
			MemberPointHistory point = (MemberPointHistory) offset;
			mRequestHistory = PointClient.getPointHistory(
					point.getPointHistoryId(),
					StaticTables.BorderMethod.OLDER,
					(IPLAssClient.Listener<List<MemberPointHistory>>) (IPLAssClient.Listener) mLowerListener);
		} else if (HistoryTab.HistoryType.COUPON.equals(mHistoryType)) {
			CouponHistory coupon = (CouponHistory) offset;
			String couponId = !mAll ? coupon.getCouponId() : null;
			mRequestHistory = CouponClient.getCouponHistory(
					couponId,
					coupon.getCouponHistoryId(),
					StaticTables.BorderMethod.OLDER,
					(IPLAssClient.Listener<List<CouponHistory>>) (IPLAssClient.Listener) mLowerListener);
		}
	}

	/**
	 * Returns 20 for STAMP, POINT and COUPON; LIKE, QUESTIONNAIRE or a null type get 0.
	 */
	@Override
	public int getPagingSize()
	{
		if (HistoryTab.HistoryType.STAMP.equals(mHistoryType)
				|| HistoryTab.HistoryType.POINT.equals(mHistoryType)
				|| HistoryTab.HistoryType.COUPON.equals(mHistoryType)) {
			return 20;
		} else {
			return 0;
		}
	}
	
	/**
	 * Clearing the field after cancelling keeps a later call from cancelling the same request
	 * again.
	 */
	private void cancelRequest()
	{
		if (mRequestHistory != null) {
			mRequestHistory.cancel();
			mRequestHistory = null;
		}
	}
}
