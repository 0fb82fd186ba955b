/*
 * Runs a staged Bluetooth LE beacon detection flow inside an IntentService. A geofence or forced
 * intent starts the flow. It fetches the shop's beacon list and monitors visit beacons by UUID.
 * When a UUID region reports Inside, it ranges that UUID once and then monitors each nearby visit
 * beacon by UUID, major and minor to detect entering and leaving a shop; on shop entry it also
 * ranges touch beacons to report touches. All state is static and shared between intents, library
 * listener callbacks and a daemon timer thread, and the Status stage guards every transition. The
 * static exit and stop calls remove geofence ids and tear everything down once the id set becomes
 * empty.
 */
package jp.co.prinera.fooop.connect.base.ble;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalsavel.pochi.FocoAppPrefs;
import com.zalsavel.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.abidarma.android.ble.beacon.Beacon;
import jp.abidarma.android.ble.beacon.BeaconLocationListener;
import jp.abidarma.android.ble.beacon.BeaconLocationManager;
import jp.abidarma.android.ble.beacon.BeaconRegion;
import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.baiduPush.BaiduPushIntentService;
import jp.co.prinera.fooop.connect.base.dao.AbstractDao;
import jp.co.prinera.fooop.connect.base.dao.BleBeaconDao;
import jp.co.prinera.fooop.connect.base.dao.DaoException;
import jp.co.prinera.fooop.connect.base.fetcher.VisitHistoryFetcher;
import jp.co.prinera.fooop.connect.base.http.IPLAssClient;
import jp.co.prinera.fooop.connect.base.http.IPLAssException;
import jp.co.prinera.fooop.connect.base.http.PushClient;
import jp.co.prinera.fooop.connect.base.model.BleBeacon;
import jp.co.prinera.fooop.connect.base.model.PushNotification;
import jp.co.prinera.fooop.connect.base.model.VisitHistory;
import jp.co.prinera.fooop.connect.common.StaticTables;

/**
 * Fields are static, so they outlive each service instance for as long as the process lives, and a
 * later intent continues from the stage an earlier one left.
 */
public class BLEIntentService extends IntentService {
    private static final String TAG = BLEIntentService.class.getSimpleName();

    /**
     * Extra key for the String[] of geofence ids; onHandleIntent reads it and adds each non-null
     * id to mMonitoringIdSet.
     */
    public static final String KEY_GEO_FENCE_IDS = "geofenceIds";
    /**
     * Extra key for the boolean that lets onHandleIntent run with no geofence ids; only the
     * no-argument createIntent sets it to true.
     */
    public static final String KEY_IS_FORCED = "isForced";

    private static BluetoothManager mBluetoothManager;
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Visit beacons drive shop entry and exit, and touch beacons drive onTouch. Both lists stay
     * null until the beacon list fetch succeeds, although setmBleBeacons can replace the touch
     * list.
     */
    private static List<BleBeacon> mVisitBeacons;
    private static List<BleBeacon> mTouchBeacons;

    /**
     * Current stage of the flow; the listeners compare it before acting, so a callback that
     * arrives for a stage already left is ignored.
     */
    private static Status mStatus = Status.GEO_FENCING;
    /**
     * Read and written only through isTouching and setTouching; stop resets it to false.
     */
    private static boolean isTouching = false;
    // 店内離脱フラグ
    private static boolean isExitingShop = false;
    // サービス開始判定フラグ
    private static boolean isNotStarted = true;

    private static Context mContext = null;
    /**
     * Geofence ids the device is currently inside. Detection starts when this set goes from empty
     * to non-empty, and is torn down when it goes from non-empty to empty.
     */
    private static Set<String> mMonitoringIdSet = null;
    private static BLECallback mCallback = null;

    /**
     * Each manager/region list pair is index-aligned: the manager at index i was started with the
     * region at index i. The stop methods rely on this pairing, so every start adds to both lists
     * together.
     */
    private static List<BeaconLocationManager> mUuidMonitoringManagerList;
    private static List<BeaconRegion> mUuidMonitoringRegionList;
    private static List<BeaconLocationManager> mUuidRangingManagerList;
    private static List<BeaconRegion> mUuidRangingRegionList;
    private static List<BeaconLocationManager> mAllMonitoringManagerList;
    private static List<BeaconRegion> mAllMonitoringRegionList;
    private static List<BeaconLocationManager> mTouchManagerList;
    private static List<BeaconRegion> mTouchRegionList;

    /**
     * Only one scheduler instance is created; it is stopped and reused rather than recreated.
     */
    private static MonitoringScheduler mMonitoringScheduler;
    private static boolean mIsEnabledScheduling = true;
    /**
     * Default timer rate is 15000 ms. The 5000 ms period is only checked to be positive before the
     * timer starts.
     */
    private static long mSchedulingInterval = 15 * 1000;
    private static long mSchedulingPeriod = 5 * 1000;

    /**
     * Declaration order is significant, because equalsOrAfter compares stages by ordinal.
     */
    private enum Status {
        // 初期状態
        GEO_FENCING,
        // 対象UUIDのモニタリング実施中
        UUID_MONITORING,
        // 対象UUIDのレンジング実施中
        UUID_RANGING,
        // 対象店舗のモニタリング実施中
        SHOP_MONITORING,
        // 対象店舗ビーコンレンジング実施中
        SHOP_RANGING;

        /**
         * Scans values() from the argument's ordinal to the end and reports whether this stage
         * appears there. For example, SHOP_RANGING.equalsOrAfter(UUID_RANGING) is true (4 >= 2),
         * while UUID_MONITORING.equalsOrAfter(UUID_RANGING) is false.
         */
        public boolean equalsOrAfter(Status status) {
            boolean ret = false;
            Status[] values = values();
            for (int i = status.ordinal(); i < values.length; i++) {
                if (values[i].equals(this)) {
                    ret = true;
                    break;
                }
            }

            return ret;
        }
    }

    /**
     * Non-forced intent: onHandleIntent ignores it when geofenceIds is null or empty.
     */
    public static Intent createIntent(Context context, String[] geofenceIds) {
        Intent intent = new Intent(context, BLEIntentService.class);
        intent.putExtra(KEY_GEO_FENCE_IDS, geofenceIds);
        intent.putExtra(KEY_IS_FORCED, false);
        return intent;
    }

    /**
     * Forced intent: it carries no ids, but it restarts the start branch regardless of how many
     * ids are already recorded.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, BLEIntentService.class);
        intent.putExtra(KEY_IS_FORCED, true);
        return intent;
    }

    public BLEIntentService() {
        super(TAG);
    }

    @Override
    @TargetApi(18)
    protected void onHandleIntent(Intent intent) {
        // Both createIntent variants put KEY_IS_FORCED, so bundles built by them are never empty.
        Bundle bundle = intent.getExtras();
        if (bundle.isEmpty()) {
            return;
        }

        String[] geofenceIds = bundle.getStringArray(KEY_GEO_FENCE_IDS);
        boolean isForced = bundle.getBoolean(KEY_IS_FORCED, false);

        if (!isForced && (geofenceIds == null || geofenceIds.length == 0)) {
            // geofenceIdがない場合（geofenceの検知だけではBeacon処理を開始しない）
            return;
        }

        // Created lazily here and in stop, because either entry point may run first.
        if (mMonitoringIdSet == null) {
            mMonitoringIdSet = new HashSet<String>();
        }

        // API level 18 is required for the BluetoothManager calls below.
        if (isBleApiAvailable()) {
            mContext = getApplicationContext();

            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = mBluetoothManager.getAdapter();

            // Returning here happens before the ids are recorded, so geofence ids that arrive
            // while Bluetooth is off or absent are not kept.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                // 対応アダプタでない場合
                return;
            }

            // The size is captured before adding, so the start branch runs only when the set was
            // empty. For example, a second overlapping geofence arriving with size 1 does not
            // restart the flow.
            int idSetSize = mMonitoringIdSet.size();
            if (geofenceIds != null && geofenceIds.length > 0) {
                for (String id : geofenceIds) {
                    if (id != null) {
                        mMonitoringIdSet.add(id);
                    }
                }
            }

            if (isForced || idSetSize <= 0) {
                // Entry into the geofence triggers a push check with null device id and uuid; the
                // shop-level check later passes both.
                requestCheckPushNotification(null, null);

                // The fetch is asynchronous; UUID monitoring begins in its success callback, not
                // here.
                getBleBeaconList();

                // UUIDモニタリングを定期的に再開する
                if (isNotStarted) {
                        // The scheduler periodically re-adds missing UUID monitoring, or refetches
                        // the beacon list if it is still null.
                        startMonitoringScheduler();
                    }

                if (mCallback != null) {
                    // The no-argument onEnter marks geofence entry; shop entry uses
                    // onEnter(deviceId) in the per-beacon listener.
                    mCallback.onEnter();
                }
            }
        }
    }

    /**
     * onExit fires on every exit call, before the ids are removed, even when other geofences are
     * still recorded.
     */
    public static void exit(Context context, String[] geofenceIds) {
        if (mCallback != null) {
            mCallback.onExit();
        }

        stop(context, geofenceIds, false, true);
    }

    /**
     * Forced stop clears every id and tears everything down. No visit history is recorded, because
     * isExit is false.
     */
    public static void stop(Context context) {
        stop(context, null, true, false);
    }

    private static void stop(Context context, String[] geofenceIds, boolean isForced, boolean isExit) {
        if (mMonitoringIdSet == null) {
            mMonitoringIdSet = new HashSet<String>();
        }

        // The size before removal separates "this call removed the last id" from "the set was
        // already empty".
        int beforIdSetSize = mMonitoringIdSet.size();
        if (geofenceIds != null && geofenceIds.length > 0) {
            // Ids not in the set are skipped, so unknown or repeated exits change nothing.
            List<String> deletingIds = new ArrayList<String>();
            for (String id : geofenceIds) {
                if (id != null && mMonitoringIdSet.contains(id)) {
                    deletingIds.add(id);
                }
            }

            mMonitoringIdSet.removeAll(deletingIds);
        }

        if (isForced) {
            mMonitoringIdSet.clear();
        }

        // Teardown runs on a forced stop, or when this call emptied a non-empty set. Example: with
        // {A,B}, exit([A]) leaves size 1 and nothing stops; a following exit([B]) reaches 0, tears
        // down and records a visit.
        if (isForced || (beforIdSetSize > 0 && mMonitoringIdSet.size() == 0)) {
            // Stops every stage, from UUID monitoring through touch ranging, plus the timer, so no
            // listener keeps acting on stale lists.
            setTouching(false);
            stopUuidMonitoring();
            stopUuidRenging();
            stopAllMonitoring();
            stopRanging();
            stopMonitoringScheduler();

            // mContext is set only after onHandleIntent passed the API check. The stop request
            // goes through the caller's context.
            if (mContext != null) {
                Intent intent = new Intent(mContext, BLEIntentService.class);
                context.stopService(intent);
            }
        }

        // A visit history with a null device id is recorded only when an exit emptied the set.
        if (isExit && beforIdSetSize > 0 && mMonitoringIdSet.size() == 0) {
            requestRegistVisitHistory(null);
        }
    }

    /**
     * 店舗のBleBeaconリストを取得する
     */
    private void getBleBeaconList() {
        // Also requires the beacon library to report ranging as available on this device.
        if (!isBleApiAvailable() || !BeaconLocationManager.isRangingAvailable(mContext)) {
            // ble非対応の場合
            return;
        }
        // On failure nothing changes: mVisitBeacons stays null, so the scheduler task calls this
        // again on its next run.
        BleBeaconDao.getBleBeaconList(new AbstractDao.ListListener<BleBeacon>() {

            @Override
            public void onSucceeded(AbstractDao.DaoRequest request, List<BleBeacon> result) {

                // Fresh lists replace the old ones, so repeated fetches do not duplicate entries.
                // Beacons of any other service type are dropped.
                mVisitBeacons = new ArrayList<BleBeacon>();
                mTouchBeacons = new ArrayList<BleBeacon>();
                for (BleBeacon bb : result) {
                    if (StaticTables.BleServiceType.VISIT.equals(bb.getBleServiceType())) {
                        mVisitBeacons.add(bb);
                    } else if (StaticTables.BleServiceType.TOUCH.equals(bb.getBleServiceType())) {
                        mTouchBeacons.add(bb);
                    }
                }

                // The stage is set before monitoring starts, so the first Inside state already
                // sees UUID_MONITORING.
                mStatus = Status.UUID_MONITORING;
                startUuidMonitoring(mVisitBeacons);
            }

            @Override
            public void onFailed(AbstractDao.DaoRequest request, DaoException ex) {
            }
        });
    }

    /**
     * Synchronized because the timer thread and listener callbacks both call it. There is one
     * region per distinct UUID: input is deduplicated by UUID, and UUIDs already monitored are
     * skipped, so a scheduler rerun only adds UUIDs that are missing.
     */
    private static synchronized void startUuidMonitoring(List<BleBeacon> bleBeaconList) {

        if (mUuidMonitoringManagerList == null) {
            mUuidMonitoringManagerList = new ArrayList<BeaconLocationManager>();
        }

        if (mUuidMonitoringRegionList == null) {
            mUuidMonitoringRegionList = new ArrayList<BeaconRegion>();
        }

        for (BleBeacon bb : getBleBeaconList(bleBeaconList)) {
            if (containBeacon(mVisitBeacons, bb) && !containUuid(mUuidMonitoringRegionList, bb.getUuid())) {
                final String uuid = bb.getUuid();
                // The region identifier is the device id of the first beacon listed for that UUID.
                final String identifier = bb.getDeviceId();

                // UUID.fromString throws IllegalArgumentException on a malformed string; on the
                // timer thread, MonitoringTask swallows it.
                BeaconRegion beaconRegion = new BeaconRegion(UUID.fromString(uuid), identifier);

                BeaconLocationManager beaconManager = new BeaconLocationManager(mContext);
                beaconManager.setListener(mUuidMonitoringListener);
                beaconManager.startMonitoringForRegion(beaconRegion);

                mUuidMonitoringRegionList.add(beaconRegion);
                mUuidMonitoringManagerList.add(beaconManager);
            }
        }
    }

    /**
     * Ranges the whole UUID region that reported Inside, but only if some visit beacon has that
     * UUID. Each call adds one more manager, and stopUuidRenging stops them all.
     */
    private static void startUuidRenging(BeaconRegion region) {
        if (containUuid(mVisitBeacons, region)) {

            if (mUuidRangingManagerList == null) {
                mUuidRangingManagerList = new ArrayList<BeaconLocationManager>();
            }

            if (mUuidRangingRegionList == null) {
                mUuidRangingRegionList = new ArrayList<BeaconRegion>();
            }

            final UUID uuid = region.getUuid();
            final String identifier = region.getIdentifier();

            BeaconRegion beaconRegion = new BeaconRegion(uuid, identifier);

            BeaconLocationManager beaconManager = new BeaconLocationManager(mContext);
            beaconManager.setListener(mUuidRangingListener);
            beaconManager.startRangingBeaconsInRegion(beaconRegion);

            mUuidRangingRegionList.add(beaconRegion);
            mUuidRangingManagerList.add(beaconManager);
        }
    }

    /**
     * Monitors one exact beacon. The identifier joins uuid, major and minor with dashes; for
     * example, major 100 and minor 7 give "<uuid>-100-7".
     */
    private static void startAllMonitoring(Beacon region) {
        if (containBeacon(mVisitBeacons, region)) {

            if (mAllMonitoringManagerList == null) {
                mAllMonitoringManagerList = new ArrayList<BeaconLocationManager>();
            }

            if (mAllMonitoringRegionList == null) {
                mAllMonitoringRegionList = new ArrayList<BeaconRegion>();
            }

            final UUID uuid = region.getUuid();
            // UUID.toString yields lowercase, which is why the lookups against stored uuids
            // compare ignoring case.
            final String identifier = region.getUuid().toString() + "-" + region.getMajor() + "-" + region.getMinor();
            final int major = region.getMajor();
            final int minor = region.getMinor();

            BeaconRegion beaconRegion = new BeaconRegion(uuid, major, minor, identifier);

            BeaconLocationManager beaconManager = new BeaconLocationManager(mContext);
            beaconManager.setListener(mAllMonitoringListener);
            beaconManager.startMonitoringForRegion(beaconRegion);

            mAllMonitoringRegionList.add(beaconRegion);
            mAllMonitoringManagerList.add(beaconManager);
        }
    }

    /**
     * Keeps only entries that match a touch beacon by uuid, major and minor. It returns before
     * creating lists when none match, and otherwise starts one ranging manager per touch beacon.
     */
    private static void startRanging(List<BleBeacon> beaconList) {

        List<BleBeacon> bleList = new ArrayList<BleBeacon>();
        for (BleBeacon bb : beaconList) {
            if (containBeacon(mTouchBeacons, bb)) {
                bleList.add(bb);
            }
        }

        if (bleList.size() == 0) {
            return;
        }

        if (mTouchManagerList == null) {
            mTouchManagerList = new ArrayList<BeaconLocationManager>();
        }

        if (mTouchRegionList == null) {
            mTouchRegionList = new ArrayList<BeaconRegion>();
        }

        for (BleBeacon bb : bleList) {
            final String uuid = bb.getUuid();
            final String identifier = bb.getDeviceId();
            final int major = bb.getMajorIntValue();
            final int minor = bb.getMinorIntValue();

            BeaconRegion beaconRegion = new BeaconRegion(UUID.fromString(uuid), major, minor, identifier);

            BeaconLocationManager beaconManager = new BeaconLocationManager(mContext);
            beaconManager.setListener(mBeaconTouchListener);
            beaconManager.startRangingBeaconsInRegion(beaconRegion);

            mTouchRegionList.add(beaconRegion);
            mTouchManagerList.add(beaconManager);
        }
    }

    /**
     * Synchronized like startUuidMonitoring. The lists are nulled after stopping, so the next
     * start recreates them empty and its duplicate-UUID check starts over.
     */
    private static synchronized void stopUuidMonitoring() {
        if (mUuidMonitoringManagerList == null || mUuidMonitoringRegionList == null) {
            return;
        }

        int regionKey = 0;
        for (BeaconLocationManager beaconManager : mUuidMonitoringManagerList) {
            beaconManager.stopMonitoringForRegion(mUuidMonitoringRegionList.get(regionKey));
            regionKey++;
        }

        mUuidMonitoringManagerList.clear();
        mUuidMonitoringManagerList = null;
        mUuidMonitoringRegionList.clear();
        mUuidMonitoringRegionList = null;
        // The listener's own clear() is called as well, so its recorded UUIDs do not outlive the
        // monitoring.
        mUuidMonitoringListener.clear();
    }

    /**
     * The ranging listener calls this first on every result, so each UUID Inside yields one
     * ranging pass.
     */
    private static void stopUuidRenging() {

        if (mUuidRangingManagerList == null || mUuidRangingRegionList == null) {
            return;
        }

        int regionKey = 0;
        for (BeaconLocationManager beaconManager : mUuidRangingManagerList) {
            beaconManager.stopRangingBeaconsInRegion(mUuidRangingRegionList.get(regionKey));
            regionKey++;
        }

        mUuidRangingManagerList.clear();
        mUuidRangingManagerList = null;
        mUuidRangingRegionList.clear();
        mUuidRangingRegionList = null;
    }

    /**
     * Nulling the lists lets startAllMonitoring recreate them for the next shop visit.
     */
    private static void stopAllMonitoring() {
        if (mAllMonitoringManagerList == null || mAllMonitoringRegionList == null) {
            return;
        }

        int regionKey = 0;
        for (BeaconLocationManager beaconManager : mAllMonitoringManagerList) {
            beaconManager.stopMonitoringForRegion(mAllMonitoringRegionList.get(regionKey));
            regionKey++;
        }

        mAllMonitoringManagerList.clear();
        mAllMonitoringManagerList = null;
        mAllMonitoringRegionList.clear();
        mAllMonitoringRegionList = null;
        mAllMonitoringListener.clear();
    }

    /**
     * Stops every touch-ranging manager with its index-aligned region.
     */
    private static void stopRanging() {

        if (mTouchManagerList == null || mTouchManagerList == null) {
            return;
        }

        int regionKey = 0;
        for (BeaconLocationManager beaconManager : mTouchManagerList) {
            beaconManager.stopRangingBeaconsInRegion(mTouchRegionList.get(regionKey));
            regionKey++;
        }

        mTouchManagerList.clear();
        mTouchManagerList = null;
        mTouchRegionList.clear();
        mTouchRegionList = null;
    }

    private boolean isBleApiAvailable(){
        // JELLY_BEAN_MR2 is API 18, matching the @TargetApi(18) on onHandleIntent.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Keeps the first beacon for each UUID string, in list order. For example, [A/1/1, A/1/2,
     * B/5/5] gives [A/1/1, B/5/5]. This dedup is case-sensitive, unlike the equalsIgnoreCase
     * checks elsewhere.
     */
    private static List<BleBeacon> getBleBeaconList(List<BleBeacon> beaconList) {
        List<BleBeacon> ret = new ArrayList<BleBeacon>();
        Set<String> set = new HashSet<String>();
        for (BleBeacon bb : beaconList) {
            if (!(set.contains(bb.getUuid()))) {
                ret.add(bb);
                set.add(bb.getUuid());
            }
        }
        return ret;
    }

    /**
     * Returns the first beacon matching uuid (ignoring case), major and minor, or null if none
     * matches.
     */
    private static BleBeacon getBleBeacon(List<BleBeacon> beaconList, String uuid, int major, int minor) {
        BleBeacon ret = null;
        for (BleBeacon bb : beaconList) {
            if (uuid.equalsIgnoreCase(bb.getUuid()) && major == bb.getMajorIntValue() && minor == bb.getMinorIntValue()) {
                ret = bb;
                break;
            }
        }
        return ret;
    }

    /**
     * True if any region's UUID text equals uuid, ignoring case; an empty list gives false.
     */
    private static boolean containUuid(List<BeaconRegion> beaconList, String uuid) {
        boolean ret = false;
        for (BeaconRegion br : beaconList) {
            if (uuid.equalsIgnoreCase(br.getUuid().toString())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * True if any stored beacon has the region's UUID, ignoring case.
     */
    private static boolean containUuid(List<BleBeacon> beaconList, BeaconRegion region) {
        boolean ret = false;
        for (BleBeacon bb : beaconList) {
            if (region.getUuid().toString().equalsIgnoreCase(bb.getUuid())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Matches on uuid (ignoring case) plus integer major and minor.
     */
    private static boolean containBeacon(List<BleBeacon> beaconList, BleBeacon beacon) {
        boolean ret = false;
        for (BleBeacon bb : beaconList) {
            if (beacon.getUuid().equalsIgnoreCase(bb.getUuid())
                    && beacon.getMajorIntValue() == bb.getMajorIntValue()
                    && beacon.getMinorIntValue() == bb.getMinorIntValue()) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Same match as the BleBeacon overload, but for a scanned Beacon, whose UUID object is
     * converted to text first.
     */
    private static boolean containBeacon(List<BleBeacon> beaconList, Beacon beacon) {
        boolean ret = false;
        for (BleBeacon bb : beaconList) {
            if (beacon.getUuid().toString().equalsIgnoreCase(bb.getUuid())
                    && beacon.getMajor() == bb.getMajorIntValue()
                    && beacon.getMinor() == bb.getMinorIntValue()) {
                ret = true;
                break;
            }
        }
        return ret;
    }


    /**
     * Enter and exit only log; all stage changes happen in notifyDeterminedStateForRegion.
     */
    private static MonitoringListener mUuidMonitoringListener = new MonitoringListener() {

        @Override
        public void notifyStartedMonitoringForRegion(BeaconLocationManager mgr, BeaconRegion region) {
            Log.i(TAG, "notifyStartedMonitoringForRegion(" + region.getIdentifier() + ")");
            // Asks for the current state right after monitoring starts, so a device already inside
            // the region gets an Inside state without waiting for a boundary crossing.
            mgr.requestStateForRegion(region);
        }

        @Override
        public void notifyEnterRegion(BeaconLocationManager mgr, BeaconRegion region) {
            Log.i(TAG, "notifyEnterRegion(" + region.getIdentifier() + ")");
        }

        @Override
        public void notifyExitRegion(BeaconLocationManager mgr, BeaconRegion region) {
            Log.i(TAG, "notifyExitRegion(" + region.getIdentifier() + ")");
        }

        @Override
        public void failedMonitoringForRegion(BeaconLocationManager mgr, BeaconRegion region, BeaconLocationManager.Error error) {
            Log.i(TAG, "failedMonitoringForRegion(" + region.getIdentifier() + ", " + error.toString() + ")");
        }

        @Override
        public void notifyRangeBeaconsInRegion(BeaconLocationManager mgr, ArrayList<Beacon> beacons, BeaconRegion region) {
            Log.i(TAG, "notifyRangeBeaconasInRegion(" + beacons.size() + "-beacons," + region.getIdentifier() + "," + beacons.get(0).getProximity().toString() + ")");
        }

        @Override
        public void failedRangingBeaconsInRegion(BeaconLocationManager mgr, BeaconRegion region, BeaconLocationManager.Error error) {
            Log.i(TAG, "failedRangingBeaconsInRegion(" + region.getIdentifier() + ", " + error.toString() + ")");
        }

        @Override
        public void notifyDeterminedStateForRegion(BeaconLocationManager mgr, BeaconRegion.RegionState state, BeaconRegion region) {
            Log.i(TAG, "notifyDeterminedStateForRegion(" + state + "-beacons," + region.getIdentifier() + ")");

            if (BeaconRegion.RegionState.Inside.equals(state)) {
                // Acts only for a UUID not yet recorded and only at UUID_MONITORING. Moving to
                // UUID_RANGING means a second UUID reporting Inside does not start another ranging
                // pass.
                if (!containUuid(region.getUuid().toString()) && mStatus.equals(Status.UUID_MONITORING)) {
                    mStatus = Status.UUID_RANGING;
                    // A new visit: a flag left by an exit that no shop exit followed is dropped.
                    isExitingShop = false;
                    addUuid(region.getUuid().toString());
                    startUuidRenging(region);
                }
            } else if (BeaconRegion.RegionState.Outside.equals(state)) {
                String uuid = region.getUuid().toString();
                // Acts for a recorded UUID at UUID_RANGING or later, and returns the flow to
                // UUID_MONITORING.
                if (containUuid(uuid) && mStatus.equalsOrAfter(Status.UUID_RANGING)) {
                    removeUuid(uuid);
                    // もう一回外出のイベントを起こす
                    stopUuidRenging();
                    // Tears down ranging, per-beacon monitoring and touch ranging before the stage
                    // is reset.
                    stopAllMonitoring();
                    stopRanging();
                    // This is called even when stopAllMonitoring returned early because its lists
                    // were already null.
                    mAllMonitoringListener.clear();
                    mStatus = Status.UUID_MONITORING;
                    isExitingShop = true;

                }
            }
        }
    };

    /**
     * Handles a one-shot ranging pass over a UUID region and picks which visit beacons to monitor
     * individually.
     */
    private static BeaconLocationListener mUuidRangingListener = new BeaconLocationListener() {

        @Override
        public void notifyStartedMonitoringForRegion(BeaconLocationManager mgr, BeaconRegion region) {
            Log.i(TAG, "notifyStartedMonitoringForRegion(" + region.getIdentifier() + ")");
        }

        @Override
        public void notifyEnterRegion(BeaconLocationManager mgr, BeaconRegion region) {
            Log.i(TAG, "notifyEnterRegion(" + region.getIdentifier() + ")");
        }

        @Override
        public void notifyExitRegion(BeaconLocationManager mgr, BeaconRegion region) {
            Log.i(TAG, "notifyExitRegion(" + region.getIdentifier() + ")");
        }

        @Override
        public void failedMonitoringForRegion(BeaconLocationManager mgr, BeaconRegion region, BeaconLocationManager.Error error) {
            Log.i(TAG, "failedMonitoringForRegion(" + region.getIdentifier() + ", " + error.toString() + ")");
        }

        @Override
        public void notifyRangeBeaconsInRegion(BeaconLocationManager mgr, ArrayList<Beacon> beacons, BeaconRegion region) {
            Log.i(TAG, "notifyRangeBeaconasInRegion(" + beacons.size() + "-beacons," + region.getIdentifier() + "," + (beacons.isEmpty() ? "" : beacons.get(0).getProximity().toString()) + ")");

            // Stopping first makes this a single pass, whichever branch follows.
            stopUuidRenging();

            // 来店対象のビーコンだけを残す
            ArrayList<Beacon> availableBeacons = new ArrayList<Beacon>();
            // Keeps only scanned beacons that match a visit beacon by uuid, major and minor.
            for (Beacon b : beacons) {
                if (containBeacon(mVisitBeacons, b)) {
                    availableBeacons.add(b);
                }
            }

            if (availableBeacons != null && availableBeacons.size() > 0) {
                boolean isAllUnknown = true;
                // Each visit beacon with a known proximity gets its own monitoring region, and the
                // stage becomes SHOP_MONITORING. Example: [b1 Near, b2 Unknown] starts monitoring
                // for b1 only.
                for (Beacon b : availableBeacons) {
                    if (b.getProximity() != Beacon.Proximity.Unknown) {
                        mStatus = Status.SHOP_MONITORING;
                        startAllMonitoring(b);
                        isAllUnknown = false;
                    }
                }

                // If every visit beacon is Unknown, UUID monitoring is rebuilt from scratch, so a
                // fresh Inside can start another ranging pass.
                if (isAllUnknown) {
                    stopUuidRenging();
                    stopUuidMonitoring();
                    mStatus = Status.UUID_MONITORING;
                    startUuidMonitoring(mVisitBeacons);
                }
                return;
            }

            // If beacons were seen but none is a visit beacon, the same restart happens. If the
            // result is empty, nothing restarts and the stage stays UUID_RANGING.
            if (beacons.size() > 0) {
                stopUuidRenging();
                stopUuidMonitoring();
                mStatus = Status.UUID_MONITORING;
                startUuidMonitoring(mVisitBeacons);
            }
        }

        @Override
        public void failedRangingBeaconsInRegion(BeaconLocationManager mgr, BeaconRegion region, BeaconLocationManager.Error error) {
            Log.i(TAG, "failedRangingBeaconsInRegion(" + region.getIdentifier() + ", " + error.toString() + ")");
        }

        @Override
        public void notifyDeterminedStateForRegion(BeaconLocationManager mgr, BeaconRegion.RegionState state, BeaconRegion region) {
            Log.i(TAG, "notifyDeterminedStateForRegion(" + state + "-beacons," + region.getIdentifier() + ")");
        }
    };

    /**
     * Time of the last onTouch; checkTouch measures the throttle interval from it.
     */
    private static Date lastTouch = null;

    /**
     * The three fields count consecutive qualifying readings of the same touch beacon and decide
     * when onTouch may fire.
     */
    private static BeaconLocationListener mBeaconTouchListener = new BeaconLocationListener() {
        private BleBeacon touchingBeacon = null;
        private int touchingBeaconCount = 0;
        private boolean canNotifyTouching = false;
        @Override
        public void notifyStartedMonitoringForRegion(BeaconLocationManager mgr, BeaconRegion region) {
            Log.i(TAG, "notifyStartedMonitoringForRegion(" + region.getIdentifier() + ")");
        }

        @Override
        public void notifyEnterRegion(BeaconLocationManager mgr, BeaconRegion region) {
            Log.i(TAG, "notifyEnterRegion(" + region.getIdentifier() + ")");
        }

        @Override
        public void notifyExitRegion(BeaconLocationManager mgr, BeaconRegion region) {
            Log.i(TAG, "notifyExitRegion(" + region.getIdentifier() + ")");
        }

        @Override
        public void failedMonitoringForRegion(BeaconLocationManager mgr, BeaconRegion region, BeaconLocationManager.Error error) {
            Log.i(TAG, "failedMonitoringForRegion(" + region.getIdentifier() + ", " + error.toString() + ")");
        }

        @Override
        public void notifyRangeBeaconsInRegion(BeaconLocationManager mgr, ArrayList<Beacon> beacons, BeaconRegion region) {
            // Empty results return without resetting the counters.
            if (beacons.isEmpty()) return;
            Log.i(TAG, "notifyRangeBeaconasInRegion(" + beacons.size() + "-beacons," + region.getIdentifier() + "," + beacons.get(0).getProximity().toString() + "," + beacons.get(0).getRssi() + ")");

            // Only the first beacon in the result is considered.
            Beacon top = beacons.get(0);

            // Locks this listener instance so the counters change together.
            synchronized (this) {
                // A reading qualifies only with Immediate proximity and an RSSI at or above the
                // configured threshold; any other reading resets the counters.
                if (top.getProximity() == Beacon.Proximity.Immediate && top.getRssi() >= FocoAppDefs.rssiThreshold) {
                    // Within the throttle interval, qualifying readings neither count nor reset.
                    if (checkTouch()) {
                        BleBeacon b = getBleBeacon(mTouchBeacons, top.getUuid().toString(), top.getMajor(), top.getMinor());
                        // The same beacon (uuid, major, minor) increments the count; any other,
                        // including one not in the touch list, restarts the count at 1.
                        if (touchingBeacon != null && b != null && b.getUuid().equals(touchingBeacon.getUuid()) && b.getMajor() == touchingBeacon.getMajor() && b.getMinor() == touchingBeacon.getMinor()) {
                            ++touchingBeaconCount;
                        } else {
                            touchingBeacon = b;
                            touchingBeaconCount = 1;
                            canNotifyTouching = false;
                        }

                        if(b != null) {
                            // The sampling count is clamped to at least 1. With 3, the third
                            // consecutive reading fires onTouch and stamps lastTouch. Because the
                            // check is ==, later readings (4, 5, ...) do not fire again until the
                            // count restarts.
                            int samplingCount = FocoAppDefs.bleTouchSamplingCount < 1 ? 1 : FocoAppDefs.bleTouchSamplingCount;
                            if (touchingBeaconCount == samplingCount) {
                                canNotifyTouching = true;
                            }
                            if (mCallback != null && canNotifyTouching) {
                                mCallback.onTouch(b.getDeviceId());
                                lastTouch = new Date();
                                canNotifyTouching = false;
                            }
                        }
                    }
                } else {
                    touchingBeacon = null;
                    touchingBeaconCount = 0;
                    canNotifyTouching = false;
                }
            }
        }

        @Override
        public void failedRangingBeaconsInRegion(BeaconLocationManager mgr, BeaconRegion region, BeaconLocationManager.Error error) {
            Log.i(TAG, "failedRangingBeaconsInRegion(" + region.getIdentifier() + ", " + error.toString() + ")");
        }

        @Override
        public void notifyDeterminedStateForRegion(BeaconLocationManager mgr, BeaconRegion.RegionState state, BeaconRegion region) {
            Log.i(TAG, "notifyDeterminedStateForRegion(" + state + "-beacons," + region.getIdentifier() + ")");
        }
    };

    /**
     * Returns true if no touch has fired yet, or if at least the configured interval in ms has
     * passed. Example: interval 3000 and a last touch 1000 ms ago give diff 1000 < 3000, so it
     * returns false.
     */
    private static boolean checkTouch() {
        if (lastTouch == null) return true;

        Date now = new Date();

        long diff = now.getTime() - lastTouch.getTime();

        if(diff < (FocoAppDefs.bleTouchInterval)) {
            return false;
        }
        return true;
    }

    /**
     * Watches the per-beacon regions; their determined states mark shop entry and exit.
     */
    private static MonitoringListener mAllMonitoringListener = new MonitoringListener() {

        @Override
        public void notifyStartedMonitoringForRegion(BeaconLocationManager mgr, BeaconRegion region) {
            Log.i(TAG, "notifyStartedMonitoringForRegion(" + region.getIdentifier() + ")");
            // Requests the state at start, so a beacon that is already present is reported as
            // Inside at once.
            mgr.requestStateForRegion(region);
        }

        @Override
        public void notifyEnterRegion(BeaconLocationManager mgr, BeaconRegion region) {
            Log.i(TAG, "notifyEnterRegion(" + region.getIdentifier() + ")");
        }

        @Override
        public void notifyExitRegion(BeaconLocationManager mgr, BeaconRegion region) {
            Log.i(TAG, "notifyExitRegion(" + region.getIdentifier() + ")");
        }

        @Override
        public void failedMonitoringForRegion(BeaconLocationManager mgr, BeaconRegion region, BeaconLocationManager.Error error) {
            Log.i(TAG, "failedMonitoringForRegion(" + region.getIdentifier() + ", " + error.toString() + ")");
        }

        @Override
        public void notifyRangeBeaconsInRegion(BeaconLocationManager mgr, ArrayList<Beacon> beacons, BeaconRegion region) {
            Log.i(TAG, "notifyRangeBeaconasInRegion(" + beacons.size() + "-beacons," + region.getIdentifier() + "," + beacons.get(0).getProximity().toString() + ")");
        }

        @Override
        public void failedRangingBeaconsInRegion(BeaconLocationManager mgr, BeaconRegion region, BeaconLocationManager.Error error) {
            Log.i(TAG, "failedRangingBeaconsInRegion(" + region.getIdentifier() + ", " + error.toString() + ")");
        }

        @Override
        public void notifyDeterminedStateForRegion(BeaconLocationManager mgr, BeaconRegion.RegionState state, BeaconRegion region) {
            Log.i(TAG, "notifyDeterminedStateForRegion(" + state + "-beacons," + region.getIdentifier() + ")");

            // Looks up the visit beacon whose uuid, major and minor match the region, for its
            // device id.
            BleBeacon b = getBleBeacon(mVisitBeacons, region.getUuid().toString(), region.getMajor(), region.getMinor());

            if (BeaconRegion.RegionState.Inside.equals(state)) {
                // 入店
                if (!containRegion(region.getUuid().toString(), region.getMajor(), region.getMinor(), region.getIdentifier()) && mStatus.equalsOrAfter(Status.SHOP_MONITORING)) {
                    // Records a region only if it is new and the stage is SHOP_MONITORING or
                    // later. Only the first record made at SHOP_MONITORING runs the entry actions
                    // and moves to SHOP_RANGING; other beacons of the same shop are just recorded.
                    addRegion(region.getUuid().toString(), region.getMajor(), region.getMinor(), region.getIdentifier());
                    if (mStatus.equals(Status.SHOP_MONITORING)) {
                        mStatus = Status.SHOP_RANGING;
                        // The shop-level push check passes this beacon's device id and uuid, then
                        // touch ranging starts.
                        requestCheckPushNotification(b.getDeviceId(), b.getUuid());
                        startRanging(mTouchBeacons);
                        if (mCallback != null) {
                            mCallback.onEnter(b.getDeviceId());
                        }
                        Log.e(TAG, "来店");
                    }
                }
            } else if (BeaconRegion.RegionState.Outside.equals(state)) {
                // 退店
                if (((containRegion(region.getUuid().toString(), region.getMajor(), region.getMinor(), region.getIdentifier()) && mStatus.equalsOrAfter(Status.SHOP_MONITORING)) || isExitingShop)) {
                    // Each accepted Outside records a visit history for that beacon and drops its
                    // record. The reset runs only once no recorded region remains.
                    requestRegistVisitHistory(b.getDeviceId());
                    removeRegion(region.getUuid().toString(), region.getMajor(), region.getMinor(), region.getIdentifier());
                    if (isEmpty()) {
                        stopRanging();
                        stopAllMonitoring();
                        // UUID monitoring is stopped before being restarted, so its lists are
                        // recreated empty and a new Inside can fire.
                        stopUuidMonitoring();
                        startUuidMonitoring(mVisitBeacons);
                        mStatus = Status.UUID_MONITORING;

                        // The flag is cleared only here and on a new UUID Inside.
                        isExitingShop = false;
                        if (mCallback != null) {
                            mCallback.onExit(b.getDeviceId());
                        }
                        Log.e(TAG, "退店");
                    }
                }
            }
        }
    };

    /**
     * New values are taken only when both are positive and period * 2 < interval. For 15000/5000,
     * 10000 < 15000 is accepted; for 10000/5000, 10000 is not below 10000, so the old values stay.
     * A non-positive value disables scheduling and stops a running scheduler.
     */
    private void setMonitoringSchedule(long interval, long period) {
        if(period > 0 && interval > 0) {
            // 監視する猶予期間は監視間隔の1/2未満である必要あり
            if (period * 2 < interval) {
                mSchedulingInterval = interval;
                mSchedulingPeriod = period;

                mIsEnabledScheduling = true;
            }

        } else {
            if(mMonitoringScheduler != null && mMonitoringScheduler.isRunning()) {
                stopMonitoringScheduler();
            }

            mIsEnabledScheduling = false;
        }
    }

    private void startMonitoringScheduler() {
        if(mIsEnabledScheduling) {
            // An existing scheduler is rescheduled first, because stop() resets its interval and
            // period to -1, which would make start() do nothing.
            if (mMonitoringScheduler == null) {
                mMonitoringScheduler = new MonitoringScheduler(mSchedulingInterval, mSchedulingPeriod);
            } else {
                mMonitoringScheduler.reschedule(mSchedulingInterval, mSchedulingPeriod);
            }
            mMonitoringScheduler.start();
        }
    }

    /**
     * The instance is kept, so startMonitoringScheduler can reuse it.
     */
    private static void stopMonitoringScheduler() {
        if(mMonitoringScheduler != null) {
            mMonitoringScheduler.stop();
        }
    }

    /**
     * 訪問履歴を作成する
     */
    private static void requestRegistVisitHistory(String deviceId) {
        // Without a session key nothing is sent and the callback is not notified.
        if (TextUtils.isEmpty(FocoAppPrefs.getSessionKey())) {
            Log.v(TAG, "Ignore registVisitHistory. Because session key is empty");
            return;
        }

        if (mCallback != null) {
            mCallback.onRequestRegistVisitHistory();
        }

        // The result is only logged; failures are not retried.
        VisitHistoryFetcher fetcher = new VisitHistoryFetcher();
        fetcher.registerVisitHistory(
                deviceId,
                new VisitHistoryFetcher.Callback() {
                    @Override
                    public void onCompleted() {
                        Log.v(TAG, "success request");
                    }

                    @Override
                    public void onFailed(IPLAssException e, VisitHistory visitHistory, VisitHistoryFetcher.From from) {
                        Log.v(TAG, "failed request", e);
                    }
                });
    }

    /**
     * PUSH通知受信チェック
     */
    private static void requestCheckPushNotification(String deviceId, String uuid) {
        // The callback is notified before the request, including for the null-id geofence check.
        if (mCallback != null) {
            mCallback.onRequestCheckPushNotification();
        }

        PushClient.checkPushNotification(
                deviceId,
                uuid,
                new IPLAssClient.Listener<List<PushNotification>>() {

                    @Override
                    public void onSucceeded(List<PushNotification> res) {

                        // A null response is dropped; otherwise the items are copied into an
                        // ArrayList for the intent extra.
                        if (res == null) {
                            return;
                        }

                        ArrayList<PushNotification> list = new ArrayList<PushNotification>();
                        for(PushNotification p : res) {
                            list.add(p);
                        }

                        // Uses the static mContext, which onHandleIntent sets.
                        Intent intent = new Intent(mContext, BaiduPushIntentService.class);
                        intent.putExtra("PushNotifications", list);
                        intent.putExtra("localFlg", true);
                        mContext.startService(intent);
                    }

                    @Override
                    public void onFailed(IPLAssException ex) {
                        Log.i(TAG, "failed request", ex);
                    }
                });
    }

    /**
     * There is one static callback; each call replaces it, and null turns notifications off.
     */
    public static void setCallback(BLECallback callback) {
        mCallback = callback;
    }

    /**
     * True while at least one geofence id is recorded.
     */
    public static boolean isTransitionEnter() {
        if (mMonitoringIdSet != null && mMonitoringIdSet.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * This is an inner class whose task calls the service's instance method getBleBeaconList, so
     * it holds the service instance that created it.
     */
    private class MonitoringScheduler {
        private long mInterval = -1L;
        private long mPeriod = -1L;
        private boolean mIsRunning = false;
        private Timer mTimer;
        private TimerTask mTask;

        MonitoringScheduler(long interval, long period) {
            mInterval = interval;
            mPeriod = period;
        }

        /*
         * スケジューリングの再設定
         */
        public synchronized void reschedule(long interval, long period) {
            this.mInterval = interval;
            this.mPeriod = period;
        }

        /*
         * スケジューリングを開始します
         */
        public synchronized void start() {
            // Does nothing unless both values are positive. Any existing task and timer are
            // cancelled first, so a restart never leaves two timers running.
            if (mInterval > 0 && mPeriod > 0) {
                if (mTask != null) {
                    mTask.cancel();
                    mTask = null;
                }
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }

                mTask = new MonitoringTask();
                // Uses a daemon timer; the first run comes after 10 ms, then runs repeat at a
                // fixed rate of mInterval ms.
                mTimer = new Timer("MonitoringScheduling" + hashCode(), true);
                mTimer.scheduleAtFixedRate(mTask, 10, mInterval);
                mIsRunning = true;
            }
        }

        /*
         * スケジューリングを停止します
         */
        public synchronized void stop() {
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            // Resetting to -1 means start() is a no-op until reschedule supplies new values.
            mIsRunning = false;
            mInterval = -1L;
            mPeriod = -1L;
        }

        /*
         * 現在スケジューリングの途中であるかを返します。
         */
        public synchronized boolean isRunning() {
            return mIsRunning;
        }

        private class MonitoringTask extends TimerTask {

            /**
             * Re-adds UUID monitoring for any visit UUID not being monitored, or fetches the list
             * if it has not loaded.
             */
            @Override
            public void run() {
                try {
                    if (mVisitBeacons != null) {
                        startUuidMonitoring(mVisitBeacons);
                    } else {
                        getBleBeaconList();
                    }
                } catch (Exception e) {
                    // 例外は無視する
                }
            }
        }
    }

    /**
     * This is the only way isNotStarted changes; it gates the scheduler start in onHandleIntent.
     */
    public static void setNotStarted(boolean isNotStarted) {
        BLEIntentService.isNotStarted = isNotStarted;
    }

    /**
     * Replaces only the touch beacon list; the visit list is untouched.
     */
    public static void setmBleBeacons(List<BleBeacon> mBleBeacons) {
        BLEIntentService.mTouchBeacons = mBleBeacons;
    }

    public static boolean isTouching() {
        return isTouching;
    }

    public static void setTouching(boolean isTouching) {
        BLEIntentService.isTouching = isTouching;
    }

    /**
     * Builds one local coupon push notification with the given message and sends it to the push
     * intent service, using the same extras as requestCheckPushNotification.
     */
    private static void show(String text, Context context) {
        List<PushNotification> res = new ArrayList<PushNotification>();
        PushNotification p1 = new PushNotification();

        List<String> contentIds1 = new ArrayList<String>();


        contentIds1.add("dummy");

        p1.setContentIds(contentIds1);
        p1.setContentType(StaticTables.ContentType.COUPON);
        p1.setMessage(text);

        res.add(p1);

        ArrayList<PushNotification> list = new ArrayList<PushNotification>();
        for (PushNotification p : res) {
            list.add(p);
        }

        Intent intent = new Intent(context, BaiduPushIntentService.class);
        intent.putExtra("PushNotifications", list);
        intent.putExtra("localFlg", true);
        context.startService(intent);
    }
}
