/*
 * Sets the read flag on community information items and sends the change to two places at once,
 * the local DAO and the server. request starts both requests together, and each success listener
 * sets its own finished flag; onFinishRequest reports onCompleted only after both flags are set. A
 * failed local save cancels both requests and reports LOCAL, while a network failure reports NET
 * and leaves the local save running. The callback may be null, since every call to it is guarded.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.CommunityInformationDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.http.CommunityInformationClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.CommunityInformation;

/** フーコム情報マーカー.<br>
 */
public class CommunityInformationMarker {
	private static final String TAG = CommunityInformationMarker.class.getSimpleName();

	// 通知としてのタイプ
	public static enum From {
		LOCAL, NET
	};

	// 上流クラスから指定されるリスナ
	public abstract static class Callback {
		public void onCompleted() {
		}

		public void onFailed(IPLAssException e, From from) {
		}
	}

	private Callback mCallback = null;
	private AbstractDao.DaoRequest mDaoRequest = null;
	private IPLAssClient.RequestTask mNetRequest = null;
	/**
	 * Both flags must be true before onCompleted fires; request clears them each time.
	 */
	private boolean mFinishedDao = false;
	private boolean mFinishedNet = false;

	/** 単数指定のラッパ
	 * @param コミュニティ情報
	 * @param 読んだならtrue
	 * @param コールバック
	 */
	public void markCommunity(CommunityInformation communityInfo, boolean readed, Callback callback) {
		// A single item goes through the same list path, so the server receives a one-element ID
		// list.
		List<CommunityInformation> communityInfos = new ArrayList<CommunityInformation>();
		communityInfos.add(communityInfo);
		markCommunityInfoList(communityInfos, readed, callback);
	}

	/** 複数指定でフーコム情報リストの読んだフラグを更新.<br>
	 * ローカルとネットの二箇所を更新するのを透過
	 * @param コミュニティ情報リスト
	 * @param 読んだならtrue
	 * @param コールバック
	 */
	public void markCommunityInfoList(List<CommunityInformation> communityInfos, boolean readed, Callback callback) {
		request(communityInfos, readed, callback);
	}
	
	/**
	 * ローカルDBの永続化と、フーコムSVへの読んだフラグ送信リクエストを作成-待機.<br>
	 * @param フーコム情報リスト
	 * @param true:読んだ / false:読んでない
	 * @param Callbackリスナ
	 */
	private void request(List<CommunityInformation> communityInfos, boolean readedStatus, Callback callback) {
		mCallback = callback;
		
		// リストの順に追加
		List<String> informationIds = new ArrayList<String>();
		// Each item's read flag is changed on the caller's own object before saving, and the IDs
		// keep list order; an empty list still starts both requests, with no IDs.
		for (CommunityInformation communityInfo: communityInfos) {
			communityInfo.setReadFlag(readedStatus);
			informationIds.add(communityInfo.getInformationId());
		}

		// オブジェクトのステータスを変更
		mDaoRequest = CommunityInformationDao.setCommunityInfoList(communityInfos, mDaoListener);
		// リクエスト作成-進行
		mNetRequest = CommunityInformationClient.updateCommunityInfoStatus(informationIds, readedStatus, mNetListener);
		
		// Clearing the flags makes the completion check wait for this request's two results.
		mFinishedNet = false;
		mFinishedDao = false;
	}

	private AbstractDao.SaveListener mDaoListener = new AbstractDao.SaveListener() {
		@Override
		public void onSucceeded(AbstractDao.DaoRequest request) {
			Log.v(TAG, "successed dao save listener");
			mFinishedDao = true;
			onFinishRequest();
		}

		@Override
		public void onFailed(AbstractDao.DaoRequest request, DaoException ex) {
			Log.i(TAG, "failed dao save listener", ex);

			// A local failure cancels the pending network update as well before reporting LOCAL.
			cancel();

			IPLAssException e = new IPLAssException(null, -99007, ex);
			if (mCallback != null) {
				mCallback.onFailed(e, From.LOCAL);
			}
		}
	};

	private IPLAssClient.Listener<Void> mNetListener = new IPLAssClient.Listener<Void>() {
		@Override
		public void onSucceeded(Void res) {
			Log.v(TAG, "successed net listener");

			mFinishedNet = true;
			onFinishRequest();
		}

		@Override
		public void onFailed(IPLAssException ex) {
			Log.i(TAG, "failed list net listener", ex);

			// Nothing is cancelled here, so the local save keeps going, but onCompleted never
			// fires for this request because mFinishedNet stays false.
			if (mCallback != null) {
				mCallback.onFailed(ex, From.NET);
			}
		}
	};

	/**
	 * 二つのサービスが終了したことをチェックし、終了時の後処理を実行.<br>
	 */
	private void onFinishRequest() {
		// Whichever listener finishes second triggers completion; the first one only sets its
		// flag.
		if (mFinishedDao && mFinishedNet) {
			mDaoRequest = null;
			mNetRequest = null;
			if (mCallback != null) {
				mCallback.onCompleted();
			}
		}
	}

	/**
	 * フーコム情報の読んだフラグ更新リクエストをキャンセルする.
	 * リクエストが設定されていないとき、何もしない.
	 */
	public void cancel() {
		// Each handle is cancelled and cleared on its own; the finished flags are left as they
		// are.
		if (mDaoRequest != null) {
			mDaoRequest.cancel();
			mDaoRequest = null;
		}

		if (mNetRequest != null) {
			mNetRequest.cancel();
			mNetRequest = null;
		}
	}

}
