/*
 * Holds the session-key creation result decoded from JSON, with Data carrying the new session key
 * as a single string.
 */
package jp.co.prinera.fooop.connect.base.http.response;

/**
 * セッションキー作成の結果として受け取るJSONからのマッピング先.
 *
 */
public class CreateSessionKeyResponse extends BaseResponse<CreateSessionKeyResponse.Data> {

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
         * Null until setSessionKey runs; getSessionKey hands back the same reference.
         */
        private String sessionKey;

        public String getSessionKey() {
            return sessionKey;
        }

        public void setSessionKey(final String sessionKey) {
            this.sessionKey = sessionKey;
        }
    }
}
