/*
 * Loads community information in stages: the cached rows from the local DAO are reported as LOCAL,
 * then the server's update date for COMMUNITY_INFORMATION is requested and compared with the date
 * kept in FocoAppPrefs. Only when the two dates differ is the full list fetched over the network,
 * sorted, written back through the DAO and reported as NET, and only after a successful save is
 * the new date stored. Each stage is started from the success listener of the stage before it, so
 * a failure ends the chain after onFailed. All stages share the fields of one instance, so a new
 * request overwrites the callback and community ID of any request still running.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.CommunityInformationDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.http.CommonClient;
import jp.co.prinera.fooop.connect.base.http.CommunityInformationClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.CommunityInformation;
import jp.co.prinera.fooop.connect.common.StaticTables;

/** フーコム情報フェッチャ.<br> 
 */
public class CommunityInformationFetcher {
	private static final String TAG = CommunityInformationFetcher.class.getSimpleName();

	// 上流クラスから指定されるリスナ
	public abstract static class Callback {
		/**
         * フーコム情報を取得したとき呼ばれる. LOCAL時も呼び出されることに注意.
         * 
         * @param communityInfos 取得したフーコム情報リスト
         * @param from LOCAL はローカルDBから、NETはHTTPから取得したことを示す.
         */
		public void onFetched(List<CommunityInformation> communityInfos, From from) {
		}
		/**
		 * Level is WARN when a non-empty list is already held, so the caller still has data to
		 * show, and ERROR when none is held; a failed local read is always ERROR and a failed save
		 * always WARN.
		 */
		public void onFailed(IPLAssException e, From from, ErrorLevel level) {
		}
		/**
		 * Called when the stored date already matches the server's, or after the save succeeds; no
		 * failure path calls it.
		 */
		public void onCompleted() {
		}
	}

    public static enum From {
    	LOCAL, NET
    };

    public static enum ErrorLevel {
    	ERROR, WARN
    };

	// 実行中リクエスト
	private AbstractDao.DaoRequest mDaoRequestList = null;
	/**
	 * Holds the latest list seen, first the local read result and then the network result; whether
	 * it is empty decides the ErrorLevel of network failures.
	 */
	private List<CommunityInformation> communityInfosList = null;
	private IPLAssClient.RequestTask mNetRequestUpdatedDate = null;
	/**
	 * Kept from the update-date step until the save succeeds, and only then written to
	 * FocoAppPrefs.
	 */
	private Date mUpdatedDate = null;
	private IPLAssClient.RequestTask mNetRequestList = null;
	private AbstractDao.DaoRequest mDaoRequestSave = null;
	/**
	 * Every listener calls this without a null check, so the callback passed to the public methods
	 * must not be null.
	 */
	private CommunityInformationFetcher.Callback mCallback = null;
	/**
	 * Null on the full-list path; set by requestById and applied only when the NET list is
	 * delivered.
	 */
	private String mCommunityId = null;

	private AbstractDao.ListListener<CommunityInformation> mDaoListListener = new AbstractDao.ListListener<CommunityInformation>() {
		@Override
		public void onSucceeded(AbstractDao.DaoRequest req, List<CommunityInformation>result) {
			Log.v(TAG, "successed dao list listener" + result.size());
			
			mDaoRequestList = null;

			// Unlike the by-ID listener, this one reports the local result even when it is empty.
			communityInfosList = result;
			// 一旦DBのデータをコールバック
			mCallback.onFetched(result, From.LOCAL);
	
			// The update-date check starts only after the local rows are reported, so the caller
			// sees LOCAL data before any NET outcome.
			mNetRequestUpdatedDate = CommonClient.getUpdateDate(StaticTables.ContentType.COMMUNITY_INFORMATION, mCommonClientListener);
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest req, DaoException ex) {
			Log.i(TAG, "failed dao list listener", ex);

			// TODO エラーケース
			mDaoRequestList = null;
			// Every DAO error in these classes is wrapped with code -99007; a failed local read
			// ends the chain and no network step follows.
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
			// A map without this content type yields null, which isNeedToUpdate treats as needing
			// a refresh.
			mUpdatedDate = updateDate.get(StaticTables.ContentType.COMMUNITY_INFORMATION);
			if (isNeedToUpdate(mUpdatedDate)) {
				// 下位データの更新が必要
				mNetRequestList = CommunityInformationClient.getCommunityInfoList(mNetListListener);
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

			// Example: 3 rows were read locally, so the caller keeps them and gets WARN; with no
			// rows, or a null list, it gets ERROR.
			ErrorLevel level = (communityInfosList != null && communityInfosList.size() != 0) ? ErrorLevel.WARN : ErrorLevel.ERROR;
			mCallback.onFailed(ex, From.NET, level);
		}
	};

	private IPLAssClient.Listener<List<CommunityInformation>> mNetListListener = new IPLAssClient.Listener<List<CommunityInformation>>() {
		@Override
		public void onSucceeded(List<CommunityInformation> communityInfos) {
			Log.v(TAG, "successed list net listener " + communityInfos.size());
			
			// リクエストインスタンスをクリア
			mNetRequestList = null;
			// Collections.sort reorders this same list object, so the list saved on the next step
			// and the one delivered later share the sorted order.
			communityInfosList = communityInfos;
			
			if (communityInfosList != null){
				// Orders by content start, newest first, with null elements and entries lacking a
				// start placed last. Example: starts 10:00, null, 12:00 become 12:00, 10:00, null.
				Collections.sort(communityInfosList, new Comparator<CommunityInformation>() {
					@Override
					public int compare(CommunityInformation lhs, CommunityInformation rhs) {
						int ret = 0;
						// When both sides are null, ret stays 0 and they count as equal.
						if ( lhs != null || rhs != null ) {
							if ( lhs == null ) {
								// 左だけnullなら rhs小
								ret = 1;
							} else if ( rhs == null ) {
								// 右だけnullならlhs小
								ret = -1;
							} else if ( lhs.getContentStart() == null && rhs.getContentStart() == null ) {
								// 両方ともnullなら等しい
								ret = 0;
							} else if ( lhs.getContentStart() == null ) {
								// 左だけnullなら rhs小
								ret = 1;
							} else if ( rhs.getContentStart() == null ) {
								// 右だけnullならlhs小
								ret = -1;
							} else {
								// 開始日時の降順
								ret = lhs.getContentStart().compareTo(rhs.getContentStart()) * -1;
							}
						}
						return ret;
					}
				});
			}
			
			// The sorted list replaces the stored list as a whole; mDaoSaveListener then delivers
			// it.
			mDaoRequestSave = CommunityInformationDao.replaceCommunityInfoList(communityInfos, mDaoSaveListener);
		}

		@Override
		public void onFailed(IPLAssException ex) {
			Log.i(TAG, "failed list net listener", ex);

			// リクエストインスタンスをクリア
			mNetRequestList = null;
			ErrorLevel level = (communityInfosList != null && communityInfosList.size() != 0) ? ErrorLevel.WARN : ErrorLevel.ERROR;
			mCallback.onFailed(ex, From.NET, level);
		}
	};

	private AbstractDao.SaveListener mDaoSaveListener = new AbstractDao.SaveListener() {
		@Override
		public void onSucceeded(AbstractDao.DaoRequest request) {
			Log.v(TAG, "successed dao save listener");

			// The NET list goes out before onCompleted, filtered by mCommunityId when the request
			// came from requestById.
			onFinished();

			// The server date is stored after this call and only on this success path, so a failed
			// save leaves the old date and the next run fetches again.
			mCallback.onCompleted();

			// 更新日時を保存
			FocoAppPrefs.setUpdatedDateForCommunityInformation(mUpdatedDate);
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest request, DaoException ex) {
			Log.i(TAG, "failed dao save listener", ex);

			// Even after a failed save the fetched list is delivered as NET, and the failure is
			// reported as WARN because data is available.
			onFinished();

			IPLAssException e = new IPLAssException(null, -99007, ex);
			mCallback.onFailed(e, From.NET, ErrorLevel.WARN);
		}

		private void onFinished() {
			mDaoRequestSave = null;
			mCallback.onFetched(filterList(mCommunityId, communityInfosList), From.NET);
		}
	};

	/** フーコム情報リストを取得.<br>
	 */
	public void getCommunityInfoList(Callback callback) {
		request( callback);
	}

	/** フーコム情報をコミュニティIDを元に取得.<br>
	 */
	public void getCommunityInfoByIdList(String communityId, Callback callback) {
		requestById(communityId, callback);
	}
	
	/** リクエストをスタンバイ.<br>
	 * @param Callbackリスナ
	 */
	private void request( Callback callback) {
		mCallback = callback;
		// Clearing the ID makes filterList pass the whole list through when NET data arrives.
		mCommunityId = null;

		mDaoRequestList = CommunityInformationDao.getCommunityInfoList(mDaoListListener);
	}

	/**
	 * Same chain as mDaoListListener, except that an empty local result is not reported and
	 * becomes null, so later network failures report ERROR.
	 */
	private AbstractDao.ListListener<CommunityInformation> mIdDaoListListener = new AbstractDao.ListListener<CommunityInformation>() {
		@Override
		public void onSucceeded(AbstractDao.DaoRequest req, List<CommunityInformation>result) {
			Log.v(TAG, "successed dao list listener" + result.size());
			
			mDaoRequestList = null;

			communityInfosList = result;
			// 一旦DBのデータをコールバック
			if (communityInfosList != null && communityInfosList.size() > 0) {
				mCallback.onFetched(result, From.LOCAL);
			} else {
				communityInfosList  = null;
			}
	
			// The stored update date is shared with the full-list path, so when it matches the
			// server's date the chain ends with onCompleted and no network fetch, whatever the ID.
			mNetRequestUpdatedDate = CommonClient.getUpdateDate(StaticTables.ContentType.COMMUNITY_INFORMATION, mCommonClientListener);
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest req, DaoException ex) {
			Log.i(TAG, "failed dao list listener", ex);

			// TODO エラーケース
			mDaoRequestList = null;
			IPLAssException e = new IPLAssException(null, -99007, ex);
			mCallback.onFailed(e, From.LOCAL, ErrorLevel.ERROR);
		}
	};

	/** リクエストをスタンバイ.<br>
	 * @param Callbackリスナ
	 */
	private void requestById( String communityId, Callback callback) {
		mCallback = callback;
		mCommunityId = communityId;

		// mIdDaoListListener continues into the same update-date and network stages as the
		// full-list path.
		mDaoRequestList = CommunityInformationDao.getCommunityInfoByIdList(communityId, mIdDaoListListener);
	}
	
	/**
	 * The network step fetches and saves the list of every community. A request by community ID
	 * is reported only that community's entries; a null ID passes the list through.
	 */
	private List<CommunityInformation> filterList(String communityId, List<CommunityInformation> infos) {
		if (communityId == null || infos == null) {
			return infos;
		}
		List<CommunityInformation> ret = new ArrayList<CommunityInformation>();
		for (CommunityInformation info : infos) {
			// Kept entries stay in sorted order and null elements are skipped. Example: for ID c1,
			// entries with IDs c1, c2, c1 yield two items.
			if (info != null && communityId.equals(info.getCommunityId())) {
				ret.add(info);
			}
		}
		return ret;
	}

	/**
	 * 取得したフーコム情報の更新日時と前回の取得の更新日時を比較して更新の要否を判断する.
	 *
	 * @param serverUpdatedDate サーバから取得した更新日時
	 * @return true:必要 / false:不要
	 */
	private boolean isNeedToUpdate(Date serverUpdatedDate) {
		Date d = FocoAppPrefs.getUpdatedDateForCommunityInformation();
		// Compares millisecond values, not Date identity. Example: stored 1000 and server 1000
		// give false and the chain ends with onCompleted; a null on either side forces a fetch.
		if (d == null || serverUpdatedDate == null || d.getTime() != serverUpdatedDate.getTime()) {
			return true;
		} else {
			return false;
		}
	}
	
}
