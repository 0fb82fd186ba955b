/*
 * Acts as a single shared bridge between an indoor positioning SDK and the app's listeners. init
 * creates the SDK manager and registers this object with it, and the SDK later reports readiness
 * through didFinishLoadingManager. From then on, startUpdatingLocation starts navigation; if a
 * listener was already set, this happens automatically. Each position update, whether from the SDK
 * or from the debug simulation thread, takes the lock, copies the current location into
 * oldLocation, overwrites location and notifies both listeners. A geofence flag decides whether
 * stopUpdatingLocation really stops navigation, and when the user leaves the site the last located
 * position is handed to the log listener.
 */
package com.zalsavel.pochi.maputil;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;

import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.floornavi.BuildingInfo;
import com.zalsavel.pochi.floornavi.BuildingMap;
import com.zalsavel.pochi.floornavi.CGPoint;
import com.galtanor.slutilities.SLIndoorLocationManager;
import com.galtanor.slutilities.SLIndoorLocationManagerListener;
import com.galtanor.slutilities.type.MotionType;
import com.galtanor.slutilities.type.SLCoordinate3D;
import com.galtanor.slutilities.type.SLHeadingStatus;
import com.galtanor.slutilities.type.SLLocationStatus;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 測位機能を提供します。
 *
 */
public class LocationManager implements SLIndoorLocationManagerListener {

    public static final String CUSTOMER_ID = "YOUR_CUSTOMER_ID";
    public static final String MAP_ID = "YOUR_MAP_ID";
    public static final long DEFAULT_UPDATE_INTERVAL = 10000L;
    public static final long LOCATION_EXPIRE_TIME = 600L;

    /**
     * onFailedToLocation is raised when resetLocation clears the position; the other two methods
     * carry position and heading updates.
     */
    public interface LocationListener {
        void onUpdatedToLocation(LocationManager manager, Location newLocation, Location oldLocaiton);
        void onFailedToLocation(LocationManager manager);
        void onUpdatedHeading(LocationManager manager, float newHeading);
    }

    public interface WriteLogLocationListener {
        void onUpdatedToLocation(LocationManager manager, Location newLocation);
    }

    public enum LocationMethod {
        Local, Online, OS
    };

    // **********************************************
    // Protected variables.
    // **********************************************

    protected ReentrantLock locker = new ReentrantLock();

    protected SLIndoorLocationManager locationManager;
    /**
     * The same two Location objects are reused for every update and passed straight to listeners,
     * so a listener that wants to keep a position must copy it.
     */
    protected Location location = null;
    protected Location oldLocation = null;
    protected float heading;

    protected LocationListener locListener = null;
    protected WriteLogLocationListener writeLogListener = null;
    protected float[] direction = null;

    // ジオフェンス内か否かフラグ。これを見て測位停止の有無を判断します。
    private boolean didEnterSiteGeoFence = false;

    /**
     * Set by didFinishLoadingManager and cleared by release; until it is true,
     * startUpdatingLocation makes no SDK call.
     */
    protected boolean didFinishLoadingLocationManager = false;

    // 今回の入館中に測位で位置が得られたか（館を出るときに在館ログへ渡すのはその位置だけ）
    private boolean didLocateInSite = false;

    // ***********************************************
    // implement singleton pattern
    // **********************************************

    static LocationManager instance = null;

    protected LocationManager() {

    }

    /**
     * Creates the single instance lazily on the first call; the constructor is protected, so other
     * classes obtain the instance through this method.
     */
    public static LocationManager getInstance() {
        if(instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    // ***********************************************
    // life cycle
    // **********************************************

    public void init(Context context){
        // Must run before any start or stop call, since all of them do nothing while
        // locationManager is null.
        locationManager = new SLIndoorLocationManager(context, AppDefs.kIndoorMapId, AppDefs.kIndoorCustomerId);
        locationManager.registerListener(this);
    }

    public void release(){
        // stopUpdatingLocation stops navigation only outside the geofence, and the check below
        // covers the inside case, so navigation ends either way.
        stopUpdatingLocation();
        if (locationManager != null) {
            if (didEnterSiteGeoFence) {
                locationManager.stopNavigation();
            }
            locationManager.unregisterListener(this);
        }
        locationManager = null;
        didFinishLoadingLocationManager = false;
        locListener = null;
        writeLogListener = null;
        direction = null;
    }

    // **********************************************
    // Public methods.
    // **********************************************

    public Location getLocation() {
        return location;
    }

    public void resetLocation() {
        locker.lock();
        try {
            // Only the current position is cleared; the next update allocates a fresh Location,
            // while oldLocation keeps its last contents.
            location = null;
        } finally {
            locker.unlock();
        }
        // Called after the lock is released, so the listener runs without holding it.
        if (locListener != null) locListener.onFailedToLocation(this);
    }

    public void stopUpdatingLocation() {
        // Inside the site geofence, navigation keeps running even when a stop is requested.
        if ((locationManager != null)
                && (!didEnterSiteGeoFence)){
            locationManager.stopNavigation();
        }
    }

    private Thread thread;

    public void startUpdatingLocation() {
        // The thread is built once and kept, so later calls reuse the same Thread object.
        if (thread == null) {
            // 3秒ごとに地図上のピクセル座標を進めて擬似的な測位結果を通知する
            thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // The simulated walk starts at pixel (0,0) on floor "1".
                    int x = 0;
                    int y = 0;
                    int floorNumber = 1;
                    while (true) {
                        try {
                            // An interrupt is only printed; the loop goes on.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        locker.lock();
                        try {
                        // Relies on oldLocation being allocated before thread.start; location is reallocated after a reset.
                        if (location == null) {
                            location = new Location();
                        }
                        oldLocation.copy(location);

                        CGPoint p = new CGPoint(x, y);
                        BuildingInfo buildingInfo = BuildingMap.getBuildingMap().getBuildingInfo();
                        // When there is no building info or the conversion gives null, nobody is
                        // notified and x/y do not advance, but oldLocation has already been
                        // overwritten with the current position.
                        if (buildingInfo != null) {

                            SLCoordinate3D longLat = buildingInfo.pixelPoint2LongLat(p, 1);


                            if (longLat != null) {
                                location.getCoordinate().setLatitude(longLat.latitude);
                                location.getCoordinate().setLongitude(longLat.longitude);
                                location.setFloor(String.valueOf(floorNumber));
                                didLocateInSite = true;

                                if (locListener != null)
                                    locListener.onUpdatedToLocation(LocationManager.this, location, oldLocation);
                                if (writeLogListener != null)
                                    writeLogListener.onUpdatedToLocation(LocationManager.this, location);
                                // Moves 10 pixels diagonally per tick, and each axis wraps on its
                                // own. x passes 1500 on tick 151, while y passes 1333 on tick 134,
                                // so after the first wrap the path no longer runs along the
                                // diagonal.
                                x = x+10;
                                y = y+10;
                                if (x > 1500) { x = 0;};
                                if (y > 1333) { y = 0;};
                            }
                        }
                        } finally {
                            locker.unlock();
                        }
                    }
                }
            });
        }


        // Before didFinishLoadingManager this call does nothing; didFinishLoadingManager repeats it
        // while a listener is registered.
        if ((locationManager != null) && (didFinishLoadingLocationManager)) {
            // Both Location objects are allocated here before the thread can start, so the
            // simulator's oldLocation.copy has a target.
            locationManager.startNavigation();
            if (oldLocation == null) {
                oldLocation = new Location();
            }
            if (location == null) {
                location = new Location();
            }
            // 擬似測位はデバッグモードのときだけ。通常は SDK の測位結果だけを通知する
            if (AppDefs.DEBUG && !thread.isAlive()) {
                thread.start();
            }
        }
    }


    /**
     * Setting a listener does not start updates by itself; if it is set before the SDK is ready,
     * didFinishLoadingManager starts them.
     */
    public void setLocationListener(LocationListener locListener) {
        this.locListener = locListener;
    }

    public void setWriteLogLocationListener(WriteLogLocationListener writeLogListener) {
        this.writeLogListener = writeLogListener;
    }

    public static float adjustDisplayRotation(Activity activity, float rotation) {

        // getOrientation returns a Surface.ROTATION_* value from 0 to 3.
        int displayRotation = activity.getWindowManager().getDefaultDisplay().getOrientation();
        // Each display rotation adds its own angle (90, 180 or 270 degrees).
        if (displayRotation != Surface.ROTATION_0) {
            // Example: a rotation of 300 with ROTATION_90 (value 1) gives 390, which the loop
            // below reduces to 30.
            rotation += 90f * displayRotation;
        }

        // The result ends up in the range 0 to 360 inclusive; exactly 360 is left unchanged.
        while (rotation < 0) {
            rotation += 360;
        }
        while (rotation > 360) {
            rotation -= 360;
        }
        return rotation;
    }

    // **********************************************
    // Callback methods from `SLIndoorLocationManagerListener`.
    // **********************************************

    @Override
    public void didFinishLoadingManager() {
        // LocationManagerの準備が完了したのでここで計測を開始してもよい
        this.didFinishLoadingLocationManager = true;
        // 準備中に測位を求められていたら（リスナーが登録済み）、ここで開始する
        if (locListener != null || writeLogListener != null) {
            startUpdatingLocation();
        }
    }

    @Override
    public void didUpdateHeading(double newHeading, SLHeadingStatus headingStatus) {
        // The heading is narrowed to float and passed on without taking the lock.
        if (locListener != null) locListener.onUpdatedHeading(this, (float)newHeading);
    }

    @Override
    public void didUpdateLocation(SLCoordinate3D newLocation, double accuracy, SLLocationStatus status) {
        locker.lock();
        try {
        if (oldLocation == null) {
            oldLocation = new Location();
        }
        if (location == null) {
            location = new Location();
        }
        // The copy must come before the overwrite so that oldLocation holds the previous position;
        // on the first update it holds the NaN default.
        oldLocation.copy(location);
        location.getCoordinate().setLatitude(newLocation.latitude);
        location.getCoordinate().setLongitude(newLocation.longitude);
        // The floor is stored as the plain String.valueOf text of the SDK floor number, which
        // getPeFloor can parse back.
        location.setFloor(String.valueOf(newLocation.floorNr));
        didLocateInSite = true;

        // Both listeners run while the lock is held, so a simulated update cannot interleave with
        // them.
        if (locListener != null) locListener.onUpdatedToLocation(this, location, oldLocation);
        if (writeLogListener != null) writeLogListener.onUpdatedToLocation(this, location);
        } finally {
            locker.unlock();
        }
    }

    @Override
    public void didUpdateMotionType(MotionType motionType) {

    }

    @Override
    public void errorWhileLoadingManager(String error) {
        // With the manager set to null, start, stop and release all skip SDK calls until init runs
        // again.
        locationManager = null;
    }

    // ジオフェンス発生時のインタフェース
    public void enterSiteGeoFence(boolean isEnter) {
        // 館を出るときは、この入館中に測位で得た最後の位置を在館ログのリスナーに渡す（その書き込みでログがアップロードされる）
        if (!isEnter && (writeLogListener != null) && (location != null) && didLocateInSite) writeLogListener.onUpdatedToLocation(this, location);
        // Cleared on every geofence event, so each entry or exit only reports a position located
        // since the previous event.
        didLocateInSite = false;
        this.didEnterSiteGeoFence = isEnter;
    }
}
