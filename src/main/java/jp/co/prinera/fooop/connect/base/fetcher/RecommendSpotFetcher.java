/*
 * Runs the same local-then-network flow for recommended spots. It reads the stored list and
 * reports it if it is non-empty, then compares the server's update date with the one saved in
 * preferences. When the dates differ, it downloads the list, replaces the stored copy and reports
 * it again. Each step starts from the previous step's listener and nulls its request handle on
 * completion, so cancel() stops only what is pending. Unlike the questionnaire flow, it sends no
 * onStarted notice and does no filtering; the callback receives one list per source.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.RecommendSpotDao;
import jp.co.prinera.fooop.connect.base.http.BaseInfoClient;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.RecommendSpot;
import jp.co.prinera.fooop.connect.common.StaticTables;

public class RecommendSpotFetcher {
	public static enum From {
		LOCAL,
		NET,
	}

	public static enum ErrorLevel {
		ERROR,
		WARN,
	}

	/**
	 * Empty default methods let callers override only what they need. onCompleted follows only an
	 * error-free run, while onFailed ends the run.
	 */
	public static abstract class Callback {
		public void onFetched(List<RecommendSpot> recommendSpot, From from) {}
		public void onFailed(IPLAssException e, From from, ErrorLevel level) {}
		public void onCompleted() {}
	}

	private static final String TAG = RecommendSpotFetcher.class.getSimpleName();
	private AbstractDao.DaoRequest mDaoRequestList = null;
	private AbstractDao.DaoRequest mDaoRequestSave = null;
	private IPLAssClient.RequestTask mNetRequestUpdatedDate = null;
	private IPLAssClient.RequestTask mNetRequestList = null;

	private Callback mCallback = null;
	/**
	 * Holds the last reported list. It is null when the local list was empty, which makes later
	 * network failures ERROR rather than WARN.
	 */
	private List<RecommendSpot> mRecommendSpots = null;

	/**
	 * The server date, kept between the update check and a successful save.
	 */
	private Date mUpdatedDate = null;

	public RecommendSpotFetcher(){

	}
	public void getRecommendSpotList(Callback callback) {
		request(callback);
	}

	public void cancel() {
		if (mDaoRequestList != null) {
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

	private void request(Callback callback) {
		mCallback = callback;
		// No started notice is sent; the database read begins at once.
		mDaoRequestList = RecommendSpotDao.getRecommendSpotList(mDaoListListener);
	}

	private AbstractDao.ListListener<RecommendSpot> mDaoListListener = new AbstractDao.ListListener<RecommendSpot>() {
		@Override
		public void onSucceeded(AbstractDao.DaoRequest req, List<RecommendSpot> dataList) {
			Log.v(TAG, "successed dao list listener" + dataList.size() );
			mDaoRequestList = null;
			mRecommendSpots = dataList;
			if(mRecommendSpots != null && mRecommendSpots.size() > 0){
				mCallback.onFetched(mRecommendSpots, From.LOCAL);
			} else {
				mRecommendSpots = null;
			}
			// The update check runs whether or not local data existed, so an empty store is filled
			// from the server.
			mNetRequestUpdatedDate = CommonClient.getUpdateDate(StaticTables.ContentType.RECOMMEND_SPOT, mCommonClientListener);
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest req, DaoException ex) {
			Log.i(TAG, "failed dao list listener", ex);
			mDaoRequestList = null;
			// A failed local read is reported as ERROR and stops the flow without contacting the
			// server.
			IPLAssException e = new IPLAssException(null, Integer.valueOf(-99007), ex);
			mCallback.onFailed(e, From.LOCAL, ErrorLevel.ERROR);
		}
	};

	private IPLAssClient.Listener<Map<StaticTables.ContentType, Date> > mCommonClientListener = new IPLAssClient.Listener<Map<StaticTables.ContentType, Date> >() {
		@Override
		public void onSucceeded(Map<StaticTables.ContentType, Date> updateDate) {
			Log.v(TAG, "successed CommonClient listener");
			mNetRequestUpdatedDate = null;
			// 前回取得分の最終更新日時と比較する
			mUpdatedDate = updateDate.get(StaticTables.ContentType.RECOMMEND_SPOT);
			// Equal stored and server times, for example both 5000 ms, end with onCompleted; any
			// mismatch or missing date starts the download.
			if(isNeedToUpdate(mUpdatedDate)){
				mNetRequestList = BaseInfoClient.getRecommendSpotList(mNetListListener);
			}else{
				mCallback.onCompleted();
			}
		}

		@Override
		public void onFailed(IPLAssException ex) {
			Log.i(TAG, "failed CommonClient listener", ex);
			mNetRequestUpdatedDate = null;
			ErrorLevel level = ((mRecommendSpots != null) && (mRecommendSpots.size() != 0)) ? ErrorLevel.WARN : ErrorLevel.ERROR;
			mCallback.onFailed(ex, From.NET, level);
		}
	};

	private IPLAssClient.Listener<List<RecommendSpot> > mNetListListener = new IPLAssClient.Listener<List<RecommendSpot> >() {
		@Override
		public void onSucceeded(List<RecommendSpot> dataList) {
			Log.v(TAG, "successed list net listener " + dataList.size());
			mNetRequestList = null;
			mRecommendSpots= dataList;
			// The downloaded list replaces mRecommendSpots before saving, so onFinished reports it
			// even if the save fails.
			mDaoRequestSave = RecommendSpotDao.replaceRecommendSpotList(dataList, mDaoSaveListener);
		}

		@Override
		public void onFailed(IPLAssException ex) {
			Log.i(TAG, "failed list net listener", ex);
			mNetRequestList = null;
			ErrorLevel level = ((mRecommendSpots != null) && (mRecommendSpots.size() != 0)) ? ErrorLevel.WARN : ErrorLevel.ERROR;
			mCallback.onFailed(ex, From.NET, level);
		}
	};

	private AbstractDao.SaveListener mDaoSaveListener = new AbstractDao.SaveListener() {
		@Override
		public void onSucceeded(AbstractDao.DaoRequest request) {
			Log.v(TAG, "successed dao save listener");
			onFinished();
			// onCompleted runs before the new server date is saved. The date is saved only on this
			// path, so after a failed save the old date remains and the next run downloads again.
			mCallback.onCompleted();
			//マスターデータ更新
			FocoAppPrefs.setUpdateDateForRecommendSpot(mUpdatedDate);
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest request, DaoException ex) {
			Log.i(TAG, "failed dao save listener", ex);
			onFinished();
			IPLAssException e = new IPLAssException(null, Integer.valueOf(-99007), ex);
			// onFinished has already delivered the downloaded list, so this failure is a WARN and
			// onCompleted is not called.
			mCallback.onFailed(e, From.NET, ErrorLevel.WARN);
		}

		private void onFinished() {
			mDaoRequestSave = null;
			//返す
			mCallback.onFetched(mRecommendSpots, From.NET);
		}
	};

	/**
	 * True when either date is null or when their millisecond values differ.
	 */
	private boolean isNeedToUpdate(Date serverUpdatedDate) {
		Date d = FocoAppPrefs.getUpdateDateForRecommendSpot();
		return d == null || serverUpdatedDate == null || d.getTime() != serverUpdatedDate.getTime();
	}
}
