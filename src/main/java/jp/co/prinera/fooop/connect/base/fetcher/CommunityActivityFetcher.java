/*
 * Loads community activities in two stages and reports each stage to one caller-supplied Callback.
 * A local database read is delivered first as From.LOCAL. Then the server's update date for the
 * activity content type is fetched and compared with the date kept in app preferences; only when
 * they differ is the full list downloaded, sorted newest first, saved over the stored list and
 * delivered as From.NET. Each listener starts the next step, and the pending request handles are
 * kept in fields so cancel can stop the step being waited on. The callback, the latest list and
 * the server date are fields shared by all listeners, so starting a second request replaces the
 * callback the first one reports to.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.CommunityActivityDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.CommunityActivityClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.CommunityActivity;
import jp.co.prinera.fooop.connect.common.StaticTables.ContentType;

/**
 * コミュニティアクティビティのfetcher
 *
 *
 */
public class CommunityActivityFetcher {
	private static final String TAG = CommunityActivityFetcher.class.getSimpleName();

	/**
	 * Tells the caller whether a delivered list came from the local database or from the server
	 * path.
	 */
	public enum From {LOCAL, NET}

	/**
	 * Every method has an empty body, so a caller overrides only the events it needs; onCompleted
	 * is reached only when the chain ends without a failure.
	 */
	public static abstract class Callback {
		public void onFetched(List<CommunityActivity> communityActivities, From from) {};
		public void onFailed(IPLAssException e, From from, ErrorLevel level) {};
		public void onCompleted() {};
	}

	/**
	 * Each handle is set when its step starts and set back to null in that step's listener.
	 */
	private AbstractDao.DaoRequest mDaoRequestList = null;
	private AbstractDao.DaoRequest mDaoRequestSave = null;
	private IPLAssClient.RequestTask mNetRequestUpdatedDate = null;
	/**
	 * Result of filterList in the id-based chain, or null when the local read returned nothing.
	 */
	private List<CommunityActivity> communityActivityById = null;
	private IPLAssClient.RequestTask mNetRequestList = null;

	/**
	 * WARN means the caller already has data to show; ERROR means it has none.
	 */
	public enum ErrorLevel {
		ERROR,
		WARN,
	}

	private Callback mCallback = null;
	/**
	 * Latest list seen, first from the database and then from the server; whether it is empty
	 * decides the error level of later network failures.
	 */
	private List<CommunityActivity> mCommunityActivities = null;
	/**
	 * Server update date, written to preferences only after a successful save so the next
	 * isNeedToUpdate compares against it.
	 */
	private Date mUpdatedDate = null;
	/**
	 * Community id set by requestById and matched by filterList.
	 */
	private String communityIdStr = null;

    /**
     * 通信のキャンセル
     */
	public void cancel() {
		// Each listener clears its own handle before starting the next step, so this cancels
		// whichever step the chain is waiting on.
		if(mDaoRequestList != null) {
			mDaoRequestList.cancel();
			mDaoRequestList = null;
		}

		if(mDaoRequestSave != null) {
			mDaoRequestSave.cancel();
			mDaoRequestSave = null;
		}

		if(mNetRequestUpdatedDate != null) {
			mNetRequestUpdatedDate.cancel();
			mNetRequestUpdatedDate = null;
		}

		if(mNetRequestList != null) {
			mNetRequestList.cancel();
			mNetRequestList = null;
		}
	}

    /**
     * コンテントの一覧を取得します。
     *
     * @param callback コールバック
     */
	public void getCommunityActivityList(Callback callback) {
		request(callback);
	}

	/**
	 * Dao要求を作成し、実行します。
	 *
	 *
	 * @param callback コールバック
	 */
	private void request(Callback callback) {
		// Stored before the request starts because every listener reports through mCallback.
		mCallback = callback;
		mDaoRequestList = CommunityActivityDao.getCommunityActivityList(mDaoListListener);
	}

	/**
	 * コンテントをDBから取得します。
	 */
	private AbstractDao.ListListener<CommunityActivity> mDaoListListener = new AbstractDao.ListListener<CommunityActivity>() {
		@Override
		public void onSucceeded(AbstractDao.DaoRequest req, List<CommunityActivity> result) {
			Log.v(TAG, "successed dao list listener"+result.size());
			mDaoRequestList = null;

			mCommunityActivities = result;
			// Local data is delivered before the server is asked, so the caller can show stored
			// activities while the update check runs.
			mCallback.onFetched(result, From.LOCAL);

			// update date check
			mNetRequestUpdatedDate = CommonClient.getUpdateDate(ContentType.COMMUNITY_ACTIVITY, mCommonClientListener);
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest req, DaoException ex) {
			Log.i(TAG, "failed dao list listener", ex);
			mDaoRequestList = null;
			// Database errors are wrapped with code -99007 so every failure reaches the caller as
			// an IPLAssException.
			IPLAssException e = new IPLAssException(null, -99007, ex);

			// A local read failure ends the chain: no server check follows and onCompleted is not
			// called.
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

			// A missing entry in the map gives null, which isNeedToUpdate treats as needing an
			// update.
			mUpdatedDate = updateDateMap.get(ContentType.COMMUNITY_ACTIVITY);

			// When the dates match, the local list already delivered stands and the chain ends
			// with onCompleted.
			if(isNeedToUpdate(mUpdatedDate)) {
				// update contents
				mNetRequestList = CommunityActivityClient.getCommunityActivityList(mNetListListener);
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

			// Example: after 3 local activities were delivered this is WARN, since the caller
			// still has data; with none or null it is ERROR.
			ErrorLevel level = (mCommunityActivities != null && mCommunityActivities.size() != 0) ? ErrorLevel.WARN : ErrorLevel.ERROR;
			mCallback.onFailed(ex, From.NET, level);
		}
	};

	/**
	 * コンテント一覧をサーバーから取得します。
	 * ソートも行います。
	 */
	private IPLAssClient.Listener<List<CommunityActivity>> mNetListListener = new IPLAssClient.Listener<List<CommunityActivity>>() {
		@Override
		public void onSucceeded(List<CommunityActivity> result) {
			Log.v(TAG, "successed list net listener "+result.size());
			mNetRequestList = null;
			mCommunityActivities = result;

			if(mCommunityActivities != null) {
				// Sorted in place before saving, so the stored and delivered lists share one
				// order: newest start first, null elements and null start dates last.
				Collections.sort(mCommunityActivities, new Comparator<CommunityActivity>() {

					@Override
					public int compare(CommunityActivity lhs, CommunityActivity rhs) {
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
						else if(lhs.getContentStart() == null && rhs.getContentStart() == null) {
							ret = 0;
						}
						else if(lhs.getContentStart() == null) {
							ret = 1;
						}
						else if(rhs.getContentStart() == null) {
							ret = -1;
						}
						else {
							// Negating reverses ascending order: starts at times 200 and 100 give
							// compareTo 1, negated to -1, so 200 comes first.
							ret = lhs.getContentStart().compareTo(rhs.getContentStart()) * -1;
						}
						return ret;
					}
				});
			}

			// The server list replaces the stored list; delivery to the caller waits until the
			// save finishes.
			mDaoRequestSave = CommunityActivityDao.replaceCommunityActivityList(result, mDaoSaveListener);
		}

		@Override
		public void onFailed(IPLAssException ex) {
			Log.i(TAG, "failed list net listener", ex);
			mNetRequestList = null;

			ErrorLevel level = (mCommunityActivities != null && mCommunityActivities.size() != 0) ? ErrorLevel.WARN : ErrorLevel.ERROR;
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
			// onFinished delivers the server list before onCompleted, so the caller has the data
			// when the chain ends.
			onFinished();
			mCallback.onCompleted();

			// If the save fails this is skipped and the stored date stays old, so the next run
			// finds a mismatch and downloads again.
			FocoAppPrefs.setUpdateDateForCommunityActivity(mUpdatedDate);
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest req, DaoException ex) {
			Log.i(TAG, "failed dao save listener", ex);
			onFinished();
			IPLAssException e = new IPLAssException(null, -99007, ex);
			// WARN because onFinished has already delivered the downloaded list.
			mCallback.onFailed(e, From.NET, ErrorLevel.WARN);
		}

		// Used by both save outcomes, so the server list is delivered whether or not it was
		// stored.
		private void onFinished() {
			mDaoRequestSave = null;
			mCallback.onFetched(mCommunityActivities, From.NET);
		}
	};

	/**
	 * idを指定したときのコミュニティアクティビティ取得
	 */
	private AbstractDao.ListListener<CommunityActivity> mIdDaoListListener = new AbstractDao.ListListener<CommunityActivity>() {
		// Same chain as mDaoListListener, except the local result is filtered by community id, and
		// an empty or null result delivers nothing before the update check; the server stage
		// reuses the full-list listeners.
		@Override
		public void onSucceeded(AbstractDao.DaoRequest req, List<CommunityActivity> result) {
			mDaoRequestList = null;
			mCommunityActivities = result;

			if( mCommunityActivities != null &&  mCommunityActivities.size() > 0) {
                Log.v(TAG, "filter started");
                communityActivityById = filterList(communityIdStr,mCommunityActivities);
                Log.v(TAG, "filter endeded");
                mCallback.onFetched(result, From.LOCAL);
            } else {
				// Null here makes a later network failure report ERROR.
				mCommunityActivities = null;
                communityActivityById = null;
			}


			// update date check
			mNetRequestUpdatedDate = CommonClient.getUpdateDate(ContentType.COMMUNITY_ACTIVITY, mCommonClientListener);
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest req, DaoException ex) {
			mDaoRequestList = null;
			IPLAssException e = new IPLAssException(null, -99007, ex);

			mCallback.onFailed(e, From.LOCAL, ErrorLevel.ERROR);
		}
	};

	/**
	 * idコンテントの一覧を取得します。
	 *
	 * @param contentId コンテントID
	 * @param callback コールバック
	 */
	public void getCommunityActivityById(String contentId, Callback callback) {
		requestById(contentId, callback);
	}
	/**
	 * Dao要求を作成し、実行します。
	 *
	 *
	 * @param callback コールバック
	 */
	private void requestById(String contentId, Callback callback) {
		communityIdStr = contentId;
		mCallback = callback;
		mDaoRequestList = CommunityActivityDao.getCommunityActivityInfoById(contentId, mIdDaoListListener);
	}

    /**
     * データをフィルターする
     *
     * @param communityId コミュIdコード
     * @param communityAcvitites コミュニティアクティビティリスト
     * @return フィルタリング後のリスト
     */
    private List<CommunityActivity> filterList(String communityId,List<CommunityActivity> communityAcvitites) {
        // Returns matching activities in input order; an empty input list returns null instead of
        // an empty list.
        List<CommunityActivity> ret = new ArrayList<CommunityActivity>();

        Iterator<CommunityActivity> iterator = communityAcvitites.iterator();

        if (iterator.hasNext()) {
            while (iterator.hasNext()) {
                CommunityActivity info = iterator.next();

                // Activities with no promoter community id never match.
                if(info.getPromoterCommunityId() != null && info.getPromoterCommunityId().equals(communityIdStr)) {
                    ret.add(info);
                }
            }
        } else {
            ret = null;
        }

        return ret;
    }


	/**
	 * 更新の必要があるか。
	 *
	 * @param serverUpdateDate サーバー側更新日時
	 * @return true: 更新が必要, false: 更新は不要
	 */
	private boolean isNeedToUpdate(Date serverUpdateDate) {
		Date date = FocoAppPrefs.getUpdateDateForCommunityActivity();
		// Any null date counts as needing an update; otherwise any difference in milliseconds,
		// older or newer, triggers a download.
		return (date == null || serverUpdateDate == null || date.getTime() != serverUpdateDate.getTime());
	}
}
