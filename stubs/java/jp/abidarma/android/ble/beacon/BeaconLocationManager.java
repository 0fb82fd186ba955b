// Stand-in for the BLE beacon SDK (jp.abidarma.android.ble.beacon): no vendor build is served.
// The device is simulated: the beacons in range are handed in with feedBeacons (by a test or at
// start-up), and every manager then reports region entry/exit, determined states and ranging
// results for them on the main thread, as the SDK does for a real Bluetooth scan.
package jp.abidarma.android.ble.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Monitors and ranges beacon regions and reports to its listener.
 */
public class BeaconLocationManager {

    /** Failure reasons. The simulated device never fails, so there are none. */
    public enum Error {
    }

    /** Managers that monitor or range at least one region. */
    private static final List<BeaconLocationManager> activeManagers = new ArrayList<BeaconLocationManager>();

    /** Beacons the simulated device sees now. */
    private static List<Beacon> beaconsInRange = new ArrayList<Beacon>();

    private static Handler mainHandler;

    private BeaconLocationListener listener;

    /** Monitored regions with their last reported state (null while not determined). */
    private final Map<BeaconRegion, BeaconRegion.RegionState> monitoredRegions = new LinkedHashMap<BeaconRegion, BeaconRegion.RegionState>();

    private final List<BeaconRegion> rangedRegions = new ArrayList<BeaconRegion>();

    public BeaconLocationManager(Context context) {
    }

    /**
     * The simulated device can always range.
     */
    public static boolean isRangingAvailable(Context context) {
        return true;
    }

    /**
     * Sets the beacons the device sees from now on, and reports the changes to every manager:
     * entry/exit of monitored regions and one ranging result per ranged region that has beacons.
     */
    public static void feedBeacons(List<Beacon> beacons) {
        synchronized (BeaconLocationManager.class) {
            beaconsInRange = new ArrayList<Beacon>(beacons);
            for (BeaconLocationManager mgr : new ArrayList<BeaconLocationManager>(activeManagers)) {
                mgr.updateRegionStates();
                for (BeaconRegion region : new ArrayList<BeaconRegion>(mgr.rangedRegions)) {
                    mgr.reportRanging(region);
                }
            }
        }
    }

    public void setListener(BeaconLocationListener listener) {
        this.listener = listener;
    }

    public void startMonitoringForRegion(final BeaconRegion region) {
        synchronized (BeaconLocationManager.class) {
            monitoredRegions.put(region, null);
            activate();
        }
        post(region, true, new Runnable() {
            @Override
            public void run() {
                listener.notifyStartedMonitoringForRegion(BeaconLocationManager.this, region);
            }
        });
    }

    public void stopMonitoringForRegion(BeaconRegion region) {
        synchronized (BeaconLocationManager.class) {
            monitoredRegions.remove(region);
            deactivateIfIdle();
        }
    }

    public void startRangingBeaconsInRegion(BeaconRegion region) {
        synchronized (BeaconLocationManager.class) {
            rangedRegions.add(region);
            activate();
            reportRanging(region);
        }
    }

    public void stopRangingBeaconsInRegion(BeaconRegion region) {
        synchronized (BeaconLocationManager.class) {
            rangedRegions.remove(region);
            deactivateIfIdle();
        }
    }

    /**
     * Reports the current state of a monitored region through notifyDeterminedStateForRegion.
     */
    public void requestStateForRegion(final BeaconRegion region) {
        final BeaconRegion.RegionState state;
        synchronized (BeaconLocationManager.class) {
            state = matching(region).isEmpty() ? BeaconRegion.RegionState.Outside : BeaconRegion.RegionState.Inside;
            if (monitoredRegions.containsKey(region)) {
                monitoredRegions.put(region, state);
            }
        }
        post(region, true, new Runnable() {
            @Override
            public void run() {
                listener.notifyDeterminedStateForRegion(BeaconLocationManager.this, state, region);
            }
        });
    }

    private void activate() {
        if (!activeManagers.contains(this)) {
            activeManagers.add(this);
        }
    }

    private void deactivateIfIdle() {
        if (monitoredRegions.isEmpty() && rangedRegions.isEmpty()) {
            activeManagers.remove(this);
        }
    }

    /** Reports entry/exit for each monitored region whose state changed. */
    private void updateRegionStates() {
        for (final BeaconRegion region : new ArrayList<BeaconRegion>(monitoredRegions.keySet())) {
            BeaconRegion.RegionState old = monitoredRegions.get(region);
            final BeaconRegion.RegionState state = matching(region).isEmpty() ? BeaconRegion.RegionState.Outside : BeaconRegion.RegionState.Inside;
            if (state == old) {
                continue;
            }
            monitoredRegions.put(region, state);
            final boolean transition = (old != null || state == BeaconRegion.RegionState.Inside);
            // A change the scan has seen is reported even if the region is stopped before delivery.
            post(null, true, new Runnable() {
                @Override
                public void run() {
                    if (transition) {
                        if (state == BeaconRegion.RegionState.Inside) {
                            listener.notifyEnterRegion(BeaconLocationManager.this, region);
                        } else {
                            listener.notifyExitRegion(BeaconLocationManager.this, region);
                        }
                    }
                    listener.notifyDeterminedStateForRegion(BeaconLocationManager.this, state, region);
                }
            });
        }
    }

    /** Reports the beacons of the region, nearest first, when there are any. */
    private void reportRanging(final BeaconRegion region) {
        final ArrayList<Beacon> beacons = matching(region);
        if (beacons.isEmpty()) {
            return;
        }
        Collections.sort(beacons, new Comparator<Beacon>() {
            @Override
            public int compare(Beacon a, Beacon b) {
                int c = a.getProximity().compareTo(b.getProximity());
                return (c != 0) ? c : (b.getRssi() - a.getRssi());
            }
        });
        post(region, false, new Runnable() {
            @Override
            public void run() {
                listener.notifyRangeBeaconsInRegion(BeaconLocationManager.this, beacons, region);
            }
        });
    }

    private static ArrayList<Beacon> matching(BeaconRegion region) {
        ArrayList<Beacon> ret = new ArrayList<Beacon>();
        for (Beacon b : beaconsInRange) {
            if (region.contains(b)) {
                ret.add(b);
            }
        }
        return ret;
    }

    /**
     * Delivers an event on the main thread, unless the region (null: none to check) has been
     * stopped or there is no listener by then.
     */
    private void post(final BeaconRegion region, final boolean monitoring, final Runnable event) {
        synchronized (BeaconLocationManager.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean active;
                synchronized (BeaconLocationManager.class) {
                    active = region == null || (monitoring ? monitoredRegions.containsKey(region) : rangedRegions.contains(region));
                }
                if (active && listener != null) {
                    event.run();
                }
            }
        });
    }
}
