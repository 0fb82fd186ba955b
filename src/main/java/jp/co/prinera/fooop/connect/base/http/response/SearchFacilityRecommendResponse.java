package jp.co.prinera.fooop.connect.base.http.response;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.model.FacilityRecommend;

import net.arnx.jsonic.JSONHint;

/**
 * おすすめ施設情報取得の結果として受け取るJSONからのマッピング先.
 * 解析後に Data.resolveFacilityRecommends を呼んで店舗の値を写す.
 */
public class SearchFacilityRecommendResponse extends BaseResponse<SearchFacilityRecommendResponse.Data> {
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
        private List<FacilityRecommendMapper> facilityRecommendMappers;

        /** 外に公開する方のフィールド. */
        private List<FacilityRecommend> facilityRecommends = null;

        @JSONHint(name = "facilityRecommend")
        public void setFacilityRecommendMappers(final List<FacilityRecommendMapper> facilityRecommendMappers) {
            this.facilityRecommendMappers = facilityRecommendMappers;
            this.facilityRecommends = null;
        }

        /**
         * 各要素の店舗IDと店舗名を写して一覧にする. 一覧が無ければ何もしない.
         */
        public void resolveFacilityRecommends() {
            if (facilityRecommendMappers != null) {
                List<FacilityRecommend> rs = new ArrayList<>();
                for (FacilityRecommendMapper m : facilityRecommendMappers) {
                    m.resolveShop();
                    rs.add(m);
                }
                this.facilityRecommends = rs;
            }
        }

        public List<FacilityRecommend> getFacilityRecommends() {
            return facilityRecommends;
        }
    }

    /**
     * 店舗をネストしたまま受け取る FacilityRecommend.
     */
    public static class FacilityRecommendMapper extends FacilityRecommend {
        private static final long serialVersionUID = 7338406062829616417L;

        public static class Shop {
            public String contentId;
            public String shopName;
        }

        private transient Shop shop = null;

        public void setShop(final Shop shop) {
            this.shop = shop;
        }

        /**
         * 店舗の contentId を shopContentId に, 店舗名を shopName に写す. 店舗が無ければ何もしない.
         */
        public void resolveShop() {
            if (shop != null) {
                this.setShopContentId(shop.contentId);
                this.setShopName(shop.shopName);
            }
        }
    }
}
