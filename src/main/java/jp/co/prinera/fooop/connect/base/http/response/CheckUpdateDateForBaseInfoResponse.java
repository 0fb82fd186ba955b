/*
 * Holds the base-information update-date check result decoded from JSON. Data is itself a HashMap
 * from string keys to BaseModelInfo, so each JSON key becomes one map entry.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.HashMap;

import jp.co.prinera.fooop.connect.base.model.BaseModelInfo;

/**
 * 基本情報の更新日確認の結果として受け取るJSONからのマッピング先.
 *
 */
public class CheckUpdateDateForBaseInfoResponse extends BaseResponse<CheckUpdateDateForBaseInfoResponse.Data> {

    /**
     * Null until setResults runs; getResults returns it as is.
     */
    private Results<Data> results;

    @Override
    public Results<Data> getResults() {
        return results;
    }

    @Override
    public void setResults(final Results<Data> results) {
        this.results = results;
    }

    /**
     * キーごとに BaseModelInfo を保持するMap.
     */
    public static class Data extends HashMap<String, BaseModelInfo> {
        /** シリアルバージョンUID. */
        private static final long serialVersionUID = 8604002985764850346L;
    }
}
