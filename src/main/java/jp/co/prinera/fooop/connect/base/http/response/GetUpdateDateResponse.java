package jp.co.prinera.fooop.connect.base.http.response;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.common.StaticTables;

import net.arnx.jsonic.JSONHint;

/**
 * 最終データ更新時刻取得の結果として受け取るJSONからのマッピング先.
 *
 */
public class GetUpdateDateResponse extends BaseResponse<GetUpdateDateResponse.Data> {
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
     * リスト形式で受け取った updateDate を, コンテンツ種別をキーとするMapに変換して保持する.
     */
    public static class Data {
        private Map<StaticTables.ContentType, Date> updateDateMap;

        public Map<StaticTables.ContentType, Date> getUpdateDateMap() {
            return updateDateMap;
        }

        @JSONHint(name = "updateDate")
        public void setUpdateDateMap(final List<UpdateDateMapper> list) {
            this.updateDateMap = new HashMap<>();
            for (UpdateDateMapper u : list) {
                this.updateDateMap.put(u.contentType, u.uDate);
            }
        }
    }

    /** updateDate の各要素のマッピング先. */
    public static class UpdateDateMapper {
        public StaticTables.ContentType contentType;
        public Date uDate;
    }
}
