/*
 * Synchronises the stored area groups with a downloaded JSON file. The file is decoded into Mapper
 * rows, and each row takes the metadata of the stored row with the same area group id. Each row is
 * then saved, and stored ids that do not appear in the file are deleted afterwards. Mapper builds
 * itself from a static database path, so setDbPath must run before decoding. The method returns
 * null both when it completes and when it is cancelled, because area groups queue no files for
 * download.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

import com.zalsavel.pochi.floornavi.models.FocoAreaGroup;
import com.zalsavel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.json.PeeledList;

import net.arnx.jsonic.JSON;

public class AreaGroupMapper {

    private static final String TAG = AreaGroupMapper.class.getSimpleName();

    public static List<BaseModelsFetcher.DownloadFile> mapFromJSON(final BaseModelsFetcher caller, final String dbPath, File jsonFile)
            throws IPLAssException {

        FileInputStream input = null;
        // The decoder creates each Mapper through its no-argument constructor, which reads this
        // static path, so the path must be set before decode is called.
        Mapper.setDbPath(dbPath);

        MapperParent mapper;
        try {
            input = new FileInputStream(jsonFile);
            mapper = JSON.decode(input, MapperParent.class);

        } catch (Exception e) {
            Log.w(TAG, "failed to parse areaGroup json", e);
            throw new IPLAssException(null, -99005, e);

        } finally {
            if (input != null) {
                try {
                    // A failure to close is ignored because the data has already been decoded by
                    // this point.
                    input.close();
                } catch (IOException e) {
                }
            }
        }

        FocoAreaGroup dao = (FocoAreaGroup) FocoAreaGroup.newInstance(dbPath);
        Map<String, FocoAreaGroup> ags = new HashMap<>();
        List<FocoAreaGroup> allAgs = dao.findAll();
        for (FocoAreaGroup ag : allAgs) {
            ags.put(ag.getAreaGroupId(), ag);
        }

        // keySet is a live view of ags, so removing an id also drops its map entry. Each entry is
        // read by copyMetadata before its id is removed. After the loop, the set holds only ids
        // that are absent from the file.
        Set<String> removingIds = ags.keySet();
        for (Mapper ag : mapper.areaGroup) {
            if (caller.isCancelled()) {
                return null;
            }

            // An id repeated in the file finds no stored row the second time, because its first
            // occurrence already removed it, so it gets no metadata copy.
            if (removingIds.contains(ag.getAreaGroupId())) {
                ag.copyMetadata(ags.get(ag.getAreaGroupId()));
            }

            ag.setDefaultFields();

            // A failed save aborts with -99007. Rows saved before it stay, and no deletion runs.
            if (!ag.save()) {
                throw new IPLAssException(null, -99007);
            }

            removingIds.remove(ag.getAreaGroupId());
        }

        // 削除されたエリアグループ
        dao.deleteWithColumnList("area_group_id", removingIds);

        return null;
    }

    public static class MapperParent {
        public PeeledList<Mapper> areaGroup;

        public MapperParent() {
        }
    }

    public static class Mapper extends FocoAreaGroup {

        private static final long serialVersionUID = -5694155087406083901L;

        private static String sDbPath;

        /**
         * コンストラクタで使用する DB パスを設定する
         */
        public static void setDbPath(String dbPath) {
            sDbPath = dbPath;
        }

        @Deprecated
        public Mapper() {
            super(sDbPath);

            // This default sort order of 1000 stays unless a displayOrder in the JSON overwrites
            // it through setDisplayOrder.
            setSortOrder(1000);
        }

        public void setDefaultFields() {
        }

        public void setAreaGroupName(String name) {
            setName(name);
        }

        public void setDisplayOrder(Integer order) {
            setSortOrder(order);
        }

    }

}
