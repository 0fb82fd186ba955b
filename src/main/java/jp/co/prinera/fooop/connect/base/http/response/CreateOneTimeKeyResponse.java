/*
 * Holds the one-time-key creation result decoded from JSON; Data carries the generated one-time
 * key together with a member ID, both filled through their setters.
 */
package jp.co.prinera.fooop.connect.base.http.response;

/**
 * ワンタイムキー作成の結果として受け取るJSONからのマッピング先.
 *
 */
public class CreateOneTimeKeyResponse extends BaseResponse<CreateOneTimeKeyResponse.Data> {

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
         * Both are plain strings and stay null until their setters run.
         */
        private String memberId;
        private String oneTimeKey;

        public String getOneTimeKey() {
            return oneTimeKey;
        }

        public void setOneTimeKey(final String oneTimeKey) {
            this.oneTimeKey = oneTimeKey;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(final String memberId) {
            this.memberId = memberId;
        }
    }
}
