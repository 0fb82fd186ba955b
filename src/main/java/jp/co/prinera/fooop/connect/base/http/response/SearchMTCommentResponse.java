package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.model.MachiTweetComment;

import net.arnx.jsonic.JSONHint;

/**
 * ふぉこっちゃーコメント取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class SearchMTCommentResponse extends BaseResponse<SearchMTCommentResponse.Data> {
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

        private List<MachiTweetComment> comments;

        public List<MachiTweetComment> getComments() {
            return comments;
        }

        @JSONHint(name = "machiTweetComment")
        public void setComments(final List<MachiTweetComment> comments) {
            this.comments = comments;
        }
    }
}
