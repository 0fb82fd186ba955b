/*
 * Holds the bookmark-list result decoded from JSON; Data keeps the bookmarks as a PeeledList and
 * exposes it to callers as a plain List.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.List;

import jp.co.prinera.fooop.connect.base.json.PeeledList;
import jp.co.prinera.fooop.connect.base.model.Bookmark;

import net.arnx.jsonic.JSONHint;

/**
 * ブックマーク一覧取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetBookmarkListResponse extends BaseResponse<GetBookmarkListResponse.Data> {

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

        private PeeledList<Bookmark> bookmarks;

        public List<Bookmark> getBookmarks() {
            return bookmarks;
        }

        /**
         * JSONHint binds the JSON key bookmark to this setter; the getter returns this same
         * PeeledList instance typed as List, without copying it.
         */
        @JSONHint(name = "bookmark")
        public void setBookmarks(final PeeledList<Bookmark> bookmarks) {
            this.bookmarks = bookmarks;
        }
    }
}
