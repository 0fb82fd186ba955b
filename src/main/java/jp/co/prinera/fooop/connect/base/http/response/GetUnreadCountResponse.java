package jp.co.prinera.fooop.connect.base.http.response;

/**
 * 未読お知らせ件数取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetUnreadCountResponse extends BaseResponse<GetUnreadCountResponse.Data> {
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
        private Integer unreadCount;

        public Integer getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(final Integer unreadCount) {
            this.unreadCount = unreadCount;
        }
    }
}
