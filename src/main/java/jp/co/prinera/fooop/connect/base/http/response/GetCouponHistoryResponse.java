/*
 * Holds the coupon-history result decoded from JSON; Data keeps the CouponHistory entries as a
 * PeeledList and exposes that same instance as a plain List.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.model.CouponHistory;

import net.arnx.jsonic.JSONHint;

/**
 * クーポン履歴取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetCouponHistoryResponse extends BaseResponse<GetCouponHistoryResponse.Data> {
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

        private PeeledList<CouponHistory> couponHistories;

        public List<CouponHistory> getCouponHistories() {
            return couponHistories;
        }

        /**
         * JSONHint binds the JSON key couponProcessHistory to this setter, so that key is where
         * the history list must appear.
         */
        @JSONHint(name = "couponProcessHistory")
        public void setCouponHistories(final PeeledList<CouponHistory> couponHistories) {
            this.couponHistories = couponHistories;
        }
    }
}
