/*
 * Holds the member-authentication result decoded from JSON: the response keeps a Results wrapper
 * whose Data carries the certification type, session key and test-mode flag. The mapper fills each
 * field through its setter and callers read it back through the matching getter.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import jp.co.prinera.fooop.connect.common.StaticTables;

/**
 * 会員認証の結果として受け取るJSONからのマッピング先.
 *
 */
public class AuthMemberResponse extends BaseResponse<AuthMemberResponse.Data> {

    /**
     * Null until setResults runs; getResults returns the same reference unchanged.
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

        private StaticTables.CertificationType certificationType;
        private String sessionKey;
        /**
         * Boxed Boolean, so it reads null until its setter runs, which is distinct from false.
         */
        private Boolean testModeFlg;

        public StaticTables.CertificationType getCertificationType() {
            return certificationType;
        }

        public void setCertificationType(final StaticTables.CertificationType certificationType) {
            this.certificationType = certificationType;
        }

        public String getSessionKey() {
            return sessionKey;
        }

        public void setSessionKey(final String sessionKey) {
            this.sessionKey = sessionKey;
        }

        public Boolean getTestModeFlg() {
            return testModeFlg;
        }

        public void setTestModeFlg(final Boolean testModeFlg) {
            this.testModeFlg = testModeFlg;
        }
    }
}
