/*
 * Groups general API calls: fetching NEW-icon flags and last-update times, checking for a version
 * upgrade, registering a visit, and uploading log files. Every method starts from
 * createDefaultParameterMap and adds optional fields only when their arguments are non-null, so an
 * omitted argument is left out of the request. JSON calls go through downloadRequestAsync with a
 * CallbackWrapper that unwraps getData(). The two file uploads wrap the file in a StreamContent
 * and go through uploadRequestAsync instead, with an EmptyResponse and a Listener<Void>.
 */
package jp.co.prinera.fooop.connect.base.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Map;

import jp.co.prinera.fooop.connect.base.http.response.BaseResponse;
import jp.co.prinera.fooop.connect.base.http.response.EmptyResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetNewContentResponse;
import jp.co.prinera.fooop.connect.base.http.response.GetUpdateDateResponse;
import jp.co.prinera.fooop.connect.base.http.response.VersionUpResponse;
import jp.co.prinera.fooop.connect.common.StaticTables;

public class CommonClient extends IPLAssClient {
	static final String TAG = CommonClient.class.getSimpleName();

	/**
	 * <pre>
	 * コンテンツ毎に「NEW」アイコンの表示有無情報を取得します。
	 * </pre>
	 */
	public static RequestTask getNewContent(StaticTables.ContentType type, String shopContentId,
            final Listener<Map<String, StaticTables.NewContentFlagType>> listener) {
		Map<String, Object> param = createDefaultParameterMap();
		// contentType is required here because getId() on a null type throws, while shopContentId
		// is sent only when it is given.
		param.put("contentType", type.getId());
		if (shopContentId != null) {
			param.put("shopContentId", shopContentId);
		}
		return downloadRequestAsync(IPLAss.API.GET_NEW_CONTENT, param, GetNewContentResponse.class,
				new CallbackWrapper(listener) {
					@Override
					public void onSucceeded(RequestTask task, BaseResponse<?> resModel, String jsonText) throws Exception {
						GetNewContentResponse m = (GetNewContentResponse) resModel;
						listener.onSucceeded(m.getData().getNewContent());
					}
				});
	}

	/**
	 * <pre>
	 * 最終データ更新時刻取得
	 * 種別毎の最終データ更新時刻を取得します。
	 * </pre>
	 */
	public static RequestTask getUpdateDate(StaticTables.ContentType type, final Listener<Map<StaticTables.ContentType, Date>> listener) {
		Map<String, Object> param = createDefaultParameterMap();
		// A null type leaves contentType out of the request entirely. The result is still a map
		// keyed by ContentType.
		if (type != null) {
			param.put("contentType", type.getId());
		}
		return downloadRequestAsync(IPLAss.API.GET_UPDATE_DATE, param, GetUpdateDateResponse.class,
				new CallbackWrapper(listener) {
					@Override
					public void onSucceeded(RequestTask task, BaseResponse<?> resModel, String jsonText) throws Exception {
						GetUpdateDateResponse m = (GetUpdateDateResponse) resModel;
						listener.onSucceeded(m.getData().getUpdateDateMap());
					}
				}
		);
	}

	/**
	 * <pre>
	 * ログファイルアップロード
	 * 指定されたログファイルのアップロードを行います。
	 * </pre>
	 */
	public static RequestTask logUpload(File logFile, final Listener<Void> listener) {
		Map<String, Object> param = createDefaultParameterMap();
		// With a null file the request still goes out, carrying only the default parameters.
		if (logFile != null) {
			// The upload part always uses the fixed name fooop_connect.log and text/plain,
			// whatever the file on disk is called.
			StreamContent c = new StreamContent();
            c.filename = "fooop_connect.log";
            c.contentType = "text/plain";
            c.contentEncoding = "binary";
			try {
				c.content = new FileInputStream(logFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			param.put("logFile", c);
		}
		return uploadRequestAsync(IPLAss.API.LOG_UPLOAD, param, EmptyResponse.class,
                new CallbackWrapper(listener));
	}

	/**
	 * <pre>
	 * バージョンアップ有無・データ移行状態取得
	 * バージョンアップ有無のチェック＆データ移行状態を取得します。
	 * </pre>
	 */
	public static RequestTask versionUp(String version, final Listener<VersionUpResponse.Data> listener) {
		Map<String, Object> param = createDefaultParameterMap();
		param.put("version", version);
		// The version string is sent as given, and on success the listener receives the whole Data
		// object rather than a single field.
		return downloadRequestAsync(IPLAss.API.VERSION_UP, param, VersionUpResponse.class,
				new CallbackWrapper(listener) {
					@Override
					public void onSucceeded(final RequestTask task, BaseResponse<?> resModel, final String jsonText) throws Exception {
						VersionUpResponse m = (VersionUpResponse) resModel;
						listener.onSucceeded(m.getData());
					}
				}
		);
	}

	/**
	 * <pre>
	 * 来館履歴登録
	 * 処理日時を指定せずに来館記録を登録します。
	 * </pre>
	 */
	public static RequestTask registVisitHistory(String deviceId, final Listener<EmptyResponse> listener) {
		// Delegates with a null processingDate, which the full overload then leaves out of the
		// parameters.
		return registVisitHistory(deviceId, null, listener);
	}

	/**
	 * <pre>
	 * 来館履歴登録
	 * 来館記録を登録します。
	 * </pre>
	 */
	public static RequestTask registVisitHistory(String deviceId, String processingDate, final Listener<EmptyResponse> listener) {
		Map<String, Object> param = createDefaultParameterMap();
		if (deviceId != null) {
			param.put("deviceId", deviceId);
		}
		if (processingDate != null) {
			param.put("processingDate", processingDate);
		}
		// No response class is passed, so no onSucceeded override casts anything here. Only the
		// plain CallbackWrapper is attached to the listener.
		return downloadRequestAsync(IPLAss.API.REGIST_VISIT_HISTORY, param, null,
				new CallbackWrapper(listener)
		);
	}

	/**
	 * <pre>
	 * 集客ログアップロード
	 * 指定されたログファイルを指定のファイル名でアップロードします。
	 * </pre>
	 */
	public static RequestTask getVisitData(File logFile, String logFileName, final Listener<Void> listener) {
		Map<String, Object> param = createDefaultParameterMap();
		if (logFile != null) {

			StreamContent c = new StreamContent();
			// Unlike logUpload, the part name comes from the caller, and the part is stored under
			// visitDataLogFile rather than logFile.
			c.filename = logFileName;
            c.contentType = "text/plain";
            c.contentEncoding = "binary";
			try {
				c.content = new FileInputStream(logFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			param.put("visitDataLogFile", c);
		}
		return uploadRequestAsync(IPLAss.API.GET_VISIT_DATA, param, EmptyResponse.class,
                new CallbackWrapper(listener));
	}
}
