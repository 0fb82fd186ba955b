/*
 * Fetches the list of default profile images from the server, first getting a non-member session
 * when FocoAppPrefs holds no session key. getDefaultProfileImage stores the caller's callback and
 * starts either the session request or the image request. When the session request succeeds, its
 * listener goes straight on to the image request. mNetRequest points at the network task currently
 * in flight, so cancel() can stop it, and the image listeners clear it before reporting to
 * mCallback.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import java.util.List;

import jp.co.prinera.fooop.connect.base.http.AccountClient;
import jp.co.prinera.fooop.connect.base.http.IPLAss;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.model.DefaultProfileImage;

public class DefaultProfileImageFetcher {
	private static final String TAG = DefaultProfileImageFetcher.class.getSimpleName();

	/**
	 * Holds the session task or the image task, whichever is running; it is null after an image
	 * result, a session failure or cancel().
	 */
	private IPLAssClient.RequestTask mNetRequest = null;
	private Callback mCallback = null;

	/**
	 * Both methods default to no-ops, so a caller overrides only the outcome it cares about.
	 */
	public static abstract class Callback {
		public void onSucceeded(List<DefaultProfileImage> list) {};
		public void onFailed(IPLAssException error) {};
	}

	public void getDefaultProfileImage(Callback callback) {
		request(callback);
	}

	public void cancel() {
		if (mNetRequest != null) {
			mNetRequest.cancel(); mNetRequest = null;
		}
	}

	/**
	 * リクエスト実行
	 */
	private void request(Callback callback) {
		mCallback = callback;
		// A null session key means no session exists yet, so the image request waits until
		// authNonMember reports back through mGetSessionKeyListener.
		if (FocoAppPrefs.getSessionKey() == null) {
			// セッションキーが存在しない場合 セッションキー取得
			String uuid = FocoAppPrefs.getApplicationId();
			mNetRequest = AccountClient.authNonMember(uuid, mGetSessionKeyListener);
		} else {
			mNetRequest = AccountClient.getDefaultProfileImage(mGetProfileImageListener);
		}
	}

	/**
	 * This step is reached only from request(), when no session key existed.
	 */
	private IPLAssClient.Listener<String> mGetSessionKeyListener = new IPLAssClient.Listener<String>() {
		@Override
		public void onSucceeded(String sessionKey) {
			Log.v(TAG, "successed to get sessionkey");

			// セッションキー取得成功
			mNetRequest = AccountClient.getDefaultProfileImage(mGetProfileImageListener);
		}

		@Override
		public void onFailed(IPLAssException error) {
			Log.v(TAG, "failed to get sessionkey", error);

			// セッションキー取得失敗
			mNetRequest = null;
			// The session failure is wrapped as a GET_DEFAULT_PROFILE_IMAGE error with
			// CODE_LOCAL_ERR_DATA_STRUCTURE, keeping the original as the cause, so the caller sees
			// a failure of the API it asked for rather than of the auth call.
			IPLAssException e = new IPLAssException(IPLAss.API.GET_DEFAULT_PROFILE_IMAGE, Integer.valueOf(IPLAss.CODE_LOCAL_ERR_DATA_STRUCTURE), error);
			mCallback.onFailed(e);
		}
	};

	private IPLAssClient.Listener<List<DefaultProfileImage>> mGetProfileImageListener = new IPLAssClient.Listener<List<DefaultProfileImage>>() {
		@Override
		public void onSucceeded(List<DefaultProfileImage> list) {
			// デフォルトプロフィール画像の取得成功
			mNetRequest = null;
			mCallback.onSucceeded(list);
		}

		@Override
		public void onFailed(IPLAssException error) {
			// デフォルトプロフィール画像の取得失敗
			mNetRequest = null;
			mCallback.onFailed(error);
		}
	};
}
