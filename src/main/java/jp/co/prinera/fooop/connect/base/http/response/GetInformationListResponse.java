/*
 * Decodes the notice list from JSON and turns it into plain Information objects. Manage records
 * arrive under infoDisplayNotifManage, each pairing a notice with a read flag, a recommended flag
 * and a recommend order. Data stores the records. The first getInformations call copies all three
 * values onto each notice and caches the list. Setting new records clears the cache.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.json.PeeledMap;
import jp.co.prinera.fooop.connect.base.model.Information;

import net.arnx.jsonic.JSONHint;

/**
 * お知らせ一覧取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetInformationListResponse extends BaseResponse<GetInformationListResponse.Data> {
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
    public static class PeeledInformation extends Information implements PeeledMap {
        /** シリアルバージョンUID. */
        private static final long serialVersionUID = -7558656395817797808L;
    }

    /**
     * 返却値をマネージクラスにマッピング.
     */
    public static class InformationManage {
        private PeeledInformation information;
        /**
         * Primitive, so an unset read flag reaches the notice as false, while the boxed
         * recommended flag and order stay null when unset.
         */
        private boolean readFlg;
        private Integer recommendOrder;
        private Boolean recommendedFlg;

        public PeeledInformation getInformation() {
            return information;
        }

        public void setInformation(final PeeledInformation information) {
            this.information = information;
        }

        public boolean getReadFlg() {
            return readFlg;
        }

        public void setReadFlg(final boolean readFlg) {
            this.readFlg = readFlg;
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
        private PeeledList<InformationManage> informationManages;

        /** 外に公開する方のフィールド. */
        private List<Information> informations = null;

        @JSONHint(name = "infoDisplayNotifManage")
        public void setInformationManages(final PeeledList<InformationManage> informationManages) {
            this.informationManages = informationManages;
            // Clears the cached list so the next getInformations call is rebuilt from the new
            // records.
            this.informations = null;
        }

        public List<Information> getInformations() {
            // Builds lazily on the first read; with no records set it returns null rather than an
            // empty list.
            if (informations == null && informationManages != null) {
                resolveInformations();
            }
            return informations;
        }

        /**
         * Expects a non-null record list and a non-null notice in every record, since neither is
         * checked.
         */
        public void resolveInformations() {
            List<Information> infos = new ArrayList<>();

            for (InformationManage im : informationManages) {
                Information info = im.getInformation();
                // The values are copied unchanged onto the notice object from the record, which is
                // modified in place, so the records and the returned list share instances.
                info.setReadFlag(im.getReadFlg());
                info.setRecommendedFlg(im.getRecommendedFlg());
                info.setRecommendOrder(im.getRecommendOrder());
                infos.add(info);
            }
            this.informations = infos;
        }
    }
}
