package jp.co.prinera.fooop.connect.base.http.response;

import java.util.Date;

import jp.co.prinera.fooop.connect.base.json.PeeledMap;
import jp.co.prinera.fooop.connect.base.model.MemberPoint;

/**
 * ポイント情報取得の結果として受け取るJSONからのマッピング先.
 * 解析後に Data.resolveMemberPoint を呼んでランクと期限を MemberPoint に移す.
 */
public class GetPointDetailResponse extends BaseResponse<GetPointDetailResponse.Data> {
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
        private PeeledMemberPoint memberPoint;
        private MemberRank memberRank;
        private MemberRank nextMemberRank;
        private Date availablePeriodEnd;

        /**
         * ランク名, ランクアイコン, 次ランク名, 有効ポイント期間終了日を memberPoint に写す.
         * memberPoint が無ければ何もしない.
         */
        public void resolveMemberPoint() {
            if (memberPoint != null) {
                memberPoint.setAvailablePeriodEnd(availablePeriodEnd);
                if (memberRank != null) {
                    memberPoint.setRankName(memberRank.name);
                    memberPoint.setRankIconUrl(memberRank.pubBinUrlRankIcon);
                }
                if (nextMemberRank != null) {
                    memberPoint.setNextRankName(nextMemberRank.name);
                }
            }
        }

        public MemberPoint getMemberPoint() {
            return memberPoint;
        }

        public void setMemberPoint(final PeeledMemberPoint memberPoint) {
            this.memberPoint = memberPoint;
        }

        public void setMemberRank(final MemberRank memberRank) {
            this.memberRank = memberRank;
        }

        public void setNextMemberRank(final MemberRank nextMemberRank) {
            this.nextMemberRank = nextMemberRank;
        }

        public void setAvailablePeriodEnd(final Date availablePeriodEnd) {
            this.availablePeriodEnd = availablePeriodEnd;
        }
    }

    /** ラッパーを1段外して MemberPoint に読む. */
    public static class PeeledMemberPoint extends MemberPoint implements PeeledMap {
        private static final long serialVersionUID = 3160584218034572409L;
    }

    /** 会員ランク. ラッパーを1段外して読む. */
    public static class MemberRank implements PeeledMap {
        public String name;
        public String pubBinUrlRankIcon;
    }
}
