/*
 * Decodes the coupon list from JSON and turns it into plain Coupon objects. The manage records
 * arrive under couponDisplayNotifManage, each pairing a coupon with usage count, remaining count,
 * usage type, recommended flag and recommend order. Data stores the records. The first getCoupons
 * call copies those five values onto each coupon and caches the list. Setting new records clears
 * the cache.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.json.PeeledMap;
import jp.co.prinera.fooop.connect.base.model.Coupon;
import jp.co.prinera.fooop.connect.common.StaticTables;

import net.arnx.jsonic.JSONHint;

/**
 * クーポン一覧取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetCouponListResponse extends BaseResponse<GetCouponListResponse.Data> {
    private Results<Data> results;

    @Override
    public Results<Data> getResults() {
        return results;
    }

    @Override
    public void setResults(final Results<Data> results) {
        this.results = results;
    }

    /** マネージ対象のモデルを継承するための指定. */
    public static class PeeledCoupon extends Coupon implements PeeledMap {
        /** シリアルバージョンUID. */
        private static final long serialVersionUID = -6043885195605073146L;
    }

    /**
     * 返却値をマネージクラスにマッピング.
     */
    public static class CouponManage {
        private PeeledCoupon coupon;
        /**
         * Every value here is boxed or an enum reference, so any value never set stays null and is
         * passed to the coupon as null.
         */
        private Integer usageCount;
        private Integer remainingUsageCount;
        private StaticTables.UsageType usageType;
        private Boolean recommendedFlg;
        private Integer recommendOrder;

        public PeeledCoupon getCoupon() {
            return coupon;
        }

        public void setCoupon(final PeeledCoupon coupon) {
            this.coupon = coupon;
        }

        public Integer getUsageCount() {
            return usageCount;
        }

        public void setUsageCount(final Integer usageCount) {
            this.usageCount = usageCount;
        }

        public Integer getRemainingUsageCount() {
            return remainingUsageCount;
        }

        public void setRemainingUsageCount(final Integer remainingUsageCount) {
            this.remainingUsageCount = remainingUsageCount;
        }

        public StaticTables.UsageType getUsageType() {
            return usageType;
        }

        public void setUsageType(final StaticTables.UsageType usageType) {
            this.usageType = usageType;
        }

        public Boolean getRecommendedFlg() {
            return recommendedFlg;
        }

        public void setRecommendedFlg(final Boolean recommendedFlg) {
            this.recommendedFlg = recommendedFlg;
        }

        public Integer getRecommendOrder() {
            return recommendOrder;
        }

        public void setRecommendOrder(final Integer recommendOrder) {
            this.recommendOrder = recommendOrder;
        }
    }

    public static class Data {
        /** JSONからマッピングされる値. */
        private PeeledList<CouponManage> couponManages;

        /** 外に公開する方のフィールド. */
        private List<Coupon> coupons = null;

        /**
         * JSONHint binds the JSON key couponDisplayNotifManage to this setter.
         */
        @JSONHint(name = "couponDisplayNotifManage")
        public void setCouponManages(final PeeledList<CouponManage> couponManages) {
            this.couponManages = couponManages;
            // Clears the cached list so the next getCoupons call is rebuilt from the new records.
            this.coupons = null;
        }

        public List<Coupon> getCoupons() {
            // Builds only once per record list; with no records set it returns null rather than an
            // empty list.
            if (coupons == null && couponManages != null) {
                resolveCoupons();
            }
            return coupons;
        }

        /**
         * Expects a non-null record list and a non-null coupon in every record, since neither is
         * checked.
         */
        public void resolveCoupons() {
            List<Coupon> cs = new ArrayList<>();

            for (CouponManage m : couponManages) {
                // The coupon object from the record is updated in place and added, so the returned
                // list and the records share the same coupon instances.
                Coupon coupon = m.getCoupon();
                // All five values are copied unchanged, with no defaulting, so a record lacking a
                // recommend order leaves that coupon's recommend order null.
                coupon.setUsageCount(m.getUsageCount());
                coupon.setRemainingUsageCount(m.getRemainingUsageCount());
                coupon.setUsageType(m.getUsageType());
                coupon.setRecommendedFlg(m.getRecommendedFlg());
                coupon.setRecommendOrder(m.getRecommendOrder());
                cs.add(coupon);
            }
            this.coupons = cs;
        }
    }
}
