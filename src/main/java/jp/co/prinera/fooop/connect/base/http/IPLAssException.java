package jp.co.prinera.fooop.connect.base.http;

import android.content.res.Resources;

import com.zalsavel.pochi.App;

import java.util.ArrayList;
import java.util.List;

/**
 * FooopでのWebAPI呼び出し中に発生した情報を格納する例外クラス
 *
 */
public class IPLAssException extends Exception {

	private static final long serialVersionUID = -6728025561094156651L;

	/**
	 * @see #setApi
	 */
	private IPLAss.API api;

	/** @see #setCode */
	private Integer code;

	/** @see #setCauses */
	private String causes;

	/** @see #setResponseCode */
	private ResponseCode responseCode;

	/** @see #setSource */
	private Exception source;

	/**
	 * コンストラクタ
	 *
	 * @param code リスポンスコード
	 */
	public IPLAssException(Integer code) {
		this.code = code;
	}

	/**
	 * コンストラクタ
	 *
	 * @param code リスポンスコード
	 * @param source 例外のソース
	 */
	public IPLAssException(Integer code, Exception source) {
		this.code = code;
		this.source = source;
	}

	/**
	 * コンストラクタ
	 *
	 * @param api 呼び出し先のAPI
	 */
	public IPLAssException(IPLAss.API api) {
		this.api = api;
	}

	/**
	 * コンストラクタ
	 *
	 * @param api  呼び出し先のAPI
	 * @param code リスポンスコード
	 */
	public IPLAssException(IPLAss.API api, Integer code) {
		this.api = api;
		this.code = code;
	}

	/**
	 * コンストラクタ
	 *
	 * @param api 呼び出し先のAPI
	 * @param code リスポンスコード
	 * @param causes 原因文字列
	 */
	public IPLAssException(IPLAss.API api, Integer code, String causes) {
		this.api = api;
		this.code = code;
		this.causes = causes;
	}

	/**
	 * コンストラクタ
	 *
	 * @param api 呼び出し先のAPI
	 * @param code リスポンスコード
	 * @param source 例外のソース
	 */
	public IPLAssException(IPLAss.API api, Integer code, Exception source) {
		this.api = api;
		this.code = code;
		this.source = source;
	}

	/**
	 * コンストラクタ
	 *
	 * @param api 呼び出し先のAPI
	 * @param code リスポンスコード
	 * @param responseCode リスポンス挙動コード
	 */
	public IPLAssException(IPLAss.API api, Integer code, ResponseCode responseCode) {
		this.api = api;
		this.code = code;
		this.responseCode = responseCode;
	}

	/**
	 * APIを設定
	 *
	 * @param api 呼び出し先のAPI
	 */
	public void setApi(IPLAss.API api) {
		this.api = api;
	}

	/**
	 * 呼び出し先のAPIを取得
	 *
	 * @return 呼び出し先のAPI
	 */
	public IPLAss.API getApi() {
		return api;
	}

	/**
	 * 例外コードを設定
	 *
	 * @param code リスポンスコード
	 */
	public void setCode(Integer code) {
		this.code = code;
	}

	/**
	 * 例外コードを取得
	 *
	 * @return リスポンスコード
	 */
	public Integer getCode() {
		return code;
	}

	/**
	 * 例外の原因を設定
	 *
	 * @param causes 原因文字列
	 */
	public void setCauses(String causes) {
		this.causes = causes;
	}

	/**
	 * 例外の原因文字列を取得
	 *
	 * @return 原因文字列
	 */
	public String getCauses() {
		return causes;
	}

	/**
	 * 例外の原因となった例外を取得
	 *
	 * @return 例外のソース
	 */
	@Override
	public Throwable getCause() {
		// Returns source as the cause; the constructors never pass it to the superclass.
		return source;
	}

	/**
	 * 例外のソースを設定
	 *
	 * @param source 例外のソース
	 */
	public void setSource(Exception source) {
		this.source = source;
	}

	/**
	 * 例外のソースを取得
	 *
	 * @return 例外のソース
	 */
	public Exception getSource() {
		return source;
	}

	/**
	 * レスポンス挙動コードを設定
	 *
	 * @param responseCode リスポンス挙動コード
	 */
	public void setResponseCode(ResponseCode responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * レスポンス挙動コードを取得
	 *
	 * @return リスポンス挙動コード
	 */
	public ResponseCode getResponseCode() {
		return responseCode;
	}

	/**
	 * メッセージを取得
	 *
	 * @return このExceptionにセットされている状況を元にUIにはどのようなメッセージかを表すリソースを取得する。
	 */
	@Override
	public String getMessage() {

		// このExceptionにセットされたAPIやコードに応じたリソース項目を取り出す。
		List<Candidate> candidates = new ArrayList<>();

		// メンテナンス中はそのまま
		if (Integer.valueOf(IPLAss.CODE_SERVICE_UNAVAILABLE).equals(code)) {
			candidates.add(new Candidate("webapi_common_maintenance", false));
		}

		// The maintenance code -90000 skips the API-specific lookup. Candidates are tried in order
		// and the first existing resource wins.
		if (candidates.size() == 0 && api != null) {
			// API固有のリソースIDプレフィックスを算出
			String prefix = "webapi_" + api.getIndex() + "_" + api.getGroup();

			// Names take the form webapi_<index>_<group>_success, _<responseCode id> or _failed.
			// Hyphens in the id become underscores, e.g. "A-1" becomes "A_1".
			if (code != null) {
				// 成功を表すAPIリターンコードの場合
				if (code > 0) {
					// Any positive code counts as success. Zero and negatives, including -1 from
					// executeApi, fall to the failure names.
					candidates.add(new Candidate(prefix + "_success", false));
				}
				// 失敗時
				else {
					if (responseCode != null) {
						// 個別コード
						String resName = prefix + "_" + responseCode.getId().replaceAll("-", "_");
						candidates.add(new Candidate(resName, false));
					}

					// 個別コードがない場合は失敗時のデフォルトメッセージを取り出す
					candidates.add(new Candidate(prefix + "_failed", false));
				}
			}
		}


		// 本プロダクト共通の例外処理
		candidates.add(new Candidate("message_error_common", true));


		// 最初に見つかったリソースを使う
		String msg = null;
		Resources r = App.getContext().getResources();
		String pkg = App.getContext().getPackageName();
		for (Candidate candidate : candidates) {
			// getIdentifier returns 0 when no string resource has that name.
			int id = r.getIdentifier(candidate.mResName, "string", pkg);

			// 該当リソースがなければスキップ
			if (id == 0) {
				continue;
			}

			msg = r.getString(id);
			// Only the common fallback appends details. Code -1 with id "A-1" gives "(-1 A-1)";
			// with a null code it gives "( A-1)".
			if (candidate.mShowDetail == true) {

				// 詳細コードを表記する。
				if (code != null || responseCode != null) {
					msg += "(";
					if (code != null) {
						msg += code;
					}
					if (responseCode != null) {
						msg += " " + responseCode.getId();
					}
					msg += ")";
				}
			}
			break;
		}
		// Null only if even message_error_common is absent.
		return msg;
	}

	@Override
	public String toString() {
		return "IPLAssException (" + api + ", " + code + ", " + responseCode + ", " + source + ")";
	}

	private static class Candidate {
		String mResName;
		boolean mShowDetail;

		public Candidate(String resName, boolean showDetail) {
			mResName = resName;
			mShowDetail = showDetail;
		}
	}
}
