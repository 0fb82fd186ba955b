package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.model.StampCard;

import net.arnx.jsonic.JSONHint;

/**
 * スタンプカード一覧取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetStampCardListResponse extends BaseResponse<GetStampCardListResponse.Data> {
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

        private PeeledList<StampCard> stampCards;

        public List<StampCard> getStampCards() {
            return stampCards;
        }

        @JSONHint(name = "stampCard")
        public void setStampCards(final PeeledList<StampCard> stampCards) {
            this.stampCards = stampCards;
        }
    }
}
