// Stand-in for the BLE beacon SDK (jp.abidarma.android.ble.beacon): no vendor build is served.
package jp.abidarma.android.ble.beacon;

import java.util.UUID;

/**
 * A region of beacons: one UUID, optionally narrowed to one major/minor pair.
 */
public class BeaconRegion {

    public enum RegionState {
        Inside, Outside
    }

    /** Major/minor value of a region that does not narrow by them. */
    private static final int ANY = -1;

    private final UUID uuid;
    private final int major;
    private final int minor;
    private final String identifier;

    public BeaconRegion(UUID uuid, String identifier) {
        this(uuid, ANY, ANY, identifier);
    }

    public BeaconRegion(UUID uuid, int major, int minor, String identifier) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.identifier = identifier;
    }

    public UUID getUuid() {
        return uuid;
    }

    /** @return the major, or -1 when the region takes any major */
    public int getMajor() {
        return major;
    }

    /** @return the minor, or -1 when the region takes any minor */
    public int getMinor() {
        return minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    boolean contains(Beacon beacon) {
        return uuid.equals(beacon.getUuid())
                && (major == ANY || major == beacon.getMajor())
                && (minor == ANY || minor == beacon.getMinor());
    }
}
