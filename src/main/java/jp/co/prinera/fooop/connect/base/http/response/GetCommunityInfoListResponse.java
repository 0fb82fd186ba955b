/*
 * Decodes the community-notice list from JSON and turns it into plain CommunityInformation
 * objects. Each manage record pairs a notice with a read flag. Data stores the records as they
 * arrive. The first getCommunityInformation call copies every flag onto its notice and caches the
 * list, and setting new records clears that cache.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.json.PeeledMap;
import jp.co.prinera.fooop.connect.base.model.CommunityInformation;

import net.arnx.jsonic.JSONHint;

/**
 * コミュニティお知らせ一覧取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetCommunityInfoListResponse extends BaseResponse<GetCommunityInfoListResponse.Data> {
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
    public static class PeeledCommunityInfo extends CommunityInformation implements PeeledMap {
        /** シリアルバージョンUID. */
        private static final long serialVersionUID = 6063528473539006022L;
    }

    /**
     * 返却値をマネージクラスにマッピング.
     */
    public static class CommunityInfoManage {
        private PeeledCommunityInfo communityInformation;
        /**
         * Primitive boolean, so a record whose flag was never set yields false.
         */
        private boolean readFlg;

        public PeeledCommunityInfo getCommunityInformation() {
            return communityInformation;
        }

        public void setCommunityInformation(final PeeledCommunityInfo communityInformation) {
            this.communityInformation = communityInformation;
        }

        public boolean getReadFlg() {
            return readFlg;
        }

        public void setReadFlg(final boolean readFlg) {
            this.readFlg = readFlg;
        }
    }

    public static class Data {
        /** JSONからマッピングされる値. */
        private PeeledList<CommunityInfoManage> communityInfoManage;

        /** 外に公開する方のフィールド. */
        private List<CommunityInformation> communityInformation = null;

        @JSONHint(name = "communityInfoManage")
        public void setCommunityInfoManage(final PeeledList<CommunityInfoManage> communityInfoManage) {
            this.communityInfoManage = communityInfoManage;
            // Clears the cached list so the next read is rebuilt from these records.
            this.communityInformation = null;
        }

        public List<CommunityInformation> getCommunityInformation() {
            // Builds only once per record list; if no records were set, the method returns null
            // rather than an empty list.
            if (communityInformation == null && communityInfoManage != null) {
                resolveCommunities();
            }
            return communityInformation;
        }

        /**
         * Expects a non-null record list, since the loop iterates it without a check.
         */
        public void resolveCommunities() {
            List<CommunityInformation> comms = new ArrayList<>();

            for (CommunityInfoManage cm : communityInfoManage) {
                CommunityInformation community = cm.getCommunityInformation();
                // The boolean is copied unchanged, and the notice object from the record is
                // modified in place, so the returned list shares objects with the records.
                community.setReadFlag(cm.getReadFlg());
                comms.add(community);
            }
            this.communityInformation = comms;
        }
    }
}
