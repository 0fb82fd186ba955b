package jp.co.prinera.fooop.connect.base.http.response;

import jp.co.prinera.fooop.connect.base.http.ResponseCode;

/**
 * サービスAPIのレスポンスの基底クラス.
 * JSON の {"results": {...}} を各サブクラスの setResults で受け取る.
 *
 * @param <T> 結果データの型
 */
public abstract class BaseResponse<T> {

    public abstract Results<T> getResults();

    public abstract void setResults(Results<T> results);

    /**
     * 結果データを返す. results が無ければ null.
     */
    public T getData() {
        Results<T> r = getResults();
        return r == null ? null : r.getData();
    }

    /**
     * レスポンスコードを返す. results が無いか未知のコードなら null.
     */
    public ResponseCode getResponseCode() {
        Results<T> r = getResults();
        return r == null ? null : r.getResponseCode();
    }

    /**
     * results とレスポンスコードを持っていれば妥当.
     */
    public boolean isValid() {
        return getResponseCode() != null;
    }
}
