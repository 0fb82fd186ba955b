/*
 * Sets or clears the read flag on one or more notices, both in the local database and on the
 * server, with the two updates running side by side. request() flips the flag on each model,
 * collects the IDs, and starts the DAO write and the network update together. mFinishedDao and
 * mFinishedNet record each success, and onFinishRequest reports onCompleted only once both are
 * true. A DAO failure cancels both tasks and reports From.LOCAL, while a network failure reports
 * From.NET and leaves the database task alone.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.dao.InformationDao;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.InformationClient;
import jp.co.prinera.fooop.connect.base.model.Information;

public class InformationMarker {
	private static final String TAG = InformationMarker.class.getSimpleName();

	private AbstractDao.DaoRequest mDaoRequest = null;
	private IPLAssClient.RequestTask mNetRequest = null;
	/**
	 * Both flags are reset in request() and set only by the success listeners; completion needs
	 * both.
	 */
	private boolean mFinishedDao = false;
	private boolean mFinishedNet = false;
	private Callback mCallback = null;

	public enum From {
		LOCAL,
		NET,
	}

	public static abstract class Callback {
		public void onCompleted() {};
		public void onFailed(IPLAssException error, From from) {};
	}

	/**
	 * 1つのお知らせに既読フラグを付ける
	 *
	 * @param information 既読フラグを付けたいお知らせ
	 * @param readed お知らせの既読フラグ {@code true}:既読する場合/{@code false}:未読にする場合
	 * @param callback 結果コールバック通知先
	 */
	public void markInformation(Information information, boolean readed, Callback callback) {
		// The single notice is wrapped in a one-element list so both entry points share the same
		// path.
		List<Information> informations = new ArrayList<Information>();
		informations.add(information);
		markInformationList(informations, readed, callback);
	}

	/**
	 * 複数のお知らせに既読フラグを付ける
	 *
	 * @param informations 既読フラグを付けたいお知らせリスト
	 * @param readed お知らせの既読フラグ {@code true}:既読する場合/{@code false}:未読にする場合
	 * @param callback 結果コールバック通知先
	 */
	public void markInformationList(List<Information> informations, boolean readed, Callback callback) {
		request(informations, readed, callback);
	}

	/**
	 * リクエストの中止
	 * 既読フラグ更新処理のキャンセル
	 */
	public void cancel() {
		if (mDaoRequest != null) {
			mDaoRequest.cancel(); mDaoRequest = null;
		}
		if (mNetRequest != null) {
			mNetRequest.cancel(); mNetRequest = null;
		}
	}

	private void request(List<Information> informations, boolean readed, Callback callback) {
		mCallback = callback;
		List<String> informationIds = new ArrayList<String>();
		for (Information oneInformation : informations) {
			// The caller's models are changed in place before either request starts, so the list
			// saved to the database already carries the new flag.
			oneInformation.setReadFlag(readed);
			informationIds.add(oneInformation.getInformationId());
		}
		mDaoRequest = InformationDao.setInformationList(informations, mDaoListener);
		mNetRequest = InformationClient.updateInformationStatus(informationIds , readed, mNetListener);
		// Resetting here keeps flags left over from an earlier mark on this instance from
		// combining with one success of this run to report onCompleted early.
		mFinishedNet = false;
		mFinishedDao = false;
	}

	/**
	 * DB保存終了リスナー
	 */
	private AbstractDao.SaveListener mDaoListener = new AbstractDao.SaveListener() {
		@Override
		public void onSucceeded(AbstractDao.DaoRequest daoRequest) {
			Log.v(TAG, "successed dao save listener");
			mFinishedDao = true;
			onFinishRequest();
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest daoRequest, DaoException error) {
			Log.i(TAG, "failed dao save listener", error);
			// cancel() also stops the network update and nulls both handles; since mFinishedDao
			// stays false, onCompleted cannot follow this failure.
			cancel();
			IPLAssException e = new IPLAssException(null, Integer.valueOf(-99007), error);
			// mCallback is null when a null callback was passed, and the check then skips
			// reporting.
			if(mCallback != null) {
				mCallback.onFailed(e, From.LOCAL);
			}
		}
	};

	/**
	 * Net更新終了リスナー
	 */
	private IPLAssClient.Listener<Void> mNetListener = new IPLAssClient.Listener<Void>(){

		@Override
		public void onSucceeded(Void res) {
			Log.v(TAG, "successed net listener");
			mFinishedNet = true;
			onFinishRequest();
		}

		@Override
		public void onFailed(IPLAssException error) {
			Log.i(TAG, "failed list net listener", error);
			if(mCallback != null) {
				mCallback.onFailed(error, From.NET);
			}
		}
	};

	/**
	 * DB・Net二つの処理が終わったタイミングで呼び出す
	 */
	private void onFinishRequest() {
		// Called after each success. For example, if the DAO succeeds first, true && false does
		// nothing; when the network then succeeds, true && true clears both handles and reports
		// onCompleted.
		boolean finished = mFinishedDao && mFinishedNet;
		if(finished){
			mDaoRequest = null;
			mNetRequest = null;

			// 更新処理終了
			if(mCallback != null) {
				mCallback.onCompleted();
			}
		}
	}
}
