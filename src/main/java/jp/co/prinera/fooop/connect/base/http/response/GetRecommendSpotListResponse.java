package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.model.RecommendSpot;

import net.arnx.jsonic.JSONHint;

/**
 * おすすめスポット取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetRecommendSpotListResponse extends BaseResponse<GetRecommendSpotListResponse.Data> {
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

        private PeeledList<RecommendSpot> recommendSpots;

        public List<RecommendSpot> getRecommendSpots() {
            return recommendSpots;
        }

        @JSONHint(name = "recommendSpot")
        public void setRecommendSpots(final PeeledList<RecommendSpot> recommendSpots) {
            this.recommendSpots = recommendSpots;
        }
    }
}
