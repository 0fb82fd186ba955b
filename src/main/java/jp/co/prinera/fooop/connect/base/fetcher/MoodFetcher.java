/*
 * Downloads the mood list from the server and replaces the local database copy with it. request()
 * starts the search. Its success listener keeps the list in mMood and starts the save, and the
 * save listener delivers that list through onFetched before reporting onCompleted or a LOCAL WARN
 * failure. Nothing is read from the database here, so onFetched fires only after a successful
 * download.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import com.zalsavel.util.Log;

import java.util.List;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.MoodDao;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.MachiTweetClient;
import jp.co.prinera.fooop.connect.base.model.Mood;

public class MoodFetcher {
	private static final String TAG = MoodFetcher.class.getSimpleName();

	private AbstractDao.DaoRequest mDaoRequestSave = null;
	private IPLAssClient.RequestTask mNetRequestList = null;
	private Callback mCallback = null;
	/**
	 * Kept across calls on the same instance, so a later failed download is graded against the
	 * last successful list.
	 */
	private List<Mood> mMood = null;

	public enum From {
		LOCAL,
		NET,
	}

	public enum ErrorLevel {
		ERROR,
		WARN,
	}

	public static abstract class Callback {
		public void onFetched(List<Mood> mood) {};
		public void onFailed(IPLAssException error, From from, ErrorLevel level) {};
		public void onCompleted() {};
	}

	/**
	 * 気持ち一覧取得
	 *
	 * @param callback 結果コールバック通知先
	 */
	public void getMoodList(Callback callback) {
		request(callback);
	}

	public void cancel() {
		if (mDaoRequestSave != null) {
			mDaoRequestSave.cancel(); mDaoRequestSave = null;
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
		mNetRequestList = MachiTweetClient.searchMood(mNetListListener);
	}

	/**
	 * Net取得
	 */
	private IPLAssClient.Listener<List<Mood>> mNetListListener = new IPLAssClient.Listener<List<Mood>>(){
		@Override
		public void onSucceeded(List<Mood> mood) {
			Log.v(TAG, "successed list net listener " + mood.size());

			// 取得成功
			mNetRequestList = null;
			mMood = mood;
			// The save starts only after mMood is set, because both save outcomes deliver mMood
			// through onFinished.
			mDaoRequestSave = MoodDao.replaceMoodList(mood, mDaoSaveListener);
		}

		@Override
		public void onFailed(IPLAssException error) {
			Log.i(TAG, "failed list net listener", error);

			// 取得失敗
			mNetRequestList = null;
			// mMood is set only by a successful download, so a fresh instance always gets ERROR
			// here; WARN needs an earlier successful run on this instance.
			ErrorLevel level = ((mMood != null && mMood.size() != 0) ? ErrorLevel.WARN : ErrorLevel.ERROR);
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
			onFinished();
			mCallback.onCompleted();
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest daoRequest, DaoException error) {
			Log.i(TAG, "failed dao save listener", error);
			onFinished();
			IPLAssException e = new IPLAssException(null, Integer.valueOf(-99007), error);
			// This failure still follows onFetched, so the downloaded list reaches the caller;
			// WARN shows that only the local copy was affected. Code -99007 wraps the DaoException
			// as the cause.
			mCallback.onFailed(e, From.LOCAL, ErrorLevel.WARN);
		}

		// Shared by both save outcomes, so the downloaded list is delivered whether or not it was
		// stored.
		private void onFinished() {
			mDaoRequestSave = null;
			mCallback.onFetched(mMood);
		}
	};
}
