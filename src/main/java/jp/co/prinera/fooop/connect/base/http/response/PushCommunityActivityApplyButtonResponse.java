package jp.co.prinera.fooop.connect.base.http.response;

/**
 * コミュニティ活動申込ボタン押下の結果として受け取るJSONからのマッピング先.
 * 呼び出し元はレスポンスコードだけを見る.
 */
public class PushCommunityActivityApplyButtonResponse extends BaseResponse<PushCommunityActivityApplyButtonResponse.Data> {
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
    }
}
