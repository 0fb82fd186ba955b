/*
 * Loads every BleBeacon row asynchronously from the default database, unfiltered and unordered.
 */
package jp.co.prinera.fooop.connect.base.dao;

import jp.co.prinera.fooop.connect.base.model.BleBeacon;

public class BleBeaconDao extends AbstractDao {

    /** BLE Beacon */
    public static DaoRequest getBleBeaconList(ListListener<BleBeacon> listener) {
        return findAsync(listener, BleBeacon.class);
    }

}
