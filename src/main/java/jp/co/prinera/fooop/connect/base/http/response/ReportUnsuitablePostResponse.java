package jp.co.prinera.fooop.connect.base.http.response;

/**
 * 不適切投稿報告の結果として受け取るJSONからのマッピング先.
 *
 */
public class ReportUnsuitablePostResponse extends BaseResponse<ReportUnsuitablePostResponse.Data> {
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
        private String reportId;

        public String getReportId() {
            return reportId;
        }

        public void setReportId(final String reportId) {
            this.reportId = reportId;
        }
    }
}
