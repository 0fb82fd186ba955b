/*
 * Loads the community list in two stages and reports each to one caller-supplied Callback. Stored
 * communities are delivered first as From.LOCAL; then the server's community update date is
 * compared with the one in app preferences, and only on a difference is the list downloaded,
 * sorted newest first by getContentStartAt, saved over the stored list and delivered as From.NET.
 * Each listener starts the next step and clears its own request handle, and the callback, latest
 * list and server date are fields shared across the listeners.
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
import jp.co.prinera.fooop.connect.base.dao.CommunityDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.CommunityClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.Community;
import jp.co.prinera.fooop.connect.common.StaticTables.ContentType;

/**
 * コミュニティのfetcher
 *
 *
 */
public class CommunityFetcher {
	private static final String TAG = CommunityFetcher.class.getSimpleName();

	public enum From {LOCAL, NET}

	/**
	 * Every method has an empty body, so a caller overrides only what it needs; onCompleted is
	 * reached only when no step fails.
	 */
	public static abstract class Callback {
		public void onFetched(List<Community> communityInfos, From from) {};
		public void onFailed(IPLAssException e, From from, ErrorLevel level) {};
		public void onCompleted() {};
	}

	private AbstractDao.DaoRequest mDaoRequestList = null;
	private AbstractDao.DaoRequest mDaoRequestSave = null;
	private IPLAssClient.RequestTask mNetRequestUpdatedDate = null;
	private IPLAssClient.RequestTask mNetRequestList = null;

	public enum ErrorLevel {
		ERROR,
		WARN,
	}

	private Callback mCallback = null;
	/**
	 * Latest list seen; whether it is empty decides WARN or ERROR for network failures.
	 */
	private List<Community> communityList = null;
	/**
	 * Server update date, saved to preferences only after the downloaded list is stored.
	 */
	private Date mUpdatedDate = null;

	public void getCommunityList(Callback callback) {
		request(callback);
	}
	/**
	 * Dao要求を作成し、実行します。
	 *
	 *
	 * @param callback コールバック
	 */
	private void request(Callback callback) {
		// Stored first because every listener reports through mCallback.
		mCallback = callback;
		mDaoRequestList = CommunityDao.getCommunityList(mDaoListListener);
	}

	/**
	 * コンテントをDBから取得します。
	 */
	private AbstractDao.ListListener<Community> mDaoListListener = new AbstractDao.ListListener<Community>() {
		@Override
		public void onSucceeded(AbstractDao.DaoRequest req, List<Community> result) {
			Log.v(TAG, "successed dao list listener"+result.size());
			mDaoRequestList = null;

			communityList = result;
			// Local data goes to the caller before the server update check starts.
			mCallback.onFetched(result, From.LOCAL);

			// update date check
			mNetRequestUpdatedDate = CommonClient.getUpdateDate(ContentType.COMMUNITY, mCommonClientListener);
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest req, DaoException ex) {
			Log.i(TAG, "failed dao list listener", ex);
			mDaoRequestList = null;
			// Database errors are wrapped with code -99007 so every failure reaches the caller as
			// an IPLAssException; a local failure ends the chain.
			IPLAssException e = new IPLAssException(null, -99007, ex);

			mCallback.onFailed(e, From.LOCAL, ErrorLevel.ERROR);
		}
	};

	/**
	 * 更新日時をサーバーから取得します。
	 */
	private IPLAssClient.Listener<Map<ContentType, Date>> mCommonClientListener = new IPLAssClient.Listener<Map<ContentType, Date>>() {
		@Override
		public void onSucceeded(Map<ContentType, Date> updateDateMap) {
			Log.v(TAG, "successed CommonClient listener");
			mNetRequestUpdatedDate = null;

			// A missing entry gives null, which isNeedToUpdate treats as needing an update.
			mUpdatedDate = updateDateMap.get(ContentType.COMMUNITY);

			if(isNeedToUpdate(mUpdatedDate)) {
				// update contents
				mNetRequestList = CommunityClient.getCommunityList(mNetListListener);
			}
			else {
				// nop
				mCallback.onCompleted();
			}
		}

		@Override
		public void onFailed(IPLAssException ex) {
			Log.i(TAG, "failed CommonClient listener", ex);
			mNetRequestUpdatedDate = null;

			// Example: with 5 communities already delivered the failure is WARN; with none or null
			// it is ERROR.
			ErrorLevel level = (communityList != null && communityList.size() != 0) ? ErrorLevel.WARN : ErrorLevel.ERROR;
			mCallback.onFailed(ex, From.NET, level);
		}
	};

	/**
	 * コンテント一覧をサーバーから取得します。
	 * ソートも行います。
	 */
	private IPLAssClient.Listener<List<Community>> mNetListListener = new IPLAssClient.Listener<List<Community>>() {
		@Override
		public void onSucceeded(List<Community> result) {
			Log.v(TAG, "successed list net listener "+result.size());
			mNetRequestList = null;
			communityList = result;

			if(communityList != null) {
				// Sorted in place before saving, so stored and delivered order match: newest start
				// first, null elements and null dates last.
				Collections.sort(communityList, new Comparator<Community>() {

					@Override
					public int compare(Community lhs, Community rhs) {
						int ret = 0;

						if(lhs == null && rhs == null) {
							// both null
							ret = 0;
						}
						else if(lhs == null) {
							ret = 1;
						}
						else if(rhs == null) {
							ret = -1;
						}
						else if(lhs.getContentStartAt() == null && rhs.getContentStartAt() == null) {
							ret = 0;
						}
						else if(lhs.getContentStartAt() == null) {
							ret = 1;
						}
						else if(rhs.getContentStartAt() == null) {
							ret = -1;
						}
						else {
							// Negation reverses ascending order: starts at times 200 and 100 give
							// compareTo 1, negated to -1, so 200 sorts first.
							ret = lhs.getContentStartAt().compareTo(rhs.getContentStartAt()) * -1;
						}
						return ret;
					}
				});
			}

			// Delivery of the server list waits until this save finishes, in either outcome.
			mDaoRequestSave = CommunityDao.replaceCommunityList(result, mDaoSaveListener);
		}

		@Override
		public void onFailed(IPLAssException ex) {
			Log.i(TAG, "failed list net listener", ex);
			mNetRequestList = null;

			ErrorLevel level = (communityList != null && communityList.size() != 0) ? ErrorLevel.WARN : ErrorLevel.ERROR;
			mCallback.onFailed(ex, From.NET, level);
		}
	};

	/**
	 * 取得したデータをDBに保存します。
	 */
	private AbstractDao.SaveListener mDaoSaveListener = new AbstractDao.SaveListener() {
		@Override
		public void onSucceeded(AbstractDao.DaoRequest req) {
			Log.v(TAG, "successed dao save listener");
			onFinished();
			mCallback.onCompleted();

			// Skipped when the save fails, so the old date stays and the next run downloads again.
			FocoAppPrefs.setUpdateDateForCommunity(mUpdatedDate);
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest req, DaoException ex) {
			Log.i(TAG, "failed dao save listener", ex);
			onFinished();
			IPLAssException e = new IPLAssException(null, -99007, ex);
			// WARN because the downloaded list was already delivered by onFinished.
			mCallback.onFailed(e, From.NET, ErrorLevel.WARN);
		}

		private void onFinished() {
			mDaoRequestSave = null;
			mCallback.onFetched(communityList, From.NET);
		}
	};

	/**
	 * 更新の必要があるか。
	 *
	 * @param serverUpdateDate サーバー側更新日時
	 * @return true: 更新が必要, false: 更新は不要
	 */
	private boolean isNeedToUpdate(Date serverUpdateDate) {
		Date date = FocoAppPrefs.getUpdateDateForCommunity();
		// Any null date, or any difference in milliseconds, means the list must be downloaded.
		return (date == null || serverUpdateDate == null || date.getTime() != serverUpdateDate.getTime());
	}
}
