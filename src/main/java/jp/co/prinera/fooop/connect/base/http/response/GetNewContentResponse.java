/*
 * Decodes the new-content result from JSON. The mapper hands setNewContent a list of
 * NewContentMapper entries, and the setter converts them at once into a map from contentId to
 * flag. getNewContent then returns that map.
 */
package jp.co.prinera.fooop.connect.base.http.response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.common.StaticTables;

import net.arnx.jsonic.JSONHint;

/**
 * 新着コンテンツ取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetNewContentResponse extends BaseResponse<GetNewContentResponse.Data> {

    private Results<Data> results;

    @Override
    public Results<Data> getResults() {
        return results;
    }

    @Override
    public void setResults(final Results<Data> results) {
        this.results = results;
    }

    /**
     * リスト形式で受け取った newContent を、
     * 呼び出し元が取り扱いやすいように contentId をキーとするMapに変換して保持する.
     *
     */
    public static class Data {
        /** ContentID と NewContentFlg の構造をそのまま表現したMap. */
        private Map<String, StaticTables.NewContentFlagType> newContents;

        /**
         * Returns the internal map itself, not a copy; null until setNewContent has run.
         */
        public Map<String, StaticTables.NewContentFlagType> getNewContent() {
            return newContents;
        }

        @JSONHint(name = "newContent")
        public void setNewContent(final List<NewContentMapper> list) {
            // Each call replaces the previous map, and the list must be non-null. A later entry
            // with the same contentId overwrites an earlier one, so two entries for one id keep
            // only the last flag.
            this.newContents = new HashMap<>();
            for (NewContentMapper c : list) {
                this.newContents.put(c.contentId, c.newContentFlg);
            }
        }
    }

    /** newContent の各要素のマッピング先. */
    public static class NewContentMapper {
        /**
         * Public fields that setNewContent reads directly; a null contentId becomes a null key in
         * the map.
         */
        public String contentId;
        public StaticTables.NewContentFlagType newContentFlg;
    }
}
