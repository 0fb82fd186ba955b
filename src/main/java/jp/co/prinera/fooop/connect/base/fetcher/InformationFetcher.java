/*
 * Loads the notice list in stages: the local database copy is delivered first, then the server's
 * update timestamp decides whether a fresh list is downloaded, sorted and written back to the
 * database. Control runs from request to mDaoListListener, then mCommonClientListener, then
 * mNetListListener, then mDaoSaveListener; each listener clears its own task field and starts the
 * next. mInformations holds the latest list across stages, so network failures are graded WARN
 * when a non-empty list was already delivered. mUpdatedDate carries the server timestamp, which is
 * stored in FocoAppPrefs only after a successful save.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.InformationDao;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.InformationClient;
import jp.co.prinera.fooop.connect.base.model.Information;
import jp.co.prinera.fooop.connect.common.StaticTables;

public class InformationFetcher {
	private static final String TAG = InformationFetcher.class.getSimpleName();

	/**
	 * There is one handle per stage, each non-null only while that stage runs, so cancel() stops
	 * whatever is pending.
	 */
	private AbstractDao.DaoRequest mDaoRequestList = null;
	private AbstractDao.DaoRequest mDaoRequestSave = null;
	private IPLAssClient.RequestTask mNetRequestUpdatedDate = null;
	private IPLAssClient.RequestTask mNetRequestList = null;
	private Callback mCallback = null;
	private List<Information> mInformations = null;
	private Date mUpdatedDate = null;

	public enum From {
		LOCAL,
		NET,
	}
	/**
	 * WARN is chosen when a usable list has already gone to onFetched; ERROR is chosen when
	 * nothing has.
	 */
	public enum ErrorLevel {
		ERROR,
		WARN,
	}

	/**
	 * A run reports onFetched(LOCAL), then either onCompleted when the server has nothing newer,
	 * or onFetched(NET) followed by onCompleted or onFailed, or onFailed(NET) if a network step
	 * fails; a database read failure ends with a single onFailed(LOCAL).
	 */
	public static abstract class Callback {
		public void onFetched(List<Information> informations, From from) {};
		public void onFailed(IPLAssException error, From from, ErrorLevel level) {};
		public void onCompleted() {};
	}

	/**
	 * お知らせ一覧取得
	 *
	 * @param callback 結果コールバック通知先
	 */
	public void getInformationList(Callback callback) {
		request(callback);
	}

	public void cancel() {
		if (mDaoRequestList != null) {
			mDaoRequestList.cancel(); mDaoRequestList = null;
		}
		if (mDaoRequestSave != null) {
			mDaoRequestSave.cancel(); mDaoRequestSave = null;
		}
		if (mNetRequestUpdatedDate != null) {
			mNetRequestUpdatedDate.cancel(); mNetRequestUpdatedDate = null;
		}
		if (mNetRequestList != null) {
			mNetRequestList.cancel(); mNetRequestList = null;
		}
	}

	/**
	 * リクエスト実行
	 */
	private void request(Callback callback) {
		mCallback = callback;
		mDaoRequestList = InformationDao.getInformationList(mDaoListListener);
	}

	/**
	 * DB取得
	 */
	private AbstractDao.ListListener<Information> mDaoListListener = new AbstractDao.ListListener<Information>() {
		@Override
		public void onSucceeded(AbstractDao.DaoRequest daoRequest, List<Information> informations) {
			Log.v(TAG, "successed dao list listener" + informations.size());

			// 取得成功
			mDaoRequestList = null;
			mInformations = informations;
			mCallback.onFetched(informations, From.LOCAL);
			// The timestamp check starts only after local data is delivered, so callers get cached
			// notices before any network wait.
			mNetRequestUpdatedDate = CommonClient.getUpdateDate(StaticTables.ContentType.INFORMATION, mCommonClientListener);
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest daoRequest, DaoException error) {
			Log.i(TAG, "failed dao list listener", error);

			// 取得失敗
			mDaoRequestList = null;
			// The DAO error is wrapped with no API and code -99007, keeping the DaoException as
			// the cause.
			IPLAssException e = new IPLAssException(null, Integer.valueOf(-99007), error);
			mCallback.onFailed(e, From.LOCAL, ErrorLevel.ERROR);
		}
	};

	/**
	 * 更新日時取得
	 */
	private IPLAssClient.Listener<Map<StaticTables.ContentType, Date>> mCommonClientListener = new IPLAssClient.Listener<Map<StaticTables.ContentType, Date>>(){
		@Override
		public void onSucceeded(Map<StaticTables.ContentType, Date> map) {
			Log.v(TAG, "successed CommonClient listener");

			// 取得成功
			mNetRequestUpdatedDate = null;
			// A map without an INFORMATION entry yields null, which isNeedToUpdate treats as
			// needing a download.
			mUpdatedDate = map.get(StaticTables.ContentType.INFORMATION);
			if (isNeedToUpdate(mUpdatedDate)) {
				mNetRequestList = InformationClient.getInformationList(mNetListListener);
			} else {
				mCallback.onCompleted();
			}
		}

		@Override
		public void onFailed(IPLAssException error) {
			Log.i(TAG, "failed CommonClient listener", error);

			// 取得失敗
			mNetRequestUpdatedDate = null;
			// For example, 3 cached notices give WARN because they were already delivered as
			// LOCAL; an empty or never-loaded list gives ERROR.
			ErrorLevel level = ((mInformations != null && mInformations.size() != 0) ? ErrorLevel.WARN : ErrorLevel.ERROR);
			mCallback.onFailed(error, From.NET, level);
		}
	};

	/**
	 * Net取得
	 */
	private IPLAssClient.Listener<List<Information>> mNetListListener = new IPLAssClient.Listener<List<Information>>(){
		@Override
		public void onSucceeded(List<Information> informations) {
			Log.v(TAG, "successed list net listener " + informations.size());

			// 取得成功
			mNetRequestList = null;
			mInformations = informations;
			if (mInformations != null) {
				// 開始日時の新しい順、null は末尾
				Collections.sort(mInformations, new Comparator<Information>() {
					@Override
					public int compare(Information lhs, Information rhs) {
						int ret = 0;
						if (lhs == null && rhs == null) {
							// do nothing
						} else if (lhs == null) {
							ret = 1;
						} else if (rhs == null) {
							ret = -1;
						} else if (lhs.getContentStartAt() == null && rhs.getContentStartAt() == null) {
							// do nothing
						} else if (lhs.getContentStartAt() == null) {
							ret = 1;
						} else if (rhs.getContentStartAt() == null) {
							ret = -1;
						} else {
							ret = lhs.getContentStartAt().compareTo(rhs.getContentStartAt()) * -1;
						}
						return ret;
					}
				});
			}
			// informations and mInformations are the same list object, so the save receives the
			// sorted order.
			mDaoRequestSave = InformationDao.replaceInformationList(informations, mDaoSaveListener);
		}

		@Override
		public void onFailed(IPLAssException error) {
			Log.i(TAG, "failed list net listener", error);

			// 取得失敗
			mNetRequestList = null;
			ErrorLevel level = ((mInformations != null && mInformations.size() != 0) ? ErrorLevel.WARN : ErrorLevel.ERROR);
			mCallback.onFailed(error, From.NET, level);
		}
	};

	/**
	 * DB保存
	 */
	private AbstractDao.SaveListener mDaoSaveListener = new AbstractDao.SaveListener() {

		@Override
		public void onSucceeded(AbstractDao.DaoRequest daoRequest) {
			Log.v(TAG, "successed dao save listener");
			// onFinished reports the NET list before onCompleted. The server timestamp is stored
			// last, so a failed save leaves the old stored value, and the next run sees a mismatch
			// and downloads again.
			onFinished();
			mCallback.onCompleted();
			FocoAppPrefs.setUpdateDateForInformation(InformationFetcher.this.mUpdatedDate);
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest daoRequest, DaoException error) {
			Log.i(TAG, "failed dao save listener", error);
			onFinished();
			IPLAssException e = new IPLAssException(null, Integer.valueOf(-99007), error);
			mCallback.onFailed(e, From.NET, ErrorLevel.WARN);
		}

		private void onFinished() {
			mDaoRequestSave = null;
			mCallback.onFetched(mInformations, From.NET);
		}
	};

	/**
	 * Downloads whenever either timestamp is missing or the millisecond values differ. For
	 * example, stored 1000 and server 1000 skips the download, while stored 1000 and server 2000
	 * downloads; an older server time also triggers one, since only inequality is tested.
	 */
	private boolean isNeedToUpdate(Date serverUpdatedDate) {
		Date clientUpdatedDate = FocoAppPrefs.getUpdateDateForInformation();
		return (clientUpdatedDate == null || serverUpdatedDate == null || clientUpdatedDate.getTime() != serverUpdatedDate.getTime());
	}
}
