package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.model.MemberPointHistory;

import net.arnx.jsonic.JSONHint;

/**
 * ポイント履歴取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetPointHistoryResponse extends BaseResponse<GetPointHistoryResponse.Data> {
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

        private PeeledList<MemberPointHistory> pointHistories;

        public List<MemberPointHistory> getPointHistories() {
            return pointHistories;
        }

        @JSONHint(name = "pointHistory")
        public void setPointHistories(final PeeledList<MemberPointHistory> pointHistories) {
            this.pointHistories = pointHistories;
        }
    }
}
