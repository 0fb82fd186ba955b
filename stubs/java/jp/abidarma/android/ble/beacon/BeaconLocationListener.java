// Stand-in for the BLE beacon SDK (jp.abidarma.android.ble.beacon): no vendor build is served.
package jp.abidarma.android.ble.beacon;

import java.util.ArrayList;

/**
 * Receives monitoring and ranging events of a BeaconLocationManager (on the main thread).
 */
public interface BeaconLocationListener {

    void notifyStartedMonitoringForRegion(BeaconLocationManager mgr, BeaconRegion region);

    void notifyEnterRegion(BeaconLocationManager mgr, BeaconRegion region);

    void notifyExitRegion(BeaconLocationManager mgr, BeaconRegion region);

    void failedMonitoringForRegion(BeaconLocationManager mgr, BeaconRegion region, BeaconLocationManager.Error error);

    void notifyRangeBeaconsInRegion(BeaconLocationManager mgr, ArrayList<Beacon> beacons, BeaconRegion region);

    void failedRangingBeaconsInRegion(BeaconLocationManager mgr, BeaconRegion region, BeaconLocationManager.Error error);

    void notifyDeterminedStateForRegion(BeaconLocationManager mgr, BeaconRegion.RegionState state, BeaconRegion region);
}
