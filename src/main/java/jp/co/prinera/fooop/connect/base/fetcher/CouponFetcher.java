/*
 * Loads coupons from the local DAO, then checks the server's COUPON update date against the one
 * kept in FocoAppPrefs and, only when they differ, fetches the full list over the network and
 * replaces the stored copy. Each time a list is available it is reported three times, as ALL,
 * HAVING and BOOKMARK, with the last two built in memory by filterList. Stages chain through their
 * success listeners and share the instance fields; onStarted marks the start of the LOCAL stage
 * and of a NET fetch. cancel stops whatever requests are still pending.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.CouponDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.CouponClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Coupon;
import jp.co.prinera.fooop.connect.common.StaticTables;
import jp.co.prinera.fooop.connect.favorite.Bookmarker;

/** クーポン情報フェッチャ.<br> 
 */
public class CouponFetcher {
	private static final String TAG = CouponFetcher.class.getSimpleName();

	// 上流クラスから指定されるリスナ
	public abstract static class Callback {

		/**
		 * Called with LOCAL before the local read, and with NET only when a network fetch is
		 * actually needed.
		 */
		public void onStarted(From from) { }

		/**
         * クーポンを取得したとき呼ばれる. LOCAL時も呼び出されることに注意.
         *
         * @param coupons 取得したクーポンリスト
         * @param from LOCAL はローカルDBから、NETはHTTPから取得したことを示す.
         * @param kind クーポン種別
         */
		public void onFetched(List<Coupon> coupons, From from, Kind kind) { }
		
		/**
		 * エラー通知.
         *
         * @param e エラー情報.
         * @param from LOCAL はローカルDBから、NETはHTTPから取得したことを示す.
         * @param level ERRORは致命的(データなし)、WARNは回復可能(以前のデータ利用可)を示す.
		 */
		public void onFailed(IPLAssException e, From from, ErrorLevel level) { }

		/**
		 * 全ての処理終了通知.
		 */
		public void onCompleted() { }
	}

    public static enum From {
    	LOCAL, NET
    };

    public static enum ErrorLevel {
    	ERROR, WARN
    };

    /**
     * ALL is the unfiltered list; HAVING and BOOKMARK are subsets of it, and one coupon can be in
     * both.
     */
    public static enum Kind {
    	ALL, HAVING, BOOKMARK
    };

	// 実行中リクエスト
	private AbstractDao.DaoRequest mDaoRequestList = null;
	private AbstractDao.DaoRequest mDaoRequestSave = null;
	private IPLAssClient.RequestTask mNetRequestUpdatedDate = null;
	private IPLAssClient.RequestTask mNetRequestList = null;

	/**
	 * Every listener calls this without a null check, so getCouponList needs a non-null callback.
	 */
	private Callback mCallback = null;

	// 取得データ格納先
	private List<Coupon> mAllCoupons = null;
	/**
	 * Both derived lists are rebuilt from mAllCoupons whenever it changes, and are null when the
	 * local read found nothing.
	 */
	private List<Coupon> mHavingCoupons = null;
	private List<Coupon> mBookmarkCoupons = null;

	// 更新日時保存用
	private Date mUpdatedDate = null;

	private AbstractDao.ListListener<Coupon> mDaoListListener = new AbstractDao.ListListener<Coupon>() {
		@Override
		public void onSucceeded(AbstractDao.DaoRequest req, List<Coupon> coupons) {
			Log.v(TAG, "successed dao list listener" + coupons.size());
			
			mDaoRequestList = null;
			mAllCoupons = coupons;

			// An empty local result delivers nothing and sets all three lists to null, so a later
			// network failure reports ERROR.
			if (mAllCoupons != null && mAllCoupons.size() > 0) {
				Log.v(TAG, "filter started");
				mHavingCoupons = filterList(Kind.HAVING, mAllCoupons);
				mBookmarkCoupons = filterList(Kind.BOOKMARK, mAllCoupons);
				Log.v(TAG, "filter endeded");

				// 一旦DBのデータをコールバック
				mCallback.onFetched(mAllCoupons, From.LOCAL, Kind.ALL);
				// LOCAL deliveries come as three calls in the order ALL, HAVING, BOOKMARK.
				mCallback.onFetched(mHavingCoupons, From.LOCAL, Kind.HAVING);
				mCallback.onFetched(mBookmarkCoupons, From.LOCAL, Kind.BOOKMARK);
			} else {
				mAllCoupons = null;
				mHavingCoupons = null;
				mBookmarkCoupons = null;
			}

			// The update-date check runs whether or not local data was found.
			mNetRequestUpdatedDate = CommonClient.getUpdateDate(StaticTables.ContentType.COUPON, mCommonClientListener);
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest req, DaoException ex) {
			Log.i(TAG, "failed dao list listener", ex);

			// エラーケース - エラーを通知-ローカルDBが直接の情報源
			mDaoRequestList = null;
			
			// A failed local read reports ERROR and ends the chain; no network check follows.
			IPLAssException e = new IPLAssException(null, -99007, ex);
			mCallback.onFailed(e, From.LOCAL, ErrorLevel.ERROR);
		}
	};

	private IPLAssClient.Listener<Map<StaticTables.ContentType, Date>> mCommonClientListener = new IPLAssClient.Listener<Map<StaticTables.ContentType, Date>>() {
		@Override
		public void onSucceeded(Map<StaticTables.ContentType, Date> updateDate) {
			Log.v(TAG, "successed CommonClient listener");
	
			// リクエストインスタンスをクリア
			mNetRequestUpdatedDate = null;
			mUpdatedDate = updateDate.get(StaticTables.ContentType.COUPON);
			// Example: stored and server dates both at 1000 ms skip the fetch and end with
			// onCompleted, with no onStarted for NET.
			if (isNeedToUpdate(mUpdatedDate)) {
				// 下位データの更新が必要
				mCallback.onStarted(From.NET);
				mNetRequestList = CouponClient.getCouponList(mNetListListener);
			} else {
				// 下位データは更新不要 => 処理終了
				mCallback.onCompleted();
			}
		}

		@Override
		public void onFailed(IPLAssException ex) {
			Log.i(TAG, "failed CommonClient listener", ex);

			// リクエストインスタンスをクリア
			mNetRequestUpdatedDate = null;

			// エラーを通知
			ErrorLevel level = (mAllCoupons != null && mAllCoupons.size() != 0) ? ErrorLevel.WARN : ErrorLevel.ERROR;
			// WARN means coupons from the local read were already delivered and remain usable;
			// ERROR means none were.
			mCallback.onFailed(ex, From.NET, level);
		}
	};

	private IPLAssClient.Listener<List<Coupon>> mNetListListener = new IPLAssClient.Listener<List<Coupon>>() {
		@Override
		public void onSucceeded(List<Coupon> coupons) {
			Log.v(TAG, "successed list net listener " + coupons.size());
			
			// リクエストインスタンスをクリア
			mNetRequestList = null;
			mAllCoupons = coupons;
			// The network list replaces the stored coupons as a whole; filtering and delivery wait
			// until the save finishes.
			mDaoRequestSave = CouponDao.replaceCouponList(coupons, mDaoSaveListener);
		}

		@Override
		public void onFailed(IPLAssException ex) {
			Log.i(TAG, "failed list net listener", ex);

			// リクエストをクリア
			mNetRequestList = null;

			// エラーを通知
			ErrorLevel level = (mAllCoupons != null && mAllCoupons.size() != 0) ? ErrorLevel.WARN : ErrorLevel.ERROR;
			mCallback.onFailed(ex, From.NET, level);
		}
	};

	// 取得データのローカルストレージ保存/上書き時のリスナ
	private AbstractDao.SaveListener mDaoSaveListener = new AbstractDao.SaveListener() {
		@Override
		public void onSucceeded(AbstractDao.DaoRequest request) {
			Log.v(TAG, "successed dao save listener");

			// NET lists go out before onCompleted, and the server date is stored last and only on
			// this success path, so a failed save keeps the old date and the next run fetches
			// again.
			onFinished();

			mCallback.onCompleted();

			// 更新日時保存
			FocoAppPrefs.setUpdateDateForCoupon(mUpdatedDate);
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest request, DaoException ex) {
			Log.i(TAG, "failed dao save listener", ex);

			// After a failed save the fetched lists are still delivered, then WARN is reported
			// because data is present.
			onFinished();

			IPLAssException e = new IPLAssException(null, -99007, ex);
			mCallback.onFailed(e, From.NET, ErrorLevel.WARN);
		}

		private void onFinished() {
			mDaoRequestSave = null;

			// 加工・コールバック
			Log.v(TAG, "filter started");
			// The filters run again on the network list. Example: 5 coupons, 2 with usage type
			// HAVING and 3 at bookmarked spots give lists of 5, 2 and 3, which may overlap.
			mHavingCoupons = filterList(Kind.HAVING, mAllCoupons);
			mBookmarkCoupons = filterList(Kind.BOOKMARK, mAllCoupons);
			Log.v(TAG, "filter endeded");

			mCallback.onFetched(mAllCoupons, From.NET, Kind.ALL);
			mCallback.onFetched(mHavingCoupons, From.NET, Kind.HAVING);
			mCallback.onFetched(mBookmarkCoupons, From.NET, Kind.BOOKMARK);
		}
	};

	/** クーポンリストを取得.<br>
	 */
	public void getCouponList(Callback callback) {
		request(callback);
	}

	/** リクエストをキャンセル.<br>
	 */
	public void cancel() {
		// すべてのリクエストを順次解除
		if (mDaoRequestList != null) {
			// All four kinds of pending request are covered; a second call finds every handle null
			// and does nothing.
			mDaoRequestList.cancel();
			mDaoRequestList = null;
		}
		if (mDaoRequestSave != null) {
			mDaoRequestSave.cancel();
			mDaoRequestSave = null;
		}
		if (mNetRequestUpdatedDate != null) {
			mNetRequestUpdatedDate.cancel();
			mNetRequestUpdatedDate = null;
		}
		if (mNetRequestList != null) {
			mNetRequestList.cancel();
			mNetRequestList = null;
		}
	}

	/** リクエストをスタンバイ.<br>
	 * @param Callbackリスナ
	 */
	private void request(Callback callback) {
		mCallback = callback;
		mCallback.onStarted(From.LOCAL);

		// ローカルを全読み込み
		mDaoRequestList = CouponDao.getCouponList(mDaoListListener);
	}

	// リストをフィルタしてリストを返す(メモリ上のみのコピー)
	private List<Coupon> filterList(Kind kind, List<Coupon>coupons) {
		// Builds a new list that shares the coupon objects with the source; the source list must
		// not be null. ALL returns null, so callers use mAllCoupons directly for that kind.
		List<Coupon> ret = new ArrayList<Coupon>();
		if (kind == Kind.HAVING) {
			for (Coupon coupon: coupons) {
				if (coupon.getUsageType() == StaticTables.UsageType.HAVING) {
					ret.add(coupon);
				}
			}
		} else if (kind == Kind.BOOKMARK){
			// Bookmark state is read from the Bookmarker singleton at filter time and matched on
			// each coupon's spot ID.
			Bookmarker bookmarker = Bookmarker.getInstance();
			for (Coupon coupon: coupons) {
				if (bookmarker.isBookmarked(coupon.getSpotId())) {
					ret.add(coupon);
				}
			}
		} else {
			ret = null;
		}
		return ret;
	}
	
	/**
	 * 取得したクーポン情報の更新日時と前回の取得の更新日時を比較して更新の要否を判断する.
	 *
	 * @param serverUpdatedDate サーバから取得した更新日時
	 * @return true:必要 / false:不要
	 */
	private boolean isNeedToUpdate(Date serverUpdatedDate) {
		Date d = FocoAppPrefs.getUpdateDateForCoupon();
		// Any null date or a differing millisecond value means a fetch; only equal values skip it.
		if (d == null || serverUpdatedDate == null || d.getTime() != serverUpdatedDate.getTime()) {
			return true;
		} else {
			return false;
		}
	}
}
