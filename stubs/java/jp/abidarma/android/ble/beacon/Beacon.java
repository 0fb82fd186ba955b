// Stand-in for the BLE beacon SDK (jp.abidarma.android.ble.beacon): no vendor build is served.
// A beacon as seen by the stand-in device; tests or the start hand them in through
// BeaconLocationManager.feedBeacons.
package jp.abidarma.android.ble.beacon;

import java.util.UUID;

/**
 * One iBeacon seen in a scan.
 */
public class Beacon {

    public enum Proximity {
        Immediate, Near, Far, Unknown
    }

    private final UUID uuid;
    private final int major;
    private final int minor;
    private final int rssi;
    private final Proximity proximity;

    public Beacon(UUID uuid, int major, int minor, int rssi, Proximity proximity) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.proximity = proximity;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public Proximity getProximity() {
        return proximity;
    }
}
