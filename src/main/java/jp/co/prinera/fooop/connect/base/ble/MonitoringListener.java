/*
 * Keeps an in-memory list of beacon regions to monitor, on top of the BeaconLocationListener
 * callbacks that subclasses still implement. Regions are added by UUID alone or by full UUID,
 * major, minor and identifier, and are checked or removed the same two ways. UUID lookups compare
 * only the UUID, ignoring case, while region lookups build a temporary Region and rely on its
 * equals. The list is created on the first add and dropped entirely by clear, so every reader
 * first checks it for null.
 */
package jp.co.prinera.fooop.connect.base.ble;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.abidarma.android.ble.beacon.BeaconLocationListener;

/**
 * BeaconLocationListener を実装する抽象クラス
 * iBeaconのUUIDおよびRegionを管理する
 */
public abstract class MonitoringListener implements BeaconLocationListener {

    /**
     * Null until the first add and again after clear; isEmpty treats null and an empty list alike.
     */
    private List<Region> regions = null;

    /**
     * モニタリング対象のUUIDを追加する
     * major, minor, identifier の指定なしになる
     * @param uuid 追加するiBeaconのUUID
     */
    public void addUuid(String uuid) {
        // A UUID-only entry is stored with major and minor of -1 and the UUID itself as
        // identifier, so containRegion finds it only with those same values, e.g. containRegion(u,
        // -1, -1, u).
        addRegion(uuid, -1, -1, uuid);
    }

    /**
     * モニタリング対象のRegionを追加する
     * @param uuid 追加するiBeaconのUUID
     * @param major 追加するiBeaconのMajor
     * @param minor 追加するiBeaconのMinor
     * @param identifier 任意のID
     */
    public void addRegion(String uuid, int major, int minor, String identifier) {
        // Duplicates are not checked: adding the same region twice stores two entries, and each
        // remove call takes out only one of them.
        Region region = new Region(uuid, major, minor, identifier);

        if (regions == null) {
            regions = new ArrayList<Region>();
        }

        regions.add(region);
    }

    /**
     * モニタリング対象のUUIDを削除する
     * @param uuid 削除するiBeaconのUUID
     */
    public void removeUuid(String uuid) {

        if(regions != null) {
            int i=0;
            // Stops at the first entry whose UUID matches ignoring case, so a UUID added under
            // several regions needs one call per entry; i tracks the position for remove(int).
            for(Region r : regions) {
                if(r.uuid.equalsIgnoreCase(uuid)) {
                    regions.remove(i);
                    return;
                }
                i++;
            }
        }

    }

    /**
     * モニタリング対象のRegionを削除する
     * @param uuid 削除するiBeaconのUUID
     * @param major 削除するiBeaconのMajor
     * @param minor 削除するiBeaconのMinor
     * @param identifier 任意のID
     */
    public void removeRegion(String uuid, int major, int minor, String identifier) {

        if(regions != null) {
            Region region = new MonitoringListener.Region(uuid, major, minor, identifier);

            int i=0;
            for(Region r : regions) {
                // Matching goes through Region.equals, so all four values must agree, with UUID
                // and identifier compared ignoring case.
                if(r.equals(region)) {
                    regions.remove(i);
                    return;
                }
                i++;
            }
        }

    }

    /**
     * 指定したUUIDがモニタリング対象に登録されているかを判定する
     * 判定はUUIDのみ
     * @param uuid 判定するiBeaconのUUID
     * @return true=登録済み / false=未登録
     */
    public boolean containUuid(String uuid) {
        boolean ret = false;

        if(regions != null) {
            for(Region r : regions) {
                if(r.uuid.equalsIgnoreCase(uuid)) {
                    return true;
                }
            }
        }

        return ret;
    }

    /**
     * 指定したRegionがモニタリング対象に登録されているかを判定する
     * @param uuid 判定するiBeaconのUUID
     * @param major 判定するiBeaconのMajor
     * @param minor 判定するiBeaconのMinor
     * @param identifier 任意のID
     * @return true=登録済み / false=未登録
     */
    public boolean containRegion(String uuid, int major, int minor, String identifier) {
        boolean ret = false;

        if(regions != null) {
            Region region = new MonitoringListener.Region(uuid, major, minor, identifier);

            for(Region r : regions) {
                if(r.equals(region)) {
                    return true;
                }
            }
        }

        return ret;
    }

    /**
     * 登録可否の判定
     * @return true=未登録 / false=登録済み
     */
    public boolean isEmpty() {
        boolean ret = false;

        if(regions == null || regions.size() == 0) {
            ret = true;
        }

        return ret;
    }

    /**
     * 登録されているRegionをすべて削除する
     */
    public void clear() {
        regions = null;
    }


    /**
     * Value holder for one monitored region; major and minor of -1 mark an entry made by addUuid.
     */
    private class Region {
        String uuid;
        int major;
        int minor;
        String identifier;

        public Region(String uuid, int major, int minor, String identifier) {
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
            this.identifier = identifier;
        }

        @Override
        public boolean equals(Object obj) {
            // 同一のクラスであるか
            if(obj instanceof Region){
                Region region = (Region)obj;

                // When this region's UUID or identifier is null, equals returns false even against
                // an identical object, so such a region is never found by containRegion or
                // removeRegion.
                if(uuid != null && identifier != null) {
                    return  uuid.equalsIgnoreCase(region.uuid) &&
                            major == region.major &&
                            minor == region.minor &&
                            identifier.equalsIgnoreCase(region.identifier);
                }
            }

            //どれかが異なる
            return  false;
        }
    }
}
