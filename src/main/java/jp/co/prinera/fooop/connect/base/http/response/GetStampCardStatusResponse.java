package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.model.StampCardStatus;

import net.arnx.jsonic.JSONHint;

/**
 * スタンプカード状況取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetStampCardStatusResponse extends BaseResponse<GetStampCardStatusResponse.Data> {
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

        private PeeledList<StampCardStatus> stampCardStatuses;

        public List<StampCardStatus> getStampCardStatuses() {
            return stampCardStatuses;
        }

        @JSONHint(name = "stampCardStatus")
        public void setStampCardStatuses(final PeeledList<StampCardStatus> stampCardStatuses) {
            this.stampCardStatuses = stampCardStatuses;
        }
    }
}
