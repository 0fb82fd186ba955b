/*
 * Decodes responses that carry no result payload, typing the Results wrapper with Void so that no
 * Data class is needed.
 */
package jp.co.prinera.fooop.connect.base.http.response;

/**
 * 結果データを持たないレスポンス取得用.
 */
public class EmptyResponse extends BaseResponse<Void> {

    private Results<Void> results;

    @Override
    public Results<Void> getResults() {
        return results;
    }

    @Override
    public void setResults(final Results<Void> results) {
        this.results = results;
    }

}
