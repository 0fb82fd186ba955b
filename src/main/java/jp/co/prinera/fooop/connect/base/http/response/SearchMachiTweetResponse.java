package jp.co.prinera.fooop.connect.base.http.response;

import java.util.ArrayList;
import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.model.MachiTweet;
import jp.co.prinera.fooop.connect.base.model.MachiTweetMember;

import net.arnx.jsonic.JSONHint;

/**
 * ふぉこっちゃー取得の結果として受け取るJSONからのマッピング先.
 * 解析後に Data.resolveMachiTweets を呼んで投稿者と画像URLを組み立てる.
 */
public class SearchMachiTweetResponse extends BaseResponse<SearchMachiTweetResponse.Data> {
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
        /** JSONからマッピングされる値. */
        private PeeledList<MachiTweetMapper> machiTweetMappers;

        /** 外に公開する方のフィールド. */
        private List<MachiTweet> machiTweets = null;

        @JSONHint(name = "machiTweet")
        public void setMachiTweetMappers(final PeeledList<MachiTweetMapper> machiTweetMappers) {
            this.machiTweetMappers = machiTweetMappers;
            this.machiTweets = null;
        }

        public List<MachiTweet> getMachiTweets() {
            if (machiTweets == null && machiTweetMappers != null) {
                resolveMachiTweets();
            }
            return machiTweets;
        }

        /**
         * 各要素の投稿者と画像URLを組み立てて一覧にする. 一覧が無ければ何もしない.
         */
        public void resolveMachiTweets() {
            if (machiTweetMappers != null) {
                List<MachiTweet> ts = new ArrayList<>();
                for (MachiTweetMapper m : machiTweetMappers) {
                    m.resolveMachiTweet();
                    ts.add(m);
                }
                this.machiTweets = ts;
            }
        }
    }

    /**
     * 投稿者と画像URLを平らに受け取る MachiTweet.
     */
    public static class MachiTweetMapper extends MachiTweet {
        private static final long serialVersionUID = -2906468932571740275L;

        private String memberId;
        private String nickname;
        private String pubBinUrlProfileImage;
        private String pubBinUrlMachiTweetImage1;
        private String pubBinUrlMachiTweetImage2;
        private String pubBinUrlMachiTweetImage3;

        public void setMemberId(final String memberId) {
            this.memberId = memberId;
        }

        public void setNickname(final String nickname) {
            this.nickname = nickname;
        }

        public void setPubBinUrlProfileImage(final String pubBinUrlProfileImage) {
            this.pubBinUrlProfileImage = pubBinUrlProfileImage;
        }

        public void setPubBinUrlMachiTweetImage1(final String url) {
            this.pubBinUrlMachiTweetImage1 = url;
        }

        public void setPubBinUrlMachiTweetImage2(final String url) {
            this.pubBinUrlMachiTweetImage2 = url;
        }

        public void setPubBinUrlMachiTweetImage3(final String url) {
            this.pubBinUrlMachiTweetImage3 = url;
        }

        /**
         * 投稿者を MachiTweetMember にまとめ, 空でない画像URLを番号順に imageUrls に入れる.
         */
        public void resolveMachiTweet() {
            MachiTweetMember member = new MachiTweetMember();
            member.setMemberId(memberId);
            member.setNickname(nickname);
            member.setIconUrl(pubBinUrlProfileImage);
            this.setMember(member);

            List<String> urls = new ArrayList<>();
            for (String url : new String[] {pubBinUrlMachiTweetImage1, pubBinUrlMachiTweetImage2, pubBinUrlMachiTweetImage3}) {
                if (url != null && url.length() > 0) {
                    urls.add(url);
                }
            }
            this.setImageUrls(urls);
        }
    }
}
