package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.model.StampCardHistory;

import net.arnx.jsonic.JSONHint;

/**
 * スタンプカード履歴取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetStampCardHistoryResponse extends BaseResponse<GetStampCardHistoryResponse.Data> {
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

        private PeeledList<StampCardHistory> stampCardHistories;

        public List<StampCardHistory> getStampCardHistories() {
            return stampCardHistories;
        }

        @JSONHint(name = "stampCardHistory")
        public void setStampCardHistories(final PeeledList<StampCardHistory> stampCardHistories) {
            this.stampCardHistories = stampCardHistories;
        }
    }
}
