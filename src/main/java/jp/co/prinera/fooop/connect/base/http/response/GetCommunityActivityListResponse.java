/*
 * Decodes the community-activity list from JSON and turns it into plain CommunityActivity objects.
 * The JSON gives manage records, each pairing an activity with an apply-status boolean. Data keeps
 * those records as they arrive. On the first call to getCommunityActivities it writes each boolean
 * onto its activity as an integer and caches the list. Setting new records clears the cache.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.json.PeeledMap;
import jp.co.prinera.fooop.connect.base.model.CommunityActivity;

import net.arnx.jsonic.JSONHint;

/**
 * コミュニティ活動一覧取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetCommunityActivityListResponse extends BaseResponse<GetCommunityActivityListResponse.Data> {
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
    public static class PeeledCommunityActivity extends CommunityActivity implements PeeledMap {
        /** シリアルバージョンUID. */
        private static final long serialVersionUID = 1L;
    }

    /**
     * 返却値をマネージクラスにマッピング.
     */
    public static class CommunityActivityManage {
        private PeeledCommunityActivity communityActivity;
        /**
         * Decoded flag that resolveCommunityActivities turns into the activity's integer apply
         * status.
         */
        private boolean applyStatus;

        public PeeledCommunityActivity getCommunityActivity() {
            return communityActivity;
        }

        public void setCommunityActivity(final PeeledCommunityActivity communityActivity) {
            this.communityActivity = communityActivity;
        }

        public boolean getApplyStatus() {
            return applyStatus;
        }

        public void setApplyStatus(final boolean applyStatus) {
            this.applyStatus = applyStatus;
        }
    }

    public static class Data {
        /** JSONからマッピングされる値. */
        private PeeledList<CommunityActivityManage> communityActivityManages;

        /** 外に公開する方のフィールド. */
        private List<CommunityActivity> communityActivities = null;

        @JSONHint(name = "communityActivityManage")
        public void setCommunityActivityManages(final PeeledList<CommunityActivityManage> communityActivityManages) {
            this.communityActivityManages = communityActivityManages;
            // Drops the cached list so the next getCommunityActivities rebuilds from the new
            // records instead of returning the old ones.
            this.communityActivities = null;
        }

        public List<CommunityActivity> getCommunityActivities() {
            // Builds only when nothing is cached and records exist; with no records the method
            // returns null, not an empty list.
            if (communityActivities == null && communityActivityManages != null) {
                resolveCommunityActivities();
            }
            return communityActivities;
        }

        /**
         * Public and callable directly, but it iterates the record list without a null check, so
         * records must have been set first.
         */
        public void resolveCommunityActivities() {
            List<CommunityActivity> cas = new ArrayList<>();

            for (CommunityActivityManage cam : communityActivityManages) {
                CommunityActivity communityActivity = cam.getCommunityActivity();
                // True becomes 0 and false becomes 1; for example, a record with applyStatus true
                // leaves its activity with apply status 0. Each activity is changed in place and
                // added, not copied, and must be non-null.
                if (cam.getApplyStatus()) {
                    communityActivity.setApplyStatus(0);
                } else {
                    communityActivity.setApplyStatus(1);
                }
                cas.add(communityActivity);
            }
            this.communityActivities = cas;
        }
    }
}
