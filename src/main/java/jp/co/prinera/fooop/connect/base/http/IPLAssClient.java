/*
 * Sends service API calls as HTTP POST requests and turns their JSON replies into response models,
 * either synchronously through request() or in the background through RequestTask. request() holds
 * one static lock while it calls executeApi(), so only one API call (including any session
 * renewal) runs at a time. If the reply carries the expired-session code, request() asks for a new
 * session key up to three times, stores it in preferences, updates the caller's "sessionKey"
 * parameter and runs the API once more. executeApi() picks the form, JSON or multipart transport,
 * then checks the status, content type, body and the model's response code, recording any failure
 * in Response.error instead of throwing. RequestTask calls Callback.onParsed on its worker thread,
 * then onSucceeded or onFailed from onPostExecute.
 */
package jp.co.prinera.fooop.connect.base.http;

import android.os.AsyncTask;

import com.zalsavel.http.HttpDownloader;
import com.zalsavel.http.HttpUploader;
import com.zalsavel.pochi.FocoApp;
import com.zalsavel.pochi.FocoAppDir;
import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;
import com.zalsavel.util.UrlUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.CreateSessionKeyResponse;
import jp.co.prinera.fooop.connect.base.http.response.EmptyResponse;
import jp.co.prinera.fooop.connect.base.util.ExceptionUtils;

import net.arnx.jsonic.JSON;

/**
 * IPL サービスAPI実行クラス
 */
public class IPLAssClient extends IPLAss {

	private static final String TAG = IPLAssClient.class.getSimpleName();

	/**
	 * API実行時のcallback
	 */
	protected interface Callback {
		/**
		 * Called from onPostExecute only after request() and onParsed both succeeded; an
		 * IPLAssException thrown here is tagged with the API and passed to onFailed, and any other
		 * exception is wrapped as CODE_LOCAL_ERR_DATA_STRUCTURE.
		 */
		public void onSucceeded(RequestTask task, BaseResponse<?> model, String body) throws Exception;

		/**
		 * Receives every kind of failure: transport, parse, non-success response code, or an
		 * exception thrown from onParsed or onSucceeded.
		 */
		public void onFailed(RequestTask task, IPLAssException exception);

		/**
		 * Runs on the background thread right after the model is decoded and before onSucceeded,
		 * so blocking work such as database writes belongs here.
		 */
		public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception;
	}

	/**
	 * 呼び出し成功時にモデルを利用しないコード記述用
	 */
	protected static class CallbackWrapper implements Callback {
		/**
		 * May be null; each forwarding method checks it and then does nothing.
		 */
		private Listener<?> listener;

		public CallbackWrapper(Listener<?> listener) {
			this.listener = listener;
		}

		@Override
		public void onSucceeded(RequestTask task, BaseResponse<?> model, String body) throws Exception {
			if (listener != null) {
				// Always passes null, so the listener gets no data unless a subclass overrides
				// this to unwrap the model.
				listener.onSucceeded(null);
			}
		}

		@Override
		public void onFailed(RequestTask task, IPLAssException exception) {
			if (listener != null) {
				listener.onFailed(exception);
			}
		}

		@Override
		public void onParsed(RequestTask task, BaseResponse<?> model) throws Exception {
			if (listener != null) {
				listener.onParsed(null);
			}
		}
	};

	/**
	 * API呼び出し結果を受け取るリスナー
	 *
	 * @param <T> 返り値の型
	 */
	public abstract static class Listener<T> {
		/**
		 * バックグラウンドでレスポンスの解析後に呼ばれる
		 *
		 * @param result 返り値
		 */
		public void onParsed(T result) throws Exception {
		}

		public abstract void onFailed(IPLAssException exception);

		public abstract void onSucceeded(T result) throws IPLAssException;
	}

	/**
	 * @see IPLAssClient#requestAsync
	 */
	public static class RequestTask extends AsyncTask<Void, Object, Response> {

		/**
		 * Held until doInBackground runs; param is the caller's own map and may have its
		 * "sessionKey" replaced by request() during a session renewal.
		 */
		private API api;
		private RequestType type;
		private Class<? extends BaseResponse<?>> clazz;
		private Map<String, Object> param;
		private Callback callback;

		/**
		 * コンストラクタ
		 * 
		 * @param api      実行するAPI
		 * @param type     WebAPIリクエストタイプ
		 * @param param    WebAPIパラメータ
		 * @param clazz    返り値モデルクラス
		 * @param callback コールバック
		 */
		public RequestTask(API api, RequestType type, Map<String, Object> param,
				Class<? extends BaseResponse<?>> clazz,
				Callback callback) {
			this.api = api;
			this.type = type;
			this.param = param;
			this.clazz = clazz;
			this.callback = callback;
		}

		@Override
		protected Response doInBackground(Void... params) {
			// Blocks on the shared lock, so tasks started together still run their HTTP calls one
			// after another.
			Response result = request(api, type, param, clazz);
			if (result.error == null) {
				try {
					// Skipped when the request already failed, so onParsed only ever sees a
					// decoded, valid model with a success response code.
					this.callback.onParsed(this, result.model);
				}
				// API固有の例外
				catch (IPLAssException e) {
					result.error = e;
				}
				// DB書き込みに失敗した
				catch (DaoException e) {
					result.error = new IPLAssException(api, CODE_LOCAL_ERR_DAO, e);
				}
				// その他の例外をキャッチ
				catch (Exception e) {
					result.error = new IPLAssException(api, CODE_LOCAL_ERR_DATA_STRUCTURE, e);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Response result) {
			// onPostExecute runs on the main thread, so both callbacks below may touch the UI.
			if (result.error != null) {
				this.callback.onFailed(this, result.error);
			}
			else {
				try {
					this.callback.onSucceeded(this, result.model, result.body);
				}
				// API固有の例外
				catch (IPLAssException e) {
					// An exception thrown by listener code may not carry the API, so it is set
					// here before reporting.
					e.setApi(api);
					this.callback.onFailed(this, e);
				}
				// その他の例外をキャッチ
				catch (Exception e) {
					Log.w(TAG, "Exception!", e);
					this.callback.onFailed(this, new IPLAssException(api, CODE_LOCAL_ERR_DATA_STRUCTURE, e));
				}
			}
		}

		/**
		 * Passes true so a running worker thread is interrupted; once cancelled, AsyncTask calls
		 * onCancelled instead of onPostExecute, so the callback gets neither onSucceeded nor
		 * onFailed.
		 */
		public boolean cancel() {
			return super.cancel(true);
		}
	}

	/** HTTP実行パラメータストリームデータタイプ */
	public static class StreamContent extends FileContent {
		/**
		 * StreamContent extends FileContent, so httpUpload must test for it before FileContent or
		 * the stream would be sent as a file reference.
		 */
		public InputStream content;
		public String contentEncoding;
	}

	/** HTTP実行パラメータファイルデータタイプ */
	public static class FileContent {

		/** 送信ファイル名 */
		public String filename;

		/** コンテントタイプ */
		public String contentType;
	}

	/*
	WebAPIをリクエストするときのタイプ
	 */
	private enum RequestType {
		/**
		 * DOWNLOAD posts a form-encoded body, UPLOAD posts multipart parts, and JSON_DOWNLOAD
		 * posts the string stored under "json" as a raw JSON body.
		 */
		DOWNLOAD, UPLOAD, JSON_DOWNLOAD,
	}

	/**
	 * WebAPIの実行
	 *
	 * <p>リクエストは非同期で行い、呼び出し元の処理を中断しない。</p>
	 *
	 * <p>コンテントタイプが <code>application/json</code>のレスポンス以外を返す
	 * APIを利用する場合、レスポンスはモデルに変換されない。</p>
	 *
	 * @param api      実行するAPI
	 * @param type     WebAPIリクエストタイプ
	 * @param param    WebAPIパラメータ
	 * @param clazz    返り値モデルクラス
	 * @param callback コールバック
	 */
	private static RequestTask requestAsync(API api, RequestType type, Map<String, Object> param,
			Class<? extends BaseResponse<?>> clazz, Callback callback) {
		// Starts the task at once and returns it so the caller can cancel it.
		RequestTask task = new RequestTask(api, type, param, clazz, callback);
		task.execute();
		return task;
	}

	/**
	 * WebAPIの実行
	 * 
	 * <p>リクエストは同期で行い、他のリクエストとは排他制御される。</p>
	 * <p>セッションが有効期限切れの場合はセッションキーを取得し直して再実行する。</p>
	 * 
	 * <p>コンテントタイプが <code>application/json</code>のレスポンス以外を返す
	 * APIを利用する場合、レスポンスはモデルに変換されない。</p>
	 *
	 * @param api      実行するAPI
	 * @param type     WebAPIリクエストタイプ
	 * @param param    WebAPIパラメータ
	 * @param clazz    返り値モデルクラス
	 */
	private static Response request(API api, RequestType type, Map<String, Object> param,
			Class<? extends BaseResponse<?>> clazz) {

		// Measures only the elapsed time for the log line below, including any time spent waiting
		// on the lock.
		long startTime = System.currentTimeMillis();
		Log.i(TAG, "Start request task");

		Response result;
		// 共通処理
		synchronized (locker) {
			// APIを実行する
			result = executeApi(api, type, param, clazz);

			// セッションが有効期限切れでなければ
			if (!isSessionExpired(result)) {
				// 何もしない
			}
			// セッションが有効期限切れであれば、セッションキー取得を試行
			else {
				// The loop always runs at least once, so this is non-null when tested below; after
				// three failed attempts it holds the last failure.
				Response sessionKeyResult = null;
				// Stops at the first attempt whose result has no error, e.g. fail, succeed leaves
				// a third attempt unmade.
				for (int i = 0; i < CREATE_SESSION_KEY_RETRY_COUNT; i++) {
					sessionKeyResult = executeCreateSessionKey();
					if (isSucceeded(sessionKeyResult)) {
						break;
					}
				}
				// セッションキー取得に成功したら
				if (isSucceeded(sessionKeyResult)) {
					// 再度APIを実行する（新しいセッションキーで）
					if (param != null && param.containsKey("sessionKey")) {
						// Only a key that the caller already supplied is replaced, so calls made
						// without a session key still carry none; the caller's map keeps the new
						// value.
						param.put("sessionKey", FocoAppPrefs.getSessionKey());
					}
					// Runs a single retry; if this also reports an expired session its result is
					// returned as is. When renewal fails, the first expired result is returned
					// with its error intact.
					result = executeApi(api, type, param, clazz);
				}
				// セッションキー取得に失敗
				else {
					// 何もしない
				}
			}
		}

		Log.i(TAG, "Finish request task " + (System.currentTimeMillis() - startTime) + "[ms]");
		return result;
	}

	/**
	 * セッションキーの取得を試みる
	 * 
	 * @return セッションキーのレスポンス
	 */
	private static Response executeCreateSessionKey() {
		// サービスAPIを呼び出す
		Map<String, Object> param = new HashMap<String, Object>();
		// The new key is requested with the application ID held in preferences.
		param.put("applicationId", FocoAppPrefs.getApplicationId());
		// Calls executeApi directly, so the renewal call is never itself checked for expiry or
		// retried here.
		Response result = executeApi(API.CREATE_SESSION_KEY, RequestType.DOWNLOAD, param, CreateSessionKeyResponse.class);

		// 実行に成功したら
		if (isSucceeded(result)) {
			// セッションキーを保存しておく
			FocoAppPrefs.setSessionKey(((CreateSessionKeyResponse.Data) result.model.getData()).getSessionKey());
		}
		// 実行に失敗したら何もしない
		else {
			// 何もしない
		}
		// The caller only tests the error field; the stored key is what carries the renewal
		// forward.
		return result;
	}

	/**
	 * 指定されたサービスAPIとHTTP通信して結果をオブジェクトへ格納する
	 * 
	 * @param api      実行するAPI
	 * @param type     WebAPIリクエストタイプ
	 * @param param    パラメータ
	 * @param clazz    返り値のクラス
	 * @return HTTPリクエストの結果オブジェクト
	 */
	private static Response executeApi(API api, RequestType type, Map<String, Object> param, Class<? extends BaseResponse<?>> clazz) {
		// HTTPリクエストする
		Response result;
		switch (type) {
			case DOWNLOAD:
				result = httpDownload(api, param);
				break;
			case UPLOAD:
				result = httpUpload(api, param);
				break;
			case JSON_DOWNLOAD:
				// JSON_DOWNLOAD needs a non-null param holding the JSON text under "json", as
				// downloadJsonRequestAsync supplies.
				result = httpJsonDownload(api, (String) param.get("json"));
				break;
			default:
				// Unreachable for the three current constants; a new RequestType needs its own
				// case here.
				throw new RuntimeException("Invalid request type");
		}

		// ローカルでエラー発生
		if (result.error != null) {
			// 何もしない
		}
		// リモートでエラー発生
		else {
			// HTTPステータスコード
			int httpStatus = result.httpStatus;

			// リクエスト成功
			if (httpStatus == 200) {
				// JSON形式以外なら、モデルに変換しない
				if (!result.contentType.startsWith("application/json")) {
					// A non-JSON 200 reply is returned with its body but no model and a null
					// responseCode.
					return result;
				}
				// デフォルトのモデルクラスを指定
				else if (clazz == null) {
					// A null model class on a 200 JSON reply falls back to EmptyResponse, so the
					// overloads without a class still get a checked response code.
					clazz = EmptyResponse.class;
				}
				// 指定されたモデルクラスを使用する
				else {
					// 何もしない
				}
			}
			// リクエスト失敗
			else {
				// JSON形式以外のエラーレスポンスの場合、エラーとする
				if (!result.contentType.startsWith("application/json")) {
					Log.e(TAG, "Error response must be application/json");
					// A non-JSON error reply cannot give a response code, so it is reported as a
					// base parse failure.
					result.error = new IPLAssException(api, CODE_LOCAL_ERR_PARSE_BASE);
					return result;
				}
				// エラーレスポンス用のモデルクラスを指定
				clazz = EmptyResponse.class;
			}

			// トレースログ
			Log.v(TAG, "HttpStatus: " + httpStatus);
			Log.v(TAG, "Received: " + result.body);
			Log.v(TAG, "Model: " + clazz);

			// 返り値モデルを生成
			if (result.body == null || result.body.length() == 0) {
				// An empty body leaves model and responseCode null.
				Log.e(TAG, "Received empty body via HTTP request");
				result.error = new IPLAssException(api, CODE_LOCAL_ERR_NULL);
			}
			else {
				try {
					// Decodes with JSONIC into the chosen model class.
					result.model = JSON.decode(result.body, clazz);
					// 返り値モデルの妥当性チェック
					if (result.model == null || !result.model.isValid()) {
						// Thrown so that a null or invalid model takes the same path as a decode
						// exception.
						throw new Exception("Parsed model object is invalid");
					}
					// Copied out so that isSessionExpired and the checks below can read it without
					// the model.
					result.responseCode = result.model.getResponseCode();

				} catch (Exception e) {
					Log.e(TAG, "Failed to parse model class", e);
					// Returns with model possibly set but error non-null; callers treat only error
					// as the signal.
					result.error = new IPLAssException(api, CODE_LOCAL_ERR_PARSE_MODEL, e);
					return result;
				}
				// レスポンスコードが正常であれば何もしない
				if (result.responseCode == ResponseCode.Success
						|| result.responseCode == ResponseCode.SuccessButSameRequest) {
					// 変更なし
				}
				// レスポンスコードが異常であれば、失敗を表す例外を付与する
				else {
					// Keeping responseCode in the exception lets needToGoLogin and
					// IPLAssException.getMessage pick the code-specific handling.
					result.error = new IPLAssException(api, CODE_API_ERROR, result.responseCode);

					// An expired session is left to request(), which renews the key and runs the API
					// again. The auth APIs are exempt. This runs on the calling thread while the lock
					// is held.
					if (needToGoLogin(result.error) && !isAuthAPI(api) && !isSessionExpired(result)) {
						// Because expired sessions are excluded, this logout only happens for
						// SessionKeyAuthError and AlreadyWithdrawError.
						FocoApp app = FocoApp.getInstance();
						// ログアウトさせる
						app.logout();
						// ログイン画面を表示する
						app.showLogin();
					}
				}
			}
		}
		// A success code such as SuccessButSameRequest also reaches here with error still null.
		return result;
	}

	private static boolean isSucceeded(Response result) {
		// Success means no local or remote error was recorded, whatever the HTTP status.
		return result.error == null;
	}

	private static boolean isSessionExpired(Response result) {
		// Safe on transport failures, where responseCode stays null and this returns false.
		return result.responseCode == ResponseCode.ExpiredSessionError;
	}

	/** 共通ロック */
	private static final Object locker = new Object();

	/** WebAPIのRetry */
	private static final int CREATE_SESSION_KEY_RETRY_COUNT = 3;

	/** WebAPIのContent-Type：Form */
	private static final String APPLICATION_FORM = "application/x-www-form-urlencoded";

	/** WebAPIのContent-Type：JSON */
	private static final String APPLICATION_JSON = "application/json";

	/**
	 * 返り値
	 * <p>様々な結果を格納しておく</p>
	 *
	 * @see #request
	 */
	protected static class Response {
		/**
		 * A null error marks success; contentType starts as an empty string and body and model
		 * stay null whenever the transport reports a failure.
		 */
		public IPLAssException error;
		public Integer httpStatus;
		public String contentType;
		public String body;
		public ResponseCode responseCode;
		public BaseResponse<?> model;
	}

	/**
	 * 既定のパラメータを生成する
	 * <p>セッションキーがあれば付与する</p>
	 *
	 * @return パラメータ
	 */
	protected static Map<String, Object> createDefaultParameterMap() {
		// Adds the session key only when one is stored, which is also the only case in which
		// request() refreshes it after renewal.
		Map<String, Object> param = new HashMap<String, Object>();
		if (FocoAppPrefs.getSessionKey() != null) {
			param.put("sessionKey", FocoAppPrefs.getSessionKey());
		}
		return param;
	}

	/**
	 * ダウンロード
	 * 
	 * @param api WebAPI
	 * @return リクエストタスク
	 */
	protected static RequestTask downloadRequestAsync(API api, Callback callback) {
		// Passes no parameters and no model class; a 200 JSON reply is then decoded as
		// EmptyResponse.
		return requestAsync(api, RequestType.DOWNLOAD, null, null, callback);
	}

	/**
	 * ダウンロード
	 * 
	 * @param api WebAPI
	 * @param param WebAPIのパラメータ
	 * @return リクエストタスク
	 */
	protected static RequestTask downloadRequestAsync(API api, Map<String, Object> param, Callback callback) {
		return requestAsync(api, RequestType.DOWNLOAD, param, null, callback);
	}

	/**
	 * ダウンロード
	 * 
	 * @param api WebAPI
	 * @param clazz レスポンスモデルクラス
	 * @return リクエストタスク
	 */
	protected static RequestTask downloadRequestAsync(API api, Class<? extends BaseResponse<?>> clazz, Callback callback) {
		return requestAsync(api, RequestType.DOWNLOAD, null, clazz, callback);
	}

	/**
	 * ダウンロード
	 * 
	 * @param api WebAPI
	 * @param param WebAPIのパラメータ
	 * @param clazz レスポンスモデルクラス
	 * @return リクエストタスク
	 */
	protected static RequestTask downloadRequestAsync(API api, Map<String, Object> param, Class<? extends BaseResponse<?>> clazz, Callback callback) {
		return requestAsync(api, RequestType.DOWNLOAD, param, clazz, callback);
	}

	/**
	 * ダウンロード
	 * 
	 * @param api WebAPI
	 * @param json JSON文字列
	 * @return リクエストタスク
	 */
	protected static RequestTask downloadJsonRequestAsync(API api, String json, Class<? extends BaseResponse<?>> clazz, Callback callback) {

		// Wrapped in a map because executeApi reads the JSON text back from the "json" entry.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("json", json);
		return requestAsync(api, RequestType.JSON_DOWNLOAD, param, clazz, callback);
	}

	/**
	 * 同期リクエスト
	 *
	 * @param api WebAPI
	 * @return レスポンス
	 */
	protected static Response downloadRequest(API api) {
		// Runs on the calling thread and returns only after the request, and any session renewal,
		// finishes while holding the shared lock.
		return request(api, RequestType.DOWNLOAD, null, null);
	}

	/**
	 * 同期リクエスト
	 *
	 * @param api WebAPI
	 * @param param WebAPIのパラメータ
	 * @return レスポンス
	 */
	protected static Response downloadRequest(API api, Map<String, Object> param) {
		return request(api, RequestType.DOWNLOAD, param, null);
	}

	/**
	 * 同期リクエスト
	 *
	 * @param api WebAPI
	 * @param clazz レスポンスモデルクラス
	 * @return レスポンス
	 */
	protected static Response downloadRequest(API api, Class<? extends BaseResponse<?>> clazz) {
		return request(api, RequestType.DOWNLOAD, null, clazz);
	}

	/**
	 * 同期リクエスト
	 *
	 * @param api WebAPI
	 * @param param WebAPIのパラメータ
	 * @param clazz レスポンスモデルクラス
	 * @return レスポンス
	 */
	protected static Response downloadRequest(API api, Map<String, Object> param, Class<? extends BaseResponse<?>> clazz) {
		return request(api, RequestType.DOWNLOAD, param, clazz);
	}

	/**
	 * 非同期アップロードリクエスト
	 *
	 * @param api WebAPI
	 * @param param WebAPIのパラメータ
	 * @param callback コールバック
	 * @return リクエストタスク
	 */
	protected static RequestTask uploadRequestAsync(API api, Map<String, Object> param, Callback callback) {
		// No model class is given, so a successful JSON reply is decoded as EmptyResponse.
		return requestAsync(api, RequestType.UPLOAD, param, null, callback);
	}

	/**
	 * 非同期アップロードリクエスト
	 *
	 * @param api WebAPI
	 * @param param WebAPIのパラメータ
	 * @param clazz レスポンスモデルクラス
	 * @param callback コールバック
	 * @return リクエストタスク
	 */
	protected static RequestTask uploadRequestAsync(API api, Map<String, Object> param, Class<? extends BaseResponse<?>> clazz, Callback callback) {
		return requestAsync(api, RequestType.UPLOAD, param, clazz, callback);
	}

	/**
	 * 同期アップロードリクエスト
	 *
	 * @param api WebAPI
	 * @param param WebAPIのパラメータ
	 * @return レスポンス
	 */
	protected static Response uploadRequest(API api, Map<String, Object> param) {
		return request(api, RequestType.UPLOAD, param, null);
	}

	/**
	 * 同期アップロードリクエスト
	 *
	 * @param api WebAPI
	 * @param param WebAPIのパラメータ
	 * @param clazz レスポンスモデルクラス
	 * @return レスポンス
	 */
	protected static Response uploadRequest(API api, Map<String, Object> param, Class<? extends BaseResponse<?>> clazz) {
		return request(api, RequestType.UPLOAD, param, clazz);
	}

	/** WebAPIの実行 */
	private static Response httpDownload(API api, Map<String, Object> param) {
		// HTTP実行
		HttpDownloader downloader = new HttpDownloader(api.getUrl());
		downloader.enableToReadMemory(null);
		downloader.addHeader("Accept", APPLICATION_JSON);
		downloader.setMethodType("POST");
		// The parameters become a UTF-8 form-encoded body.
		downloader.setRequestEntity(UrlUtils.queryString(param), APPLICATION_FORM, "utf-8");
		// Listing 400 with 200 lets a 400 reply carry its JSON error body into executeApi's error
		// branch.
		downloader.setSuccessCodes(200, 400);
		downloader.start();
		// Waits for the transfer to finish, so everything below reads completed results.
		downloader.join();
		// 返り値を調整
		Response result = new Response();
		result.httpStatus = downloader.getStatusCode();
		result.contentType = "";
		// Checked before lastError, so a 503 is always reported as service unavailable, which
		// getMessage maps to the maintenance message.
		if (result.httpStatus == 503) {
			result.error = new IPLAssException(api, CODE_SERVICE_UNAVAILABLE, downloader.getLastError());
		}
		else if (downloader.getLastError() != null) {
			Log.e(TAG, "Failed to download", downloader.getLastError());
			result.error = new IPLAssException(api, CODE_LOCAL_ERR_HTTP, downloader.getLastError());
		}
		else {
			result.body = downloader.getDownloadString();
			result.contentType = downloader.getContentType();
		}
		return result;
	}

	/** WebAPIの実行 */
	private static Response httpJsonDownload(API api, String json) {
		// HTTP実行
		HttpDownloader downloader = new HttpDownloader(api.getUrl());
		downloader.enableToReadMemory(null);
		downloader.addHeader("Accept", APPLICATION_JSON);
		downloader.setMethodType("POST");
		// The caller's JSON string is sent unchanged as the request body.
		downloader.setRequestEntity(json, APPLICATION_JSON, "utf-8");
		downloader.setSuccessCodes(200, 400);
		downloader.start();
		downloader.join();
		// 返り値を調整
		Response result = new Response();
		result.httpStatus = downloader.getStatusCode();
		result.contentType = "";
		if (result.httpStatus == 503) {
			result.error = new IPLAssException(api, CODE_SERVICE_UNAVAILABLE, downloader.getLastError());
		}
		else if (downloader.getLastError() != null) {
			Log.e(TAG, "Failed to download", downloader.getLastError());
			result.error = new IPLAssException(api, CODE_LOCAL_ERR_HTTP, downloader.getLastError());
		}
		else {
			result.body = downloader.getDownloadString();
			result.contentType = downloader.getContentType();
		}
		return result;
	}

	/** WebAPIの実行 */
	private static Response httpUpload(API api, Map<String, Object> param) {
		// HTTP実行
		HttpUploader uploader = new HttpUploader(api.getUrl(), FocoAppDir.getTempDir().getPath());
		uploader.enableToReadMemory(null);
		uploader.addHeader("Accept", APPLICATION_JSON);
		uploader.setMethodType("POST");
		uploader.setSuccessCodes(200, 400);
		// パラメータ
		if (param != null) {
			for (Map.Entry<String, Object> ent : param.entrySet()) {
				String name = ent.getKey();
				Object obj = ent.getValue();
				// バイナリ（ストリーム）
				if (obj instanceof StreamContent) {
					StreamContent c = (StreamContent) obj;
					uploader.addContentsOfStream(name, c.filename, c.contentType, c.contentEncoding, c.content);
				}
				// ファイル
				else if (obj instanceof FileContent) {
					FileContent c = (FileContent) obj;
					uploader.addContentsOfFile(name, c.filename, c.contentType);
				}
				// それ以外の文字列としてみなす
				else {
					// Any other value is sent as a text part made from its toString() result.
					uploader.addString(name, obj.toString());
				}
			}
		}
		uploader.start();
		// Waits for the upload to finish before the status and body are read.
		uploader.join();
		// 返り値を調整
		Response result = new Response();
		result.httpStatus = uploader.getStatusCode();
		result.contentType = "";
		if (result.httpStatus == 503) {
			result.error = new IPLAssException(api, CODE_SERVICE_UNAVAILABLE, uploader.getLastError());
		}
		else if (uploader.getLastError() != null) {
			Log.e(TAG, "Failed to upload", uploader.getLastError());
			result.error = new IPLAssException(api, CODE_LOCAL_ERR_HTTP, uploader.getLastError());
		}
		else {
			result.body = uploader.getDownloadString();
			result.contentType = uploader.getContentType();
		}
		return result;
	}

/**
 * IPLのAPI呼び出し結果から、ログインするべきなのかを決定
 *
 * @param ex 例外
 * @return ログインが必要な場合はtrue
 */
	public static boolean needToGoLogin(Exception ex) {
		boolean needToLogin = false;
		// When the exception yields no IPLAssException, this returns false.
		IPLAssException ie = ExceptionUtils.getIPLAssException(ex);
		if (ie != null) {
			ResponseCode resCode = ie.getResponseCode();
			if (resCode == ResponseCode.SessionKeyAuthError
					|| resCode == ResponseCode.AlreadyWithdrawError
					|| resCode == ResponseCode.ExpiredSessionError) {
				// Any of these three codes means the current session cannot be used, so the caller
				// should log in again.
				needToLogin = true;
			}
		}
		return needToLogin;
	}

	public static boolean isAuthAPI(API api) {
		// Returns false for null; only the two auth APIs are exempt from the forced logout in
		// executeApi.
		if (api != null && (api == API.AUTH_MEMBER || api == API.AUTH_NON_MEMBER)) return true;
		return false;
	}
}
