/*
 * Decodes the community list from JSON and turns it into plain Community objects. Each manage
 * record pairs a community with a membership boolean and a member count. Data stores the records
 * as they arrive. The first getCommunities call writes both values onto each community and caches
 * the list, and setting new records clears that cache.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.json.PeeledMap;
import jp.co.prinera.fooop.connect.base.model.Community;

import net.arnx.jsonic.JSONHint;

/**
 * コミュニティ一覧取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetCommunityListResponse extends BaseResponse<GetCommunityListResponse.Data> {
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
    public static class PeeledCommunity extends Community implements PeeledMap {
        /** シリアルバージョンUID. */
        private static final long serialVersionUID = 1927986553924190260L;
    }

    /**
     * 返却値をマネージクラスにマッピング.
     */
    public static class CommunityManage {
        private PeeledCommunity community;
        /**
         * Decoded flag that resolveCommunities turns into the community's integer member status.
         */
        private boolean memberStatus;
        /**
         * Reached only through getMemberCount and setMemberCount; boxed, so it stays null until
         * set.
         */
        private Integer memeberCount;

        public PeeledCommunity getCommunity() {
            return community;
        }

        public void setCommunity(final PeeledCommunity community) {
            this.community = community;
        }

        public boolean getMemberStatus() {
            return memberStatus;
        }

        public void setMemberStatus(final boolean memberStatus) {
            this.memberStatus = memberStatus;
        }

        public Integer getMemberCount() {
            return memeberCount;
        }

        public void setMemberCount(final Integer memeberCount) {
            this.memeberCount = memeberCount;
        }
    }

    public static class Data {
        /** JSONからマッピングされる値. */
        private PeeledList<CommunityManage> communityManages;

        /** 外に公開する方のフィールド. */
        private List<Community> communities = null;

        @JSONHint(name = "communityManage")
        public void setCommunityManages(final PeeledList<CommunityManage> communityManages) {
            this.communityManages = communityManages;
            // Clears the cached list so the next getCommunities call is rebuilt from the new
            // records.
            this.communities = null;
        }

        public List<Community> getCommunities() {
            // Builds lazily on the first read; with no records set it returns null, not an empty
            // list.
            if (communities == null && communityManages != null) {
                resolveCommunities();
            }
            return communities;
        }

        /**
         * Expects a non-null record list and a non-null community in every record, since neither
         * is checked.
         */
        public void resolveCommunities() {
            List<Community> comms = new ArrayList<>();

            for (CommunityManage cm : communityManages) {
                Community community = cm.getCommunity();
                // The count is copied as is, null included, and the community object is modified
                // in place rather than copied.
                community.setMemberCount(cm.getMemberCount());
                // True becomes 0 and false becomes 1; for example, a member record with
                // memberStatus true gives member status 0.
                if (cm.getMemberStatus()) {
                    community.setMemberStatus(0);
                } else {
                    community.setMemberStatus(1);
                }
                comms.add(community);
            }
            this.communities = comms;
        }
    }
}
