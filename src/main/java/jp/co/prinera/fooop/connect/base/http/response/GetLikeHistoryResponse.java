/*
 * Holds the like-history result decoded from JSON; Data keeps the LikeHistory entries as a
 * PeeledList and exposes that same instance as a plain List.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.model.LikeHistory;

import net.arnx.jsonic.JSONHint;

/**
 * いいね履歴取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetLikeHistoryResponse extends BaseResponse<GetLikeHistoryResponse.Data> {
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

        private PeeledList<LikeHistory> likeHistories;

        public List<LikeHistory> getLikeHistories() {
            return likeHistories;
        }

        /**
         * JSONHint binds the JSON key like to this setter, the same key the like-detail response
         * reads, but the entries are mapped to LikeHistory here.
         */
        @JSONHint(name = "like")
        public void setLikeHistories(final PeeledList<LikeHistory> likeHistories) {
            this.likeHistories = likeHistories;
        }

    }

}
