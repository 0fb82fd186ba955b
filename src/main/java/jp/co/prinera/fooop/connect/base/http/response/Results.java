package jp.co.prinera.fooop.connect.base.http.response;

import jp.co.prinera.fooop.connect.base.http.ResponseCode;

/**
 * レスポンスの "results" の中身. レスポンスコードと結果データを持つ.
 *
 * @param <T> 結果データの型
 */
public class Results<T> {

    /** レスポンスコード（"SZ-001" などの id から変換される） */
    private ResponseCode responseCode;

    /** 結果データ */
    private T data;

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(final ResponseCode responseCode) {
        this.responseCode = responseCode;
    }

    public T getData() {
        return data;
    }

    public void setData(final T data) {
        this.data = data;
    }
}
