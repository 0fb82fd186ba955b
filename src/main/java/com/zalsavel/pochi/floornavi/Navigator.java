/*
 * Drives an indoor floor-map screen by coordinating a map view, overlay, controller, drawer,
 * message view, location manager and searchers, which are all attached through setters. The caller
 * sets those parts, then calls setupViews, which checks four of them, wires the map listeners and
 * creates the route detector and spot searcher. startDrawing, resume, pause, cleanup and release
 * follow the host lifecycle. Location fixes, taps, zoom changes, route-detection results and
 * search results all lead to updates of one shared DrawingParams object (display area, visible
 * regions, current location, goal region, route). That object is locked whenever it is written or
 * read for drawing. Work that touches views is posted to the UI thread.
 */
package com.zalsavel.pochi.floornavi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.zalsavel.mapview.MapImage;
import com.zalsavel.mapview.MapView;
import com.zalsavel.mapview.bitmap.AsyncBitmapManager;
import com.zalsavel.pochi.AppException;
import com.zalsavel.pochi.AppPrefs;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.Edge;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.floornavi.models.SpotSearcher;
import com.zalsavel.pochi.maputil.Location;
import com.zalsavel.pochi.maputil.LocationManager;
import com.zalsavel.pochi.maputil.MapToast;
import com.zalsavel.pochi.maputil.NearPlaceSearcher;
import com.zalsavel.pochi.maputil.ResultPlaces;
import com.zalsavel.pochi.maputil.SearchParam;
import com.zalsavel.pochi.models.AnnotationFetcher;
import com.zalsavel.pochi.models.Favorite;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;
import com.zalsavel.util.PointD;
import com.zalsavel.util.WiFiSettingsUtils;
import com.galtanor.slutilities.type.SLCoordinate3D;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no views of its own. Methods here are called from the UI thread, from location callbacks,
 * from the search and route callbacks, and from the background threads started by refreshFavorite
 * and refreshOverlayIcon.
 */
public class Navigator {
    private static final String TAG = Navigator.class.getSimpleName();

    /* Navigator handles following navigator view objects.
     * - MapView
     * - MapOverlay
     * - MapToast
     * - RouteDetector
     * - NaviController
     * - NaviDrawer
     * - NaviLocationManager
     * - SpotSearcher
     */
    private final Activity activity;
    /**
     * The site id is passed to the SpotSearcher and added as the "site_ids" annotation query after
     * a search changes the size of the result list.
     */
    private final String siteId;
    /**
     * Built once from the constructor's path. It supplies the DB path and, for each area, the map
     * image file that setDisplayArea loads.
     */
    private final NaviPath naviPath;

    // Control objects
    private MapView mapView;
    private MapOverlay mapOverlay;
    private MapToast mapToast;
    private NaviController naviController;
    private NaviDrawer naviDrawer;
    private NaviMessage naviMessage;
    /**
     * Stays null until setupViews calls setupRouteDetector. Both reroute methods check it for
     * null, but setCostCalculater does not, so setupViews must have run before that call.
     */
    protected RouteDetector routeDetector;
    private NaviLocationManager naviLocationManager;
    private BuildingMap buildingMap;

    /**
     * Created in setupViews. resume and pause start and stop it. The search methods dereference it
     * without a check, so they need setupViews to have run first.
     */
    protected SpotSearcher spotSearcher;

    /**
     * Optional. When it is set, a search result that changes the size of the list triggers an
     * annotation fetch for the displayed floor.
     */
    private AnnotationFetcher annotationFetcher;

    /**
     * Optional, and every use checks it for null. It receives place additions, location changes
     * and result-list changes, and it is reset on a manual floor change or when the location is
     * lost.
     */
    private NearPlaceSearcher nearPlaceSearcher;

    // Navigation type
    public static final int NAVI_TYPE_MAP = 0;
    /**
     * In parking mode, setupViews installs no touch or tap listener, goal arrival is judged by
     * pixel distance to the parking point, and search results update no UI.
     */
    public static final int NAVI_TYPE_PARKING = 1;
    /**
     * Defaults to map mode in the constructor. Call setNaviType before setupViews, because
     * setupViews reads this value to decide whether to install the touch and tap listeners.
     */
    private int naviType;
    /**
     * The first element is a pixel point on the area's map image and the second is the area
     * itself. Null means no parking point is known.
     */
    private Pair<Point, Area> parkingLocation;

    /**
     * new Handler() binds to the Looper of the thread that builds the Navigator. It is used only
     * to post setupOverview after the UI runnable in searchedSpots.
     */
    protected Handler handler = new Handler();

    // Navigation states
    private final static long CHANGE_CURRENT_LOCATION_LIMIT_AT_FIRSTTIME = 30; // second

    /**
     * One listener instance is reused for every registration. Its isFirstTime flag is never set
     * back to true, so the first-fix behaviour runs at most once per Navigator.
     */
    private final NaviLocationChangedListener naviLocationListener;
    /**
     * Serves as both the shared drawing state and the monitor that writers and the draw callback
     * lock on.
     */
    private final DrawingParams drawingParams;
    /**
     * Holds the current search results. searchedSpots replaces its contents, and it is read by tap
     * handling, the overlay pins and the controller's list and overview.
     */
    private final NaviResultPlaces resultPlaces;
    /**
     * Caches spots that a tap looked up by id when they were not in the results. It is cleared
     * each time a search result is applied on the UI thread.
     */
    private final Map<String, Spot> cacheSpots;
    /**
     * Non-null only while a route to a spot is being navigated. resetRoute and finishNavigation
     * set it back to null, and checkGoal returns false while it is null.
     */
    private Spot navigationSpot;
    /**
     * When true, a tap on a region whose spot is not in resultPlaces shows nothing, and no cache
     * or DB lookup is made.
     */
    private boolean tappedSpotFromResultOnly = false;
    /**
     * While true, each location update recentres the map. Zooming, moving to a region, a manual
     * floor change and restoring saved state all switch it off.
     */
    private boolean trackingLocation;
    /**
     * Holds the location at which the list layout was last refreshed. updateCurrentLocation
     * compares new fixes against it to limit list refreshes.
     */
    private final Location listLocation = new Location();

    // cost calculater
    public static final float FAVORITE_COST_FACTOR = 0.1F;
    /**
     * Re-read from preferences on every reroute and consulted by routeCostCalculater. An edge
     * whose type equals it has its cost multiplied by FAVORITE_COST_FACTOR, so an edge costing 50
     * counts as 5 and such routes win.
     */
    protected RoutePriority favoriteRoutePriority;

    /**
     * Creates only the data holders and the NaviPath. The views, controller, location manager and
     * building map must be attached through setters before setupViews.
     */
    public Navigator(Activity activity, String path, String siteId) {
        this.naviLocationListener = new NaviLocationChangedListener();
        this.drawingParams = new DrawingParams();
        this.resultPlaces = new NaviResultPlaces();
        this.cacheSpots = new HashMap<String, Spot>();

        this.activity = activity;
        this.siteId = siteId;
        this.naviType = NAVI_TYPE_MAP;

        this.naviPath = new NaviPath(path);
    }

    /**
     * Forwards to the LocationManager singleton, so the log listener applies to every user of that
     * shared instance and not only to this Navigator.
     */
    public void setWriteLocationLogListener(LocationManager.WriteLogLocationListener writeLogLocationListener) {
        LocationManager.getInstance().setWriteLogLocationListener(writeLogLocationListener);
    }

    // Getter and setter

    protected Activity getActivity() {
        return activity;
    }

    public NaviPath getNaviPath() {
        return naviPath;
    }

    public String getPath() {
        return naviPath.getPath();
    }

    public String getDbPath() {
        return naviPath.getDbPath();
    }

    public String getSiteId() {
        return siteId;
    }

    public BuildingMap getBuildingMap() {
        return buildingMap;
    }

    public void setBuildingMap(BuildingMap buildingMap) {
        this.buildingMap = buildingMap;
    }

    public void setNaviType(int naviType) {
        this.naviType = naviType;
    }

    public void setParkingLocation(Pair<Point, Area> parkingLocation) {
        this.parkingLocation = parkingLocation;
    }

    public NaviLocationManager getNaviLocationManager() {
        return naviLocationManager;
    }

    public void setNaviLocationManager(NaviLocationManager naviLocationManager) {
        this.naviLocationManager = naviLocationManager;
    }

    public MapView getMapView() {
        return mapView;
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public MapOverlay getMapOverlay() {
        return mapOverlay;
    }

    public void setMapOverlay(MapOverlay overlayPins) {
        this.mapOverlay = overlayPins;
    }

    public MapToast getMapToast() {
        return mapToast;
    }

    public void setMapToast(MapToast mapToast) {
        this.mapToast = mapToast;
    }

    public NaviController getNaviController() {
        return naviController;
    }

    public void setNaviController(NaviController mapController) {
        this.naviController = mapController;
    }

    public void setNaviDrawer(NaviDrawer naviDrawer) {
        this.naviDrawer = naviDrawer;
    }

    public NaviDrawer getNaviDrawer() {
        return naviDrawer;
    }

    public NaviMessage getNaviMessage() {
        return naviMessage;
    }

    public void setNaviMessage(NaviMessage naviMessage) {
        this.naviMessage = naviMessage;
    }

    public AnnotationFetcher getAnnotationFetcher() {
        return annotationFetcher;
    }

    public void setAnnotationFetcher(AnnotationFetcher annotationFetcher) {
        this.annotationFetcher = annotationFetcher;
    }

    public NearPlaceSearcher getNearPlaceSearcher() {
        return nearPlaceSearcher;
    }

    public void setNearPlaceSearcher(NearPlaceSearcher nearPlaceSearcher) {
        this.nearPlaceSearcher = nearPlaceSearcher;
    }

    // Functions to handle drawing parameters.

    public Area getDisplayArea() {
        return drawingParams.displayArea;
    }

    public int getDisplayAreaId() {
        // Returns 0 when no area is displayed. setDisplayArea's id comparison therefore treats a
        // first area with a real id as a change.
        return drawingParams.displayArea != null ? drawingParams.displayArea.getId() : 0;
    }

    public String getDisplayAreaMongoId() {
        // Returns null when no area is displayed. The search calls then pass a null area id, which
        // searchedSpots accepts for any displayed floor.
        return drawingParams.displayArea != null ? drawingParams.displayArea.getAreaId() : null;
    }

    public List<Region> getDisplayRegions() {
        return drawingParams.displayRegions;
    }

    public Location getCurrentLocation() {
        // Returns the live Location held in drawingParams, not a copy. setCurrentLocation
        // overwrites it in place under the lock.
        return drawingParams.current;
    }

    public Region getCurrentGoal() {
        return drawingParams.goal;
    }

    public Route getCurrentRoute() {
        return drawingParams.route;
    }

    public NaviResultPlaces getResultPlaces() {
        return resultPlaces;
    }

    public Spot getNavigationSpot() {
        return navigationSpot;
    }

    public boolean isTrackingEnabled() {
        return trackingLocation;
    }

    public void setShowCurrentLocationAtFirsttime(boolean isShow) {
        // Read only by the first location event after the listener is registered. Setting it later
        // has no effect once the first fix has arrived.
        naviLocationListener.showCurrentLocationAtFirsttime = isShow;
    }

    /**
     * Records the start time in whole seconds so that the first-fix jump to the current location
     * is limited to fixes arriving within CHANGE_CURRENT_LOCATION_LIMIT_AT_FIRSTTIME.
     * naviLocationManager must already be set.
     */
    public void startUpdatingLocation(boolean isNavi) {
        naviLocationListener.startsWithRouteNavigation = isNavi;
        naviLocationListener.startTime = System.currentTimeMillis() / 1000L;
        naviLocationManager.setOnLocationChangedListener(naviLocationListener);
    }

    public void stopUpdatingLocation() {
        // Passing null detaches this Navigator's listener. cleanup and release both call this, and
        // it needs naviLocationManager to be non-null.
        naviLocationManager.setOnLocationChangedListener(null);
    }

    /**
     * Throws a RuntimeException if the map view, overlay, toast or controller is missing.
     * mapOverlay.setup also receives buildingMap and naviPath, so those must be set first. The
     * route detector and spot searcher are created last, which is why search and cost-calculator
     * calls depend on this method.
     */
    public void setupViews() {
        if(mapView == null)       throw new RuntimeException("Navigator needs MapView related with owner activity.");
        if(mapOverlay == null)    throw new RuntimeException("Navigator needs MapOverlay related with owner activity.");
        if(mapToast == null)      throw new RuntimeException("Navigator needs MapToast related with owner activity.");
        if(naviController == null) throw new RuntimeException("Navigator needs NaviController related with owner activity.");

        mapView.setup(activity);

        // Parking mode leaves touch and tap unhandled, so tapping the map cannot focus a spot or
        // open an overview.
        if (naviType != NAVI_TYPE_PARKING) {
            mapView.setOnTouchListener(mapTouchListener);
            mapView.setOnTapListener(mapTapListener);
        }

        /* TODO: NaviController と MapOverlay は MapView に張り付けられ、NavigatorはMapView の
         * OnTouchListener, OnTapListener, OnZoomChangeListener, OnDrawListener を独占する。 */

        mapView.setOnZoomChangeListener(mapZoomChangeListener);

        // Prepares the controller's overview from the current result list with no place selected.
        // searchedSpots later calls this again with the place that was showing.
        naviController.setupOverview(resultPlaces, null);

        mapOverlay.setup(mapView, naviPath, buildingMap, spotIconTapListener);

        setupRouteDetector();
        setupSpotSearcher();
    }

    /**
     * Converts the pixel at the current view centre into latitude and longitude on the displayed
     * area, together with the zoom and area id. A display area must be set, because pos.second is
     * dereferenced.
     */
    public NaviStates.SavedNaviStates createSavedNaviStates() {
        NaviStates.SavedNaviStates states = new NaviStates.SavedNaviStates();
        states.zoom = mapView.getZoom();

        Pair<Point, Area> pos = getDisplayPos();
        // pointToLocation puts longitude in x and latitude in y, which is why the fields below are
        // assigned crosswise.
        PointD ll = pos.second.pointToLocation(pos.first);
        states.latitude = ll.y;
        states.longitude = ll.x;
        states.areaId = pos.second.getId();

        return states;
    }

    /**
     * Returns false when states is null or its area id no longer resolves. On success it switches
     * floor, recentres, applies the saved zoom, turns tracking off so the next fix does not move
     * the view, and clears any route.
     */
    public boolean setupNaviStates(NaviStates.SavedNaviStates states) {
        boolean restored = false;
        if (states != null) {
            Area area = buildingMap.getArea(states.areaId);
            if (area != null) {
                setDisplayArea(area);
                Point pt = area.locationToPoint(states.latitude, states.longitude);
                moveTo(pt);
                mapView.setZoom(states.zoom);
                setTrackingEnabled(false);
                resetRoute();

                restored = true;
            }
        }

        return restored;
    }

    /**
     * Kept separate from setupViews so the draw callback, which reads drawingParams, is attached
     * only when the caller is ready to render.
     */
    public void startDrawing() {
        mapView.setOnDrawListener(mapDrawListener);
    }

    /**
     * Starts the favorite refresh on a background thread before resuming the components. Each
     * component is null-checked, so resume and pause tolerate parts that were never set or that
     * release has cleared.
     */
    public void resume() {
        refreshFavorite();

        if (spotSearcher != null)    spotSearcher.start();
        
        if (naviDrawer != null)      naviDrawer.resume();
        if (naviMessage != null)     naviMessage.resume();
        if (naviController != null)  naviController.resume();
        if (mapOverlay != null)      mapOverlay.resume();
        if (mapView != null)         mapView.resume();
    }

    public void pause() {
        if (spotSearcher != null)    spotSearcher.stop();

        if (naviDrawer != null)      naviDrawer.pause();
        if (naviMessage != null)     naviMessage.pause();
        if (naviController != null)  naviController.pause();
        if (mapOverlay != null)      mapOverlay.pause();
        if (mapView != null)         mapView.pause();
    }

    /**
     * Keeps the component references, unlike release. hideSpotOverview and stopUpdatingLocation
     * are not null-guarded, so the overlay, controller and location manager must still be set
     * here.
     */
    public void cleanup() {
        hideSpotOverview();
        stopUpdatingLocation();
        pause();

        if (naviController != null) {
            naviController.cleanup();
        }

        if (mapOverlay != null) {
            mapOverlay.cleanup();
        }

        if (mapView != null) {
            mapView.clearAll();
        }
    }

    /**
     * Detaches location updates and then drops every component reference. Methods that dereference
     * these fields without a check must not be called afterwards.
     */
    public void release() {
        stopUpdatingLocation();

        naviLocationManager = null;
        buildingMap = null;

        naviDrawer = null;
        naviMessage = null;
        mapToast = null;

        if (naviController != null) {
            naviController.release();
            naviController = null;
        }

        if (mapOverlay != null) {
            mapOverlay.release();
            mapOverlay = null;
        }

        if (mapView != null) {
            mapView.clearAll();
            mapView = null;
        }

        System.gc();
    }

    /**
     * Scans the results in order and returns the first Spot whose id equals spotId, or null.
     * Places that are not Spots are skipped. getSpotId must be non-null on each Spot, since equals
     * is called on it.
     */
    protected Spot findSpotFromResultPlaces(String spotId) {
        Spot spot = null;
        for (Place place : resultPlaces) {
            if (place instanceof Spot) {
                Spot s = (Spot) place;
                if (s.getSpotId().equals(spotId)) {
                    spot = s;
                    break;
                }
            }
        }

        return spot;
    }

    public void setTappedSpotFromResultOnly(boolean tappedSpotFromResultOnly) {
        this.tappedSpotFromResultOnly = tappedSpotFromResultOnly;
    }

    /**
     * Recomputes the favorite flags and rebuilds the overlay's spots and icons off the UI thread,
     * then refreshes the list, the overview and the map on the UI thread.
     */
    protected void refreshFavorite() {
        new Thread(new Runnable(){
                @Override
                public void run() {
                	Log.v(TAG, "here* update");
                    resultPlaces.resolveIsFavorite();
                    // Reads the field once into a local variable, so the null check and the two
                    // calls use the same reference even if release clears the field meanwhile.
                    MapOverlay overlay = mapOverlay;
                    if (overlay != null) {
                        overlay.replaceSpotsFromResultPlaces(resultPlaces);
                        overlay.refreshOverlayIcons();
                    }

                    // The list, the overview and invalidate touch views, so this part is posted to
                    // the UI thread.
                    activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	if (naviController != null) {
                            		naviController.refreshListLayout();
									naviController.refreshOverview();
                            	}

                            	if (mapView != null) {
                            		mapView.invalidate();
                            	}
                            }
                        });
                }
            }).start();;
    }

    /**
     * Looks up in the Favorite store the favorite flag of the place in the overview, when that
     * place is a Spot outside the results. It then re-resolves the results and redraws the icons.
     * naviController is dereferenced on the background thread without a check.
     */
    public void refreshOverlayIcon(){
    	new Thread(new Runnable(){
    		@Override
    		public void run() {	
    			Place place = naviController.getOverviewPlace();

    			// Places that are in resultPlaces get their flag from resolveIsFavorite below, so
    			// this branch is left empty.
    			if(resultPlaces.contains(place)){
    			}else if(place instanceof Spot){
    				Favorite favorite = new Favorite().findBySpotId(((Spot) place).getSpotId());
    				place.setFavorite(favorite != null);
				}

                resultPlaces.resolveIsFavorite();
				MapOverlay overlay = mapOverlay;
				if (overlay != null) {
					overlay.refreshOverlayIcons();
				}

                activity.runOnUiThread(new Runnable(){ 
                	@Override
                	public  void run(){
                		if(naviController != null)
                			naviController.refreshListLayout();
                	}
				});
    		}
    	}).start();
    }

    /**
     * Installs the favorite-route cost calculator as the default. setCostCalculater can replace it
     * afterwards.
     */
    protected void setupRouteDetector() {
        routeDetector = new RouteDetector();
        routeDetector.setListener(routeDetectorListener);
        routeDetector.setCostCalculater(routeCostCalculater);
    }

    /**
     * Swaps the edge cost function used by later route searches. routeDetector must already exist,
     * which only setupViews ensures.
     */
    public void setCostCalculater(RouteDetector.CostCalculater calculater) {
        routeDetector.setCostCalculater(calculater);
    }

    protected void setupSpotSearcher() {
        spotSearcher = new SpotSearcher(getSiteId(), spotSearcherListener);
    }

    public Spot getFocusedSpot() {
        return mapOverlay.getFocusedSpot();
    }

    // Functions as a shortcut of similar BuildingMap functions.

    public Area getArea(int areaId) {
        return buildingMap.getArea(areaId);
    }

    // Functions to handle drawing parameters for drawing on MapView.

    public void setDisplayAreaId(int areaId) {
        // If getArea yields null for the id, setDisplayArea does nothing and the floor stays as it
        // is.
        setDisplayArea(getArea(areaId));
    }

    /**
     * Performs a full floor switch, and only when the area id differs from the displayed one. It
     * saves the old view centre, swaps the area, repositions the here and parking markers, loads
     * the new image, restores the view, recomputes the visible regions, clears bitmap caches,
     * refreshes the goal marker, clears the results and searches again for the new area. The
     * controller update and the focused-spot check below run even when the area is unchanged.
     */
    protected void setDisplayArea(Area area) {
        if (area != null) {
            synchronized (drawingParams) {
                if (getDisplayAreaId() != area.getId()) {
                    // The centre of the outgoing area is saved before the image changes. The
                    // restore below receives that area's centre and default zoom from BuildingMap.
                    SaveAndRestoreCenterAndZoom manager = new SaveAndRestoreCenterAndZoom(mapView);

                    Area oldDisplayArea = drawingParams.displayArea;
                    manager.saveMapCenter(oldDisplayArea);

                    drawingParams.displayArea = area;
                    mapOverlay.updateHerePos(getCurrentPosition(), getCurrentGoal(), getCurrentRoute(), area);
                    mapOverlay.updateParkingPos(parkingLocation, null, null, area);

                    // A failed image load is logged and the switch continues, so the area, regions
                    // and markers change even if the old image stays on screen.
                    try {
                        mapView.changeMapImage(new File(naviPath.getMapPath(area)));
                    } catch (Exception e) {
                        Log.w(TAG, "failed to change floor", e);
                    }
                    manager.restoreMapCenter(area, buildingMap.getAreaCenter(area.getId()), buildingMap.getDefaultZoom(area.getId()));
                    drawingParams.displayRegions = buildingMap.getVisibleRegionsByArea(getDisplayArea());

                    mapView.clearBitmapCaches();

                    mapOverlay.changeFloor(area);
                    mapOverlay.updateGoalPos(getCurrentGoal(), getCurrentRoute(), area);
                    // The old results are cleared and the search is repeated with the new area id,
                    // because searchedSpots drops results tagged with another area.
                    resultPlaces.clear();
                    spotSearcher.searchAgainWithAreaId(area.getAreaId());

                    naviController.changedFloor(area, oldDisplayArea);
                }
            }

            System.gc();
        
            naviController.update();

            Spot focusedSpot = mapOverlay.getFocusedSpot();
            if(focusedSpot != null){ /// 現在のフロアに出てきてなかったら
            	// The focused spot's pe floor list is checked against the new area's pe floor, and
            	// the list must be non-null.
            	List<Integer> peFloors = focusedSpot.getPeFloorList();
            	if(!peFloors.contains(getDisplayArea().getPeFloor())){
					naviController.hideOverview();
					naviController.hideFooterLayout();
            	}
            }
        }
    }


    /**
     * A lighter floor switch used by lookAtPlace. It saves and restores no centre, does not update
     * the goal marker, keeps the current results without searching again, and does not hide the
     * overview. Unlike setDisplayArea, an exception from changeMapImage propagates to the caller.
     */
    protected void setDisplayAreaBySwipe(Area area) {
        if (area != null) {
            synchronized (drawingParams) {
                if (getDisplayAreaId() != area.getId()) {

                    Area oldDisplayArea = drawingParams.displayArea;
                    drawingParams.displayArea = area;
                    mapOverlay.updateHerePos(getCurrentPosition(), getCurrentGoal(), getCurrentRoute(), area);
                    mapOverlay.updateParkingPos(parkingLocation, null, null, area);

                    mapView.changeMapImage(new File(naviPath.getMapPath(area)));
                    drawingParams.displayRegions = buildingMap.getVisibleRegionsByArea(getDisplayArea());

                    mapView.clearBitmapCaches();

                    mapOverlay.changeFloor(area);

                    naviController.changedFloor(area, oldDisplayArea);
                }
            }

            System.gc();
        }
    }

    /**
     * Every event updates the current location first. Only the first event after construction can
     * also start navigation or jump to the current position.
     */
    protected class NaviLocationChangedListener implements NaviLocationManager.OnLocationChangedListener {
        public boolean isFirstTime = true;
        public boolean startsWithRouteNavigation;
        public boolean showCurrentLocationAtFirsttime;
        public long startTime;

        public void onLocationChanged(Location location) {
            updateCurrentLocation(location);

            // The flag is cleared on the first event even when that fix is invalid. An invalid
            // first fix therefore uses up the one-time jump.
            if (isFirstTime) {
                isFirstTime = false;
                // startNavigationToFocusedSpot does nothing without a focused spot. The jump
                // happens only when tracking is off, and the overview is then hidden.
                if (startsWithRouteNavigation) {
                    startNavigationToFocusedSpot();
                    changeToCurrentLocation();
                    hideSpotOverview();
                } else if (showCurrentLocationAtFirsttime) {
                    // d and startTime are both in seconds. With startTime 100, a first valid fix
                    // at 115 gives 15, which is under 30, so the map jumps. A fix at 140 gives 40,
                    // so it does not.
                    long d = System.currentTimeMillis() / 1000;

                    if ((d - startTime) < CHANGE_CURRENT_LOCATION_LIMIT_AT_FIRSTTIME &&  // 起動して最初の計測からしばらくは
                        location.isValid()) {                        // 「現在地に移動する」

                        changeToCurrentLocation();
                    }
                }
            }
        }

        /**
         * Heading changes only turn the here marker and never affect routing.
         */
        public void onHeadingChanged(float newHeading) {
            updateCurrentHeading(newHeading);
        }
    }

    /**
     * Turns tracking off first, so the next location fix does not snap the map back to the user's
     * floor. The Integer is unboxed to int, so a null areaId throws a NullPointerException.
     */
    public void changeFloor(Integer areaId) {
        setTrackingEnabled(false);

        setDisplayAreaId(areaId);

        naviController.hideQuickMenu();
        naviController.hideOverview();
        naviController.hideFooterLayout();

        if(nearPlaceSearcher != null) {
			nearPlaceSearcher.reset();
		}
    }

    /**
     * Does nothing if the spot is already focused. Otherwise it switches floor with the swipe
     * variant, which keeps the current results, then focuses, centres and shows the overview.
     * Unlike showSpotOverview, it shows no footer and does not notify nearPlaceSearcher. A null
     * region leaves the view where it is.
     */
    public void lookAtPlace(Spot spot) {
        Spot focusedSpot = mapOverlay.getFocusedSpot();
        if (focusedSpot == null || !focusedSpot.equals(spot)) {
            Region region = buildingMap.getTypicalRegionBySpot(spot, getDisplayArea());
            if (region != null && getDisplayAreaId() != region.getAreaId()) {
                setDisplayAreaBySwipe(region.getArea());
            }

            mapOverlay.focusSpot(spot, region);
            moveToRegion(region);
            naviController.showOverview(spot);
            naviController.update();
        }
    }

    /**
     * Null or empty ids are ignored. If the lookup yields null, the overload below hides the
     * overview.
     */
    public void showSpotOverview(String spotId) {
        if (!TextUtils.isEmpty(spotId)) {
            Spot spot = Spot.newInstance().findBySpotId(spotId);
            showSpotOverview(spot);
        }
    }

    public void showSpotOverview(Spot spot) {
        if(spot!=null)
            spot.isFavorite(true);
        // Passes no region, so the core overload picks the spot's typical region for the displayed
        // area.
        showSpotOverview(spot, null);
    }

    /**
     * Resolves a region when none is given and switches floor with the full setDisplayArea, which
     * also repeats the search. It then focuses and centres the spot, shows the overview and
     * footer, and registers the spot with nearPlaceSearcher. A null spot hides the overview
     * instead.
     */
    protected void showSpotOverview(Spot spot, Region region) {
        if (spot != null) {
            if (region == null) {
                region = buildingMap.getTypicalRegionBySpot(spot, getDisplayArea());
            }

            // If no region is found, the floor stays unchanged and moveToRegion does nothing, but
            // the overview is still shown.
            if (region != null && getDisplayAreaId() != region.getAreaId()) {
                setDisplayArea(region.getArea());
            }

            mapOverlay.focusSpot(spot, region);
            moveToRegion(region);
            naviController.showOverview(spot);
            naviController.update();
			naviController.showFooterLayout();

			if (nearPlaceSearcher != null) {
				nearPlaceSearcher.addPlace(spot);
			}
        }
        else {
            hideSpotOverview();
        }
    }

    /**
     * mapOverlay and naviController are dereferenced without checks, so this must not run after
     * release.
     */
    public void hideSpotOverview() {
        mapOverlay.unFocusSpot();
        naviController.hideOverview();
        naviController.hideFooterLayout();
    }

    public void setScrollInterfaceEnabled(boolean isEnabled) {
        mapView.setScrollInterfaceEnabled(isEnabled);
    }

    public void resetZoomAndScrollPosition(){
        resetZoomAndScrollPosition(null, null);
    }

    public void resetZoomAndScrollPosition(PointF scrollPosition){
        resetZoomAndScrollPosition(scrollPosition, null);
    }

    /**
     * A null position falls back to the displayed area's centre, which requires a display area. A
     * null zoom is passed on unchanged.
     */
    public void resetZoomAndScrollPosition(PointF scrollPosition, Float zoom){
        PointF pt = scrollPosition;
        if(pt == null){
            pt = buildingMap.getAreaCenter(getDisplayArea().getId());
        }

        mapView.resetZoomAndScrollPosition(pt, zoom);
    }

    // Functions to move map view.

    protected Area getCurrentArea() {
        // Resolves the area from the current location. The area may differ from the displayed one,
        // and it is null when the location maps to no known area.
        return buildingMap.getAreaByLocation(getCurrentLocation());
    }

    protected String getCurrentAreaId() {
        Area area = getCurrentArea();
        return area != null ? area.getAreaId() : null;
    }

    public boolean isCurrentLocationValid() {
        return getCurrentArea() != null;
    }

    /**
     * Returns null when the location maps to no area. Otherwise it returns the pixel point on that
     * area's map image and the area, which may not be the displayed area.
     */
    protected Pair<Point, Area> getPositionFromLocation(Location loc) {
        Area area = buildingMap.getAreaByLocation(loc);
        if (area == null) {
            return null;
        } else {
            Location.Coordinate coord = loc.getCoordinate();
            Point pt = area.locationToPoint(coord.getLatitude(), coord.getLongitude());
            return new Pair<Point, Area>(pt, area);
        }
    }

    protected Pair<Point, Area> getCurrentPosition() {
        Location loc = getCurrentLocation();
        return getPositionFromLocation(loc);
    }

    /**
     * The new fix is copied into the shared Location under the lock, so the draw callback never
     * reads a half-written value. The controller and here marker are refreshed afterwards, outside
     * the lock.
     */
    protected void setCurrentLocation(Location location) {
        Log.d(TAG, "Location: " + location);

        synchronized (drawingParams) {
            drawingParams.current.copy(location);
        }

        naviController.update();
        if (mapOverlay != null) {
            mapOverlay.updateHerePos(getCurrentPosition(), getCurrentGoal(), getCurrentRoute(), getDisplayArea());
        }
    }

    /**
     * A null value hides the parking marker. Otherwise the marker is positioned relative to the
     * displayed area.
     */
    public void updateCurrentParkingLocation(Pair<Point, Area> parkingLocation) {
        this.parkingLocation = parkingLocation;
        if (mapOverlay != null) {
            if (parkingLocation == null) {
                mapOverlay.hideParking();
            } else {
                mapOverlay.updateParkingPos(parkingLocation, null, null, getDisplayArea());
            }
        }
    }

    protected void setCurrentHeading(float heading) {
        if (mapOverlay != null) {
            mapOverlay.updateHereHeading(heading);
        }
    }

    /**
     * Reads the old validity and floor before overwriting them, clears the route if the position
     * is lost, stores the fix and follows it when tracking. It then either finishes navigation at
     * the goal or reroutes after movement or an area change. Last, it throttles list refreshes and
     * feeds nearPlaceSearcher.
     */
    public void updateCurrentLocation(Location location) {
        long dist = 0;
        boolean isNewArea = false;

        boolean oldLoc = getCurrentLocation().isValid();
        boolean newLoc = location.isValid();
        // The floor comparison must run before setCurrentLocation, which copies the new fix over
        // the old one in place.
        boolean floorChanged = oldLoc && newLoc && !getCurrentLocation().getFloor().equals(location.getFloor());
        // A change from a valid to an invalid fix clears the route and the navigation spot.
        if (oldLoc && !newLoc) {
            resetRoute();
        }

        setCurrentLocation(location);

        if (trackingLocation) {
            moveToCurrentLocation();
        }

        // naviMessage is dereferenced without a check, so it must be set. Arrival is tested with
        // checkGoal in map mode and with checkGoalForParking in parking mode.
        if(naviMessage.isEnableShowing() &&
           (naviType == NAVI_TYPE_MAP && checkGoal() || 
        		   naviType == NAVI_TYPE_PARKING && checkGoalForParking())) {
            finishNavigation();
        } else {
            // The distance is measured from the route's first node to the new fix and truncated to
            // long. A distance of 1.9 becomes 1 and causes no reroute, while 2.3 becomes 2 and
            // causes a reroute.
            if (oldLoc && newLoc) {
                isNewArea = floorChanged;
                Route route = getCurrentRoute();

                if (route != null) {
                    // The start node's pixel point is converted to latitude and longitude using
                    // the pe floor of the node's area. This uses the static
                    // BuildingMap.getBuildingMap() rather than the buildingMap field.
                    Point start = route.getNodes().get(0).getPos();
                    CGPoint cgStart = new CGPoint(start.x, start.y);

                    int areaId = route.getNodes().get(0).getAreaId();
                    Area area = BuildingMap.getBuildingMap().getArea(areaId);
                    if (area != null) {
                        int floorNr = area.getPeFloor();
                        BuildingInfo buildingInfo = BuildingMap.getBuildingMap().getBuildingInfo();
                        SLCoordinate3D start3D = buildingInfo.pixelPoint2LongLat(cgStart, floorNr);

                        if (start3D != null) {
                            Location startLocation = new Location(start3D.latitude, start3D.longitude);
                            dist = (long)startLocation.geoDist(location);
                        }
                    }
                }
            } else if (newLoc) {
                // A fix becoming valid counts as entering a new area and forces a reroute attempt.
                // updateNavigation still does nothing unless a route and goal already exist.
                isNewArea = true;
                dist = 0;
            }

            if (dist > 1 || isNewArea) {
                if (naviType == NAVI_TYPE_MAP) {
                    updateNavigation();
                } else if (naviType == NAVI_TYPE_PARKING) {
                    updateParkingNavigation();
                }
            }
        }

        // The list refreshes only after moving at least 10 units from the last refresh point. A
        // move of 7 changes nothing and a move of 12 refreshes and moves the point. If the stored
        // point is invalid and the distance test fails, the point is seeded without a refresh.
        if (location.isValid()) {
            if (naviController.isListLayoutShowing()) {
                if (location.geoDist(listLocation) >= 10) {
                    naviController.refreshListLayout();
                    listLocation.copy(location);
                } else if (!listLocation.isValid()) {
                    listLocation.copy(location);
                }

			}
			// A valid fix passes latitude, longitude and pe floor to nearPlaceSearcher, and an
			// invalid fix resets it.
			if (nearPlaceSearcher != null) {
				nearPlaceSearcher.changeLocation(
						location.getCoordinate().getLatitude(),
						location.getCoordinate().getLongitude(),
						location.getPeFloor()
				);
			}
        } else {
        	if (nearPlaceSearcher != null) {
        		nearPlaceSearcher.reset();
			}
		}
    }

    public void updateCurrentHeading(float heading) {
        setCurrentHeading(heading);
    }

    /**
     * Returns false if either argument is null or the region lies on another area. Otherwise it
     * tests containment in the area's pixel coordinates.
     */
    protected boolean regionContains(Region region, Pair<Point, Area> pos) {
        boolean result;

        if (region == null || pos == null) {
            result = false;
        } else if (region.getAreaId() != pos.second.getId()) {
            result = false;
        } else {
            result = region.contains(pos.first.x, pos.first.y);
        }

        return result;
    }

    /**
     * Returns the first displayed region that contains the point, in list order, or null if none
     * does. displayRegions must have been set by a floor switch.
     */
    protected Region findRegionByCoordinate(int x, int y) {
        Region the = null;
        for (Region r : getDisplayRegions()) {
            if (r.contains(x, y)) {
                the = r;
                break;
            }
        }

        return the;
    }

    /**
     * Arrival is reached inside the current goal region, or inside any visible region of the
     * navigation spot on the user's current area. It is false when there is no navigation spot or
     * no known position.
     */
    protected boolean checkGoal() {
        boolean result = false;

        if (navigationSpot == null) {
            result = false;
        } else {
            Pair<Point, Area> pos = getCurrentPosition();
            if (pos == null) {
                result = false;
            } else {
                if (regionContains(getCurrentGoal(), pos)) {
                    result = true;
                } else {
                    List<Region> goalRegions = buildingMap.getVisibleRegionsBySpot(navigationSpot, pos.second);
                    for (Region region : goalRegions) {
                        if (regionContains(region, pos)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Requires both a parking point and an active route. It compares the floors of the two areas,
     * then tests the squared pixel distance against 1000, roughly 31.6 pixels. For dx=20 and dy=20
     * the value is 800, so it arrives. For dx=30 and dy=10 it is 1000, which is not less, so it
     * does not.
     */
    protected boolean checkGoalForParking() {
        boolean result = false;

        if (parkingLocation == null || getCurrentRoute() == null) {
            result = false;
        } else {
            Pair<Point, Area> pos = getCurrentPosition();
            if (pos == null) {
                result = false;
            } else {
                if (pos.second.getFloor() != parkingLocation.second.getFloor()) {
                    result = false;
                } else {
                    Point parking = parkingLocation.first;
                    Point here = pos.first;
                    int dx = here.x - parking.x;
                    int dy = here.y - parking.y;

                    final int DIST_LIMIT = 1000;

                    result = (dx*dx + dy*dy < DIST_LIMIT);
                }
            }
        }

        return result;
    }

    public void setTrackingEnabled(boolean enabled) {
        trackingLocation = enabled;
        // Enabling tracking jumps to the current position at once, and the controller is updated
        // either way so its tracking indicator matches.
        if (trackingLocation) moveToCurrentLocation();
        naviController.update();
    }

    /**
     * Skips the move while tracking, because updateCurrentLocation already recentres on every fix
     * in that state.
     */
    protected void changeToCurrentLocation() {
        if (!trackingLocation) {
            moveToCurrentLocation();
        }
    }

    /**
     * Does nothing when the position is unknown. Otherwise it switches to the user's floor with
     * the full floor switch before centring.
     */
    public void moveToCurrentLocation() {
        Pair<Point, Area> pos = getCurrentPosition();
        if (pos != null) {
            setDisplayArea(pos.second);
            moveTo(pos.first);
        }
    }

    /**
     * Switches to the goal region's floor before centring. Without a goal it does nothing.
     */
    public void moveToCurrentGoal() {
        Region region = getCurrentGoal();
        if (region != null) {
            setDisplayArea(region.getArea());
            moveToRegion(region);
        }
    }

    protected void moveToRegion(Region region) {
        if (region != null) {
            // Moving to a region turns tracking off, so the next location fix does not pull the
            // view away from it.
            setTrackingEnabled(false);
            moveTo(region.getPosition());
        }
    }

    /**
     * Moves only when scrolling is enabled, an image is loaded, and the point lies within the
     * image bounds, edges included. The point is converted to fractions of the image size: (500,
     * 250) on a 1000x500 image becomes (0.5, 0.5). Any fling or scroll in progress is stopped
     * first.
     */
    protected void moveTo(Point pos) {
        MapImage bitmap = mapView.getImage();
        if (mapView.getScrollInterfaceEnabled() &&
            bitmap != null &&
            pos.x >= 0 && pos.x <= bitmap.getWidth() &&
            pos.y >= 0 && pos.y <= bitmap.getHeight()) {

            mapView.stopFling();
            mapView.stopScrolling();
            mapView.moveTo((float)pos.x / bitmap.getWidth(), (float)pos.y / bitmap.getHeight());
        }
    }

    /**
     * Reverses moveTo by multiplying the pan fractions by the image size: panX 0.25 on a width of
     * 800 gives x = 200. Without an image the raw fractions are truncated, so 0.25 becomes 0.
     */
    public Pair<Point, Area> getDisplayPos(){
    	MapImage bitmap = mapView.getImage();
        Pair<Point, Area> pos;
    	if(bitmap != null){
    		pos = new Pair<Point, Area>(
    				new Point(
    						(int)(mapView.getPanX() * bitmap.getWidth()),
    						(int)(mapView.getPanY() * bitmap.getHeight())
    						),
    				getDisplayArea()
    				);

    	}
    	else{
            pos = new Pair<Point, Area>(
                    new Point(
                            (int)(mapView.getPanX() * 1.0F),
                            (int)(mapView.getPanY() * 1.0F) 
                            ),
                    getDisplayArea()
                    );
    	}
    	return pos;
    }

    /**
     * Turns the view centre into a Location on the displayed area, with the floor taken from the
     * area's pe floor and the time in milliseconds. It needs a display area.
     */
    public Location getDisplayLocation(){
    	Pair<Point, Area> pos = getDisplayPos();
    	PointD ll = pos.second.pointToLocation(pos.first);

    	return new Location(ll.y, ll.x, Location.getFloorFromPeFloor(pos.second.getPeFloor()),
                            System.currentTimeMillis());
    }

    // Functions for route navigation feature handling.

    protected void startNavigationToFocusedSpot() {
        if (mapOverlay.getFocusedSpot() != null) {
            startNavigation(mapOverlay.getFocusedSpot(), mapOverlay.getFocusedRegion());
        }
    }

    /**
     * Does nothing without a current position. Otherwise it recentres on the user, then asks for a
     * route to the pixel point on areaId with no goal region.
     */
    public void startParkingNavigation(Point parkingPoint, int areaId){
    	Pair<Point, Area> start = getCurrentPosition();

    	if(start != null){
    		moveToCurrentLocation();
    		reroute(start, parkingPoint, areaId);
    	}
    }

    public void startNavigation(Spot goalSpot) {
        startNavigation(goalSpot, null);
    }

    /**
     * When no region is given, it picks the goal, returns silently if none is found, and shows the
     * spot's overview. navigationSpot is set before reroute so that later fixes can check arrival
     * and reroute.
     */
    public void startNavigation(Spot spot, Region region) {
        Pair<Point, Area> start = getCurrentPosition();
        if (start != null) {
            Region goal = region;
            if (goal == null) {
                goal = mapOverlay.getFocusedRegion();
                List<Region> goalRegions = buildingMap.getNavigableRegionsBySpot(spot);
                // The focused region is replaced by the fittest region from the start when it is
                // null, not navigable for the spot, or when the user is on the displayed area. For
                // example, a user on area 3 viewing area 3 gets the fittest region, while a user
                // on 3 viewing 5 with a navigable focused region keeps that region.
                if (goal == null || !goalRegions.contains(goal) || start.second.getId() == getDisplayAreaId()) {
                    goal = buildingMap.getFittestRegionBySpot(spot, start.first, start.second);
                }

                if (goal == null) {
                    return;
                }

                showSpotOverview(spot, goal);
            }

            navigationSpot = spot;

            reroute(start, goal);
        }
    }

    /**
     * Reroutes only during an active spot navigation. The goal is recomputed from the new start
     * only when it lies on the displayed area, and otherwise the existing goal is kept.
     */
    protected void updateNavigation() {
        if (navigationSpot != null && getCurrentGoal() != null && getCurrentRoute() != null) {
            Pair<Point, Area> start = getCurrentPosition();
            if (start != null) {
                Region goal = getCurrentGoal();
                if (goal.getArea().getId() == getDisplayAreaId()) {
                    goal = buildingMap.getFittestRegionBySpot(navigationSpot, start.first, start.second);
                }

                if (goal != null) {
                    reroute(start, goal);
                }
            }
        }
    }

    /**
     * Reroutes to the stored parking point only while a route exists. Without a current position
     * it does nothing.
     */
    protected void updateParkingNavigation() {
        if (parkingLocation != null && getCurrentRoute() != null) {
        	Pair<Point, Area> start = getCurrentPosition();
        	if (start != null) {
        		reroute(start, parkingLocation.first, parkingLocation.second.getId());
        	}
        }
    }

    protected void reroute(Pair<Point, Area> start, Point goal, 
            int areaId) {
        // The preferred route type is read from preferences on every reroute. An empty value, or
        // one that fails to parse, keeps the default priority.
        favoriteRoutePriority = RoutePriority.getDefault();
        String favoriteRouteTypeStr = AppPrefs.get("favorite_route_type");	
        if(!TextUtils.isEmpty(favoriteRouteTypeStr)){
        	try{
        		int favoriteType = Integer.valueOf(favoriteRouteTypeStr);
        		favoriteRoutePriority = RoutePriority.fromInt(favoriteType);
        	}catch (NumberFormatException e){
        		Log.e(TAG, "Failed to parse favorite route type: " + favoriteRouteTypeStr, e);
        	}
        }
        if (routeDetector != null) {
            // The option argument is null, so the route listener's cast yields a null goal, and
            // updateRoute keeps the goal marker hidden for parking routes.
            routeDetector.startDetectRoute(start.first, start.second.getId(), goal, areaId, buildingMap.getAllNodes(), null);
        }
    }

    protected void reroute(Pair<Point, Area> start, Region goal) {
        // Uses the same preference handling as the point-goal overload above.
        favoriteRoutePriority = RoutePriority.getDefault();
        String favoriteRouteTypeStr = AppPrefs.get("favorite_route_type");	
        if(!TextUtils.isEmpty(favoriteRouteTypeStr)){
        	try{
        		int favoriteType = Integer.valueOf(favoriteRouteTypeStr);
        		favoriteRoutePriority = RoutePriority.fromInt(favoriteType);
        	}catch (NumberFormatException e){
        		Log.e(TAG, "Failed to parse favorite route type: " + favoriteRouteTypeStr, e);
        	}
        }

        if (routeDetector != null) {
            // The goal region is passed as the option, comes back in the detection result, and
            // becomes drawingParams.goal.
            routeDetector.startDetectRoute(start.first, start.second.getId(), goal.getPosition(), goal.getAreaId(), buildingMap.getAllNodes(), goal);
        }
    }

    /**
     * In map mode the spot is kept in a local variable for the goal message before the route is
     * cleared. In parking mode the route is cleared and the controller removes the stored parking
     * info.
     */
    protected void finishNavigation() {
        if (navigationSpot != null && naviType == NAVI_TYPE_MAP) {
            Spot spot = navigationSpot;
            navigationSpot = null;
            resetRoute();
            naviMessage.showGoalMessage(spot);
        } else if (parkingLocation != null && naviType == NAVI_TYPE_PARKING) {
            resetRoute();
            naviController.deleteParkingInfoAfterNavi();
        }
    }

    /**
     * The goal marker is shown or hidden only when the goal changes between null and non-null. The
     * route and goal are stored under the lock, and the controller update and redraw happen after
     * it is released.
     */
    protected void updateRoute(Route route, Region goal) {
        synchronized (drawingParams) {
            if (drawingParams.goal != null && goal == null) {
                mapOverlay.hideGoal();
            } else if (drawingParams.goal == null && goal != null) {
                mapOverlay.showGoal();
            }

            drawingParams.route = route;
            drawingParams.goal = goal;
            mapOverlay.updateGoalPos(goal, route, getDisplayArea());
        }

        naviController.update();
        mapView.invalidate();
    }

    public void resetRoute() {
        navigationSpot = null;
        updateRoute(null, null);
    }

    // Interfaces to handle spotSearcher.

    public void searchAll() {
        // Each search is tagged with the displayed area's id, so searchedSpots can drop results
        // for a floor that is no longer shown.
        spotSearcher.searchAll(getDisplayAreaMongoId());
    }

    /**
     * Search POI by a given search keyword.
     *
     * @param keyword a search keyword to find matched POIs
     */
    public void searchWithKeyword(String keyword) {
        spotSearcher.searchWithKeyword(keyword, getDisplayAreaMongoId());
    }

    /**
     * Search POI by a given search keyword and category IDs.<br/>
     * This method returns POIs which match both keyword and one of specified category IDs.
     *
     * @param keyword a search keyword to find matched POIs
     * @param categoryIds the array of category IDs
     */
    public void searchWithKeyword(String keyword, String[] categoryIds) {
        spotSearcher.searchWithKeyword(keyword, categoryIds, getDisplayAreaMongoId());
    }

    /**
     * Search POI by a given category IDs.<br/>
     * This method returns POIs which match one of specified category IDs.
     * 
     * @param categoryIds the array of category IDs
     */
    public void searchWithCategoryIds(String[] categoryIds) {
        spotSearcher.searchWithCategoryIds(categoryIds, getDisplayAreaMongoId());
    }

    /**
     * Search again current POIs which has already searched.
     */
    public void searchSpotsAgain() {
        // Does nothing when no area is displayed.
        Area area = getDisplayArea();
        if (area != null) {
            spotSearcher.searchAgainWithAreaId(area.getAreaId());
        }
    }

    /**
     * Accepts results only when their area id is null or matches the displayed area, and logs and
     * drops stale ones. Accepted spots are filtered to those visible on this floor, sorted by
     * distance when the position is known, and swapped into resultPlaces. UI updates follow on the
     * UI thread unless in parking mode.
     */
    protected void searchedSpots(SpotSearcher spotSearcher, final List<Spot> spots, final SpotSearcher.SearchMode mode, SearchParam searchParam) {
        Log.v(TAG, "searchedSpots : "+spots.size());

        String areaId = searchParam.getAreaId();
        if (areaId == null || areaId.equals(getDisplayAreaMongoId())) {
            // このエリアに無いスポットは弾く
            for (Iterator<Spot> ite = spots.iterator(); ite.hasNext();) {
                // Null elements are kept. Removal goes through the iterator, so the list passed in
                // must support remove.
                Spot spot = ite.next();
                if (spot != null) {
                    List<Region> regions = buildingMap.getVisibleRegionsBySpot(spot, getDisplayArea());
                    if (regions.isEmpty()) {
                        ite.remove();
                    }
                }
            }

            if (isCurrentLocationValid()) {
                // Sorting by distance needs a known current area, so without one the searcher's
                // order is kept.
                Collections.sort(spots, new FloorNaviDistanceComparator(this));
            }

            // The old size is captured before the replacement, so the toast can tell when a
            // non-empty result list has become empty.
            final int beforeSize = resultPlaces.size();
            Log.v(TAG, String.format("resultPlaces : %d %d",resultPlaces.size(),spots.size()));
            
            final ResultPlaces.ModifiedType modified = resultPlaces.replacePlaces(spots);
            Log.v(TAG, String.format("replaced : %s", modified));

            // In parking mode the results still change, but the pins, list and overview are left
            // as they are.
            if (naviType != NAVI_TYPE_PARKING) {
                activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (naviController != null) {

                                if(beforeSize > 0 && spots.size() == 0){
                                    mapToast.notifyNotFoundPlaces();
                                }else if(spots.size() > 0){
                                    mapToast.hideNotifyNotFoundPlacesAtHere();
                                }

                            	// NotChanged resyncs pins outside All mode, and resyncs the list
                            	// and pins when the result is empty. ChangedOrder resyncs only the
                            	// list. ChangedSize resyncs the list and pins and then fetches
                            	// annotations.
                            	switch(modified){
                            	case NotChanged:
                            		Log.v(TAG, "here! NotChanged");
                            		if (mode != SpotSearcher.SearchMode.All) {
                            			mapOverlay.syncSpotPins(resultPlaces, false);
                            		}
                            		
                            		if(spots != null && spots.size() == 0){
                            			naviController.syncListLayout(resultPlaces);
                            			mapOverlay.syncSpotPins(resultPlaces, mode == SpotSearcher.SearchMode.All ? true : false);
                            		}
                            		break;
                            	case ChangedOrder:
                            		Log.v(TAG, "here! ChangedOrder");
                            		naviController.syncListLayout(resultPlaces);
                            		break;
                            	case ChangedSize:
                            		Log.v(TAG, "here! ChangedSize");
                            		naviController.syncListLayout(resultPlaces);
                            		mapOverlay.syncSpotPins(resultPlaces, mode == SpotSearcher.SearchMode.All ? true : false);
                            		
                            		// annotationFetcher
                            		if (getDisplayArea()!=null && getSiteId()!=null && annotationFetcher!=null) {
                            			annotationFetcher.addQuery("site_ids", getSiteId());
                            			annotationFetcher.addQuery("pe_floor", String.valueOf(getDisplayArea().getPeFloor()));
                            			// Boolean.valueOf returns true only for the text "true",
                            			// ignoring case, so a missing preference means unfavorited
                            			// spots are not filtered.
                            			final boolean filterUnFavoritedSpots = Boolean.valueOf(AppPrefs.get("notification_receive_location_based_notification_unfavorited"));
                            			if (filterUnFavoritedSpots) {
                            				annotationFetcher.addQuery("ignore_favorite", "true");
                            			}
    									annotationFetcher.fetch(null);
    								}
                            		break;
                            	}
                            	
                            	// nearPlaceSearcher is told about the results only when the list
                            	// actually changed.
                            	if (modified != ResultPlaces.ModifiedType.NotChanged && nearPlaceSearcher != null) {
                            		nearPlaceSearcher.changePlaces(resultPlaces);
                            	}
                            	
                            	Place place = null;
                            	// An overview whose place has dropped out of the new results is
                            	// hidden. The place is still captured for the setupOverview call
                            	// below.
                            	if (naviController.isOverviewShowing()) {
                            		place = naviController.getOverviewPlace();

									if (place == null || !resultPlaces.contains(place)) {
								    	naviController.hideOverview();
					            		naviController.hideFooterLayout();
            						}
            					}

		                        cacheSpots.clear();

    						    final Place showingPlace = place;
		            			// Posted to the handler, so setupOverview runs in a later message
		            			// after this runnable has finished.
		            			handler.post(new Runnable(){
		            						@Override
		            						public void run() {
		                						if (naviController != null)
		                							naviController.setupOverview(resultPlaces, showingPlace);
		            						}
		            					});
                            }
                        }
                    });
            }

            return;
        }

        Log.v(TAG, "searchedSpots : not match area:" + areaId + "/" + getDisplayAreaMongoId());
    }

    /**
     * 屋内測位が有効になっているかのチェック
     * @return 屋内測位が有効: true, 無効: false
     */
	public Boolean isIndoorPositionEnabled() {
		// Returns true only when the Wi-Fi settings check passes and the current latitude is a
		// number and not NaN. The result is a boxed Boolean.
		Boolean isEnabled = false;
		WiFiSettingsUtils wiFiSettings = new WiFiSettingsUtils(activity);
		if (wiFiSettings != null && wiFiSettings.isSettingsEnabled()) {
			final Location currentLocation = getCurrentLocation();
			if (null != currentLocation) {
				final double latitude = currentLocation.getCoordinate().getLatitude();
				isEnabled = Double.isNaN(latitude) ? false : true;
			}
		}
		return isEnabled;
	}

    /**
     * Applies results on the UI thread. A successful, uncancelled result becomes the route, with
     * its option cast to the goal region. A cancelled result clears the route. An error or
     * not-found result shows the failure message and clears the route.
     */
    protected RouteDetector.Listener routeDetectorListener = new RouteDetector.Listener() {
            public void onDetectedRoute(final RouteDetector detector, final RouteDetector.Result result) {
                activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!result.isError() && !result.isNotFound()) {
                                if (result.isCanceled()) {
                                    resetRoute();
                                } else {
                                    updateRoute(result.detectedRoute, (Region)result.option);
                                }
                            } else {
                                naviMessage.showRouteDetectionFailureMessage();
                                resetRoute();
                            }

                        }
                    });
            }
        };

    /**
     * Starts from the edge's own cost and scales it down for the preferred route type. An edge of
     * cost 20 matching favoriteRoutePriority costs 2, and any other edge keeps 20.
     */
    protected RouteDetector.CostCalculater routeCostCalculater = new RouteDetector.CostCalculater() {
            public float calculate(Edge edge) {
                float cost = edge.getCost();

                RoutePriority type = edge.getEdgeType();
                if (type == favoriteRoutePriority) {
                    cost *= FAVORITE_COST_FACTOR;
                }

                return cost;
            }
        };

    protected SpotSearcher.SearchedListener spotSearcherListener = new SpotSearcher.SearchedListener() {
            public void onSearchedSpots(SpotSearcher spotSearcher, List<Spot> spots, SpotSearcher.SearchMode mode, SearchParam searchParam) {
                searchedSpots(spotSearcher, spots, mode, searchParam);
            }

            // The body is empty, so a failed search leaves the current results and UI unchanged.
            public void onSearchError(SpotSearcher spotSearcher, AppException exception) {
            }
        };

    protected MapView.OnTouchListener mapTouchListener = new MapView.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Navigator has ownership of TouchListener whichever overlays scroll or not.
                mapOverlay.onTouchEvent(event);

                // Returning false lets MapView go on with its own gesture handling after the
                // overlay has seen the event.
                return false;
            }
        };

    /**
     * The overlay handles the tap first. If it does not, the tap is mapped to image coordinates
     * and hit-tested against the displayed regions, and the region's spot is looked up. A spot
     * found this way opens its overview, and no spot hides it.
     */
    protected MapView.OnTapListener mapTapListener = new MapView.OnTapListener() {
            // A reused output point that screenPosToImagePos fills on every tap.
            private Point tapPos = new Point();

            public void onTap(View v, MotionEvent event) {
                Log.d(TAG, "onTap " + event);

                Point screenPos = new Point(Math.round(event.getX()), Math.round(event.getY()));

                if (mapOverlay != null && mapOverlay.onTap(screenPos)) {
                    return;
                }

                mapView.screenPosToImagePos((int)event.getX(), (int)event.getY(), tapPos);
                Region tappedRegion = findRegionByCoordinate(tapPos.x, tapPos.y);

                Spot tappedSpot = null;
                String spotId = buildingMap.getSpotIdByRegion(tappedRegion);
                if (spotId != null) {
                    // The lookup order is the result list, then the tap cache, then the DB. The
                    // cache and DB steps are skipped when tappedSpotFromResultOnly is set.
                    tappedSpot = findSpotFromResultPlaces(spotId);
                    if (tappedSpot == null && !tappedSpotFromResultOnly) {
                        tappedSpot = cacheSpots.get(spotId);
                        if (tappedSpot == null) {
                            tappedSpot = Spot.newInstance().findBySpotId(spotId);
                            cacheSpots.put(spotId, tappedSpot);
                        }
                    }
                }

                if (tappedSpot != null) {
                	mapToast.hideNotifyHasNotification();
                    showSpotOverview(tappedSpot, tappedRegion);
                } else {
                    hideSpotOverview();
                }
            }
        };

    protected MapView.OnZoomChangeListener mapZoomChangeListener = new MapView.OnZoomChangeListener() {
            public void onZoomChange() {
                // Any zoom change ends location tracking, so the next fix does not recentre the
                // view.
                setTrackingEnabled(false);
            }
	};
    
    protected SpotIconDrawer.OnTapListener spotIconTapListener = new SpotIconDrawer.OnTapListener() {
			@Override
			public boolean onTap(SpotIconDrawer pin, Spot place, Region region) {
				// toggleOverview decides whether the tap opens or closes the overview. Returning
				// true marks the tap as consumed.
				if (naviController.toggleOverview(place)) {
					showSpotOverview(place, region);
				}
				else {
					hideSpotOverview();
				}
				mapToast.hideNotifyHasNotification();
				return true;
			}
    };

    protected MapView.OnDrawListener mapDrawListener = new MapView.OnDrawListener() {
            private ScreenMatrix screenMatrix = new ScreenMatrix();

            // The screen matrix is rebuilt from the view on every frame. The route, position, area
            // id and regions are read together under the lock and drawn outside it, and the
            // overlay is drawn after the route layer.
            public void onDraw(MapView v, Canvas canvas, float rotateDegree, AsyncBitmapManager manager) {
                screenMatrix.setup(mapView.getScreenRect(), mapView.getMatrixDstToSrc(), mapView.getMatrixSrcToDst());

                if (naviDrawer != null) {
                    Route route;
                    Pair<Point, Area> pos;
                    int areaId;
                    List<Region> regions;

                    synchronized (drawingParams) {
                        route = getCurrentRoute();
                        pos = getCurrentPosition();
                        areaId = getDisplayAreaId();
                        regions = getDisplayRegions();
                    }

                    naviDrawer.draw(canvas, screenMatrix, v, manager, route, pos, areaId, regions);
                }

				if (mapOverlay != null) {
                	mapOverlay.draw(canvas, screenMatrix, manager);
            	}
            }
        };

    
    /**
     * Writers and the draw callback access these fields under synchronized(drawingParams). current
     * is one mutable Location updated by copy, and is never replaced.
     */
    static protected class DrawingParams {
        Area displayArea;
        List<Region> displayRegions;

        Location current = new Location();
        Region goal;
        Route route;
    }

    public interface OnNavigateLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
