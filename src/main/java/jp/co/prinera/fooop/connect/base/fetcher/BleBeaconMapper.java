/*
 * Synchronises the stored BLE beacon records, keyed by device id, with a downloaded JSON file. The
 * file is decoded straight into BleBeacon objects, and each one takes the metadata of the stored
 * beacon with the same device id. Each object is then saved, and stored device ids missing from
 * the file are deleted. The method returns null both on completion and on cancellation.
 */
package jp.co.prinera.fooop.connect.base.fetcher;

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
import jp.co.prinera.fooop.connect.base.model.BleBeacon;

import net.arnx.jsonic.JSON;

public class BleBeaconMapper {

    private static final String TAG = BleBeaconMapper.class.getSimpleName();

    public static List<BaseModelsFetcher.DownloadFile> mapFromJSON(final BaseModelsFetcher caller, final String dbPath, final File jsonFile)
            throws IPLAssException {

        FileInputStream input = null;

        MapperParent mapper;
        try {
            input = new FileInputStream(jsonFile);
            mapper = JSON.decode(input, MapperParent.class);

        } catch (Exception e) {
            Log.w(TAG, "failed to parse BleBeacon json", e);
            throw new IPLAssException(null, -99005, e);

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }

        BleBeacon dao = BleBeacon.newInstance();
        Map<String, BleBeacon> models = new HashMap<>();
        List<BleBeacon> allModels = dao.findAll();
        for (BleBeacon bb : allModels) {
            models.put(bb.getDeviceId(), bb);
        }

        // keySet is a live view of models, so each removal also drops the map entry. Each entry is
        // read by copyMetadata before its id is removed. What remains after the loop are the ids
        // to delete.
        Set<String> removingIds = models.keySet();
        for (BleBeacon m : mapper.bleBeacon) {
            if (caller.isCancelled()) {
                return null;
            }

            // A device id repeated in the file is no longer in the set the second time, so it gets
            // no metadata copy.
            if (removingIds.contains(m.getDeviceId())) {
                m.copyMetadata(models.get(m.getDeviceId()));
            }

            // A failed save aborts with -99007. Beacons saved earlier remain, and no deletion
            // runs.
            if (!m.save()) {
                throw new IPLAssException(null, -99007);
            }

            removingIds.remove(m.getDeviceId());
        }

        // 削除されたビーコン
        dao.deleteWithColumnList("device_id", removingIds);

        return null;
    }

    public static class MapperParent {
        public PeeledList<BleBeacon> bleBeacon;

        public MapperParent() {
        }
    }
}
