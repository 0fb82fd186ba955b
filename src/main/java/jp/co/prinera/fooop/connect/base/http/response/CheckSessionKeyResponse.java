/*
 * Holds the session-key check result decoded from JSON, with Data carrying a single StatusType
 * value from StaticTables.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import jp.co.prinera.fooop.connect.common.StaticTables;

/**
 * セッションキー確認の結果として受け取るJSONからのマッピング先.
 *
 */
public class CheckSessionKeyResponse extends BaseResponse<CheckSessionKeyResponse.Data> {

    private Results<Data> results;

    @Override
    public Results<Data> getResults() {
        return results;
    }

    @Override
    public void setResults(final Results<Data> results) {
        this.results = results;
    }

    public static class Data {
        /**
         * Public as well as reachable through the accessors, so code can read or replace it
         * without the setter; null until assigned.
         */
        public StaticTables.StatusType statusType;

        public StaticTables.StatusType getStatusType() {
            return statusType;
        }

        public void setStatusType(final StaticTables.StatusType statusType) {
            this.statusType = statusType;
        }
    }
}
