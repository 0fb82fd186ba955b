/*
 * Holds the like-detail result decoded from JSON; Data keeps the LikeModel entries as a PeeledList
 * and exposes that same instance as a plain List.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.model.LikeModel;

import net.arnx.jsonic.JSONHint;

/**
 * いいね詳細取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetLikeDetailResponse extends BaseResponse<GetLikeDetailResponse.Data> {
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

        private PeeledList<LikeModel> likeModels;

        public List<LikeModel> getLikeModels() {
            return likeModels;
        }

        /**
         * JSONHint binds the JSON key like to this setter, so the like entries are read from that
         * key.
         */
        @JSONHint(name = "like")
        public void setLikeModels(final PeeledList<LikeModel> likeModels) {
            this.likeModels = likeModels;
        }

    }

}
