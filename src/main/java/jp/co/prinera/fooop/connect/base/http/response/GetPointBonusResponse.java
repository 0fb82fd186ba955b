package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.model.MemberPointBonus;

import net.arnx.jsonic.JSONHint;

/**
 * ポイントボーナス取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetPointBonusResponse extends BaseResponse<GetPointBonusResponse.Data> {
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

        private PeeledList<MemberPointBonus> pointBonuses;

        public List<MemberPointBonus> getPointBonuses() {
            return pointBonuses;
        }

        @JSONHint(name = "pointBonus")
        public void setPointBonuses(final PeeledList<MemberPointBonus> pointBonuses) {
            this.pointBonuses = pointBonuses;
        }
    }
}
