/*
 * Holds the non-member authentication result decoded from JSON, whose Data carries only a session
 * key that the mapper sets and callers read through getSessionKey.
 */
package jp.co.prinera.fooop.connect.base.http.response;

/**
 * 非会員認証の結果として受け取るJSONからのマッピング先.
 */
public class AuthNonMemberResponse extends BaseResponse<AuthNonMemberResponse.Data> {

    /**
     * Null until setResults is called; getResults returns it as is.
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

    public static class Data {

        private String sessionKey;

        public String getSessionKey() {
            return sessionKey;
        }

        public void setSessionKey(final String sessionKey) {
            this.sessionKey = sessionKey;
        }
    }
}
