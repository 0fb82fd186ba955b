package jp.co.prinera.fooop.connect.base.http.response;

/**
 * バージョンアップ有無取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class VersionUpResponse extends BaseResponse<VersionUpResponse.Data> {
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
        /** 最新バージョン（6桁の数字, 例: 010203） */
        private String latestVersion;
        /** バージョンアップ先のURL */
        private String url;

        public String getLatestVersion() {
            return latestVersion;
        }

        public void setLatestVersion(final String latestVersion) {
            this.latestVersion = latestVersion;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(final String url) {
            this.url = url;
        }
    }
}
