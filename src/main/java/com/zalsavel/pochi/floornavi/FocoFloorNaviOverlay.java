/*
 * Draws the floor-navigation layers onto a map canvas: spot regions, three busy-marker layers,
 * either spot names or spot icons, the route, and animated markers for the current position,
 * parking and destination. setup must run before draw or any update, show, hide, focus or floor
 * method, because those use the drawers it creates without null checks. changeFloor stores the
 * current area, and focusSpot, syncSpotPins and syncBusyPins read it, so a floor must be set
 * before they are called. On the focus floor, whose area id equals FocoAppDefs.focoAreaId, focused
 * regions and pins are suppressed.
 */
package com.zalsavel.pochi.floornavi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.zalsavel.mapview.bitmap.AsyncBitmapManager;
import com.zalsavel.pochi.floornavi.models.Area;
import com.zalsavel.pochi.floornavi.models.Region;
import com.zalsavel.pochi.models.Place;
import com.zalsavel.pochi.models.Spot;
import com.zalsavel.util.Log;

import java.util.List;
import java.util.Map;

import jp.co.prinera.fooop.connect.FocoAppDefs;
import jp.co.prinera.fooop.connect.R;
import jp.co.prinera.fooop.connect.map.overlay.RouteDrawer;
import jp.co.prinera.fooop.connect.map.overlay.SpotBusyOverlay;
import jp.co.prinera.fooop.connect.map.overlay.SpotDrawer;
import jp.co.prinera.fooop.connect.map.overlay.SpotIconOverlay;
import jp.co.prinera.fooop.connect.map.overlay.SpotNameOverlay;
import jp.co.prinera.fooop.connect.map.overlay.SpotOverlayBase;
import jp.co.prinera.fooop.connect.map.overlay.SpotOverlayDrawer;

/**
 * refreshOverlayIcons, changeHilightIcon and replaceSpotsFromResultPlaces have empty bodies here,
 * and onTouchEvent and onTap always return false.
 */
public class FocoFloorNaviOverlay implements MapOverlay {

    static private final String TAG = FocoFloorNaviOverlay.class.getSimpleName();

    /**
     * Stored by setup and cast to FocoBuildingMap whenever pins are synced, so the pin methods
     * need that subtype to be passed in.
     */
    private BuildingMap buildingMap;

    private AnimationDrawer hereDrawer;
    private AnimationDrawer parkingDrawer;
    private AnimationDrawer goalDrawer;
    private SpotDrawer spotDrawer;
    private RouteDrawer routeDrawer;

    /**
     * The name and icon layers are alternatives chosen per frame by spotOverlayMethod. The three
     * busy layers all use SpotBusyOverlay and differ only in the icon map and Busy kind that
     * syncBusyPins gives them.
     */
    private SpotOverlayDrawer spotNameDrawer;
    private SpotOverlayDrawer spotIconDrawer;
    private SpotOverlayDrawer spotRecommendDrawer;
    private SpotOverlayDrawer spotLikeDrawer;
    private SpotOverlayDrawer spotMachiTweetDrawer;

    /**
     * Starts as ICON in the constructor. It can be changed at any time through
     * setSpotOverlayMethod.
     */
    private SpotOverlayMethod spotOverlayMethod;

    /**
     * spot and region hold the focus set by focusSpot and cleared by unFocusSpot. area is the
     * floor set by changeFloor.
     */
    private Spot spot;
    private Region region;
    private Area area;

    public FocoFloorNaviOverlay() {
        spotOverlayMethod = SpotOverlayMethod.ICON;
    }

    @Override
    public void setup(View parent, NaviPath naviPath, BuildingMap buildingMap, SpotIconDrawer.OnTapListener onSpotTapListener) {
        this.buildingMap = buildingMap;

        // Each marker drawer is started as soon as it is built. resume and pause later toggle it
        // along with the spot overlay drawers.
        hereDrawer = new AnimationDrawer(parent, R.drawable.navi_icon_currentplace_list);
        hereDrawer.setIdlePivot(0.5f, 0.5f);
        hereDrawer.setIsHereDrawer(true);
        hereDrawer.start();

        parkingDrawer = new AnimationDrawer(parent, R.drawable.parking_indicator);
        parkingDrawer.setIdlePivot(0.5f, 0.5f);
        parkingDrawer.setIsHereDrawer(true);
        parkingDrawer.start();

        goalDrawer = new AnimationDrawer(parent, R.drawable.navi_icon_destination_list);
        goalDrawer.setIdlePivot(0.5f, 0.5f);
        goalDrawer.start();

        spotDrawer = new SpotDrawer(parent);
        routeDrawer = new RouteDrawer(parent);

        // Every SpotOverlayDrawer receives the same NaviPath. The overlay class given to each one
        // decides what kind of overlay it builds for a spot.
        spotNameDrawer = new SpotOverlayDrawer(parent, naviPath, SpotNameOverlay.class);
        spotIconDrawer = new SpotOverlayDrawer(parent, naviPath, SpotIconOverlay.class);
        spotMachiTweetDrawer = new SpotOverlayDrawer(parent, naviPath, SpotBusyOverlay.class);
        spotLikeDrawer = new SpotOverlayDrawer(parent, naviPath, SpotBusyOverlay.class);
        spotRecommendDrawer = new SpotOverlayDrawer(parent, naviPath, SpotBusyOverlay.class);

    }

    @Override
    public void draw(Canvas canvas, ScreenMatrix screenMatrix, AsyncBitmapManager bitmapManager) {
        // Later calls paint over earlier ones. Regions end up at the bottom, then the busy
        // markers, then names or icons, then the route, with the here, parking and goal markers on
        // top.
        spotDrawer.draw(canvas, screenMatrix);

        spotMachiTweetDrawer.draw(canvas, screenMatrix);
        spotLikeDrawer.draw(canvas, screenMatrix);
        spotRecommendDrawer.draw(canvas, screenMatrix);

        // Only one of the two layers is painted. A null method, which the setter accepts, paints
        // neither.
        if (spotOverlayMethod == SpotOverlayMethod.NAME) {
            spotNameDrawer.draw(canvas, screenMatrix);
        } else if (spotOverlayMethod == SpotOverlayMethod.ICON) {
            spotIconDrawer.draw(canvas, screenMatrix);
        }

        routeDrawer.draw(canvas, screenMatrix);
        hereDrawer.draw(canvas, screenMatrix, false);
        parkingDrawer.draw(canvas,screenMatrix, false);
        goalDrawer.draw(canvas, screenMatrix, false);
    }

    @Override
    public void refreshOverlayIcons() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void resume() {
        // The null checks let resume run before setup without failing. spotDrawer and routeDrawer
        // are not resumed or paused here.
        if(hereDrawer != null) hereDrawer.resume();
        if(parkingDrawer != null) parkingDrawer.resume();
        if(goalDrawer != null) goalDrawer.resume();

        if (spotMachiTweetDrawer != null) spotMachiTweetDrawer.resume();
        if (spotLikeDrawer != null) spotLikeDrawer.resume();
        if (spotRecommendDrawer != null) spotRecommendDrawer.resume();

        if (spotNameDrawer != null) spotNameDrawer.resume();
        if (spotIconDrawer != null) spotIconDrawer.resume();
    }

    @Override
    public void pause() {
        if(hereDrawer != null) hereDrawer.pause();
        if(parkingDrawer != null) parkingDrawer.pause();
        if(goalDrawer != null) goalDrawer.pause();

        if (spotMachiTweetDrawer != null) spotMachiTweetDrawer.pause();
        if (spotLikeDrawer != null) spotLikeDrawer.pause();
        if (spotRecommendDrawer != null) spotRecommendDrawer.pause();

        if (spotNameDrawer != null) spotNameDrawer.pause();
        if (spotIconDrawer != null) spotIconDrawer.pause();
    }

    @Override
    public void cleanup() {

        // Only the five spot overlay drawers are released. The marker, spot and route drawers are
        // left as they are.
        if (spotMachiTweetDrawer != null) spotMachiTweetDrawer.release();
        if (spotLikeDrawer != null) spotLikeDrawer.release();
        if (spotRecommendDrawer != null) spotRecommendDrawer.release();

        if (spotNameDrawer != null) spotNameDrawer.release();
        if (spotIconDrawer != null) spotIconDrawer.release();
    }

    @Override
    public void release() {

        // Performs the same five releases as cleanup.
        if (spotMachiTweetDrawer != null) spotMachiTweetDrawer.release();
        if (spotLikeDrawer != null) spotLikeDrawer.release();
        if (spotRecommendDrawer != null) spotRecommendDrawer.release();

        if (spotNameDrawer != null) spotNameDrawer.release();
        if (spotIconDrawer != null) spotIconDrawer.release();
    }

    @Override
    public void updateHerePos(Pair<Point, Area> hereInformation, Region goal, Route route, Area presentationArea) {
        // The route drawer receives the position even when it is null or on another floor. Only
        // the here marker is gated by floor.
        routeDrawer.setPosition(hereInformation);
        Area herePositionArea = (hereInformation != null) ? hereInformation.second : null;

        // 自位置アイコンの描画
        if (herePositionArea != null && herePositionArea.getId() == presentationArea.getId()) {
            hereDrawer.setPos(hereInformation.first);
            hereDrawer.showIfHiding();
        } else {
            hereDrawer.hideIfShowing();
        }
    }

    @Override
    public void updateParkingPos(Pair<Point, Area> parkingInformation, Region goal, Route route, Area presentationArea) {
        Area parkingPositionArea = (parkingInformation != null) ? parkingInformation.second : null;

        // 駐車場アイコンの描画
        if (parkingPositionArea != null && parkingPositionArea.getId() == presentationArea.getId()) {
            parkingDrawer.setPos(parkingInformation.first);
            parkingDrawer.showIfHiding();
        } else {
            parkingDrawer.hideIfShowing();
        }
    }

    @Override
    public void updateHereHeading(float heading) {
        hereDrawer.setHeading(heading);
    }

    @Override
    public void updateGoalPos(Region goal, Route route, Area presentationArea) {
        // The route is handed over before the goal check, so it updates even when goal is null.
        // presentationArea must not be null here.
        routeDrawer.setRoute(route, presentationArea.getId());

        // 目的地アイコンの描画
        if (goal != null && goal.getAreaId() == presentationArea.getId()) {
            goalDrawer.setPos(goal.getPosition());
            goalDrawer.showIfHiding();
        } else {
            goalDrawer.hideIfShowing();
        }
    }

    @Override
    public void hideGoal() {
        // Unlike updateGoalPos, these show and hide calls do not check position or floor.
        goalDrawer.hide();
    }

    @Override
    public void showGoal() {
        goalDrawer.show();
    }

    @Override
    public void hideParking() {
        parkingDrawer.hide();
    }

    @Override
    public void showParking() {
        parkingDrawer.show();
    }

    @Override
    public void focusSpot(Spot spot, Region region) {

        // The log line dereferences both arguments, so a null spot or region throws before any
        // focus state changes.
        Log.v(TAG, "Focus spotId:" + spot.getSpotId() + " regionId:" + region.getId());

        this.spot = spot;
        this.region = region;

        List<Region> regions;
        // Reads area, so changeFloor must have run first. On the focus floor the regions passed on
        // are null, the same value that unFocusSpot passes.
        if (FocoAppDefs.focoAreaId.equals(area.getAreaId())) {
            // フォーカス用フロアでは領域を表示しない
            regions = null;
        } else {
            // The regions come from the building map, filtered to this spot on the current floor.
            regions = buildingMap.getVisibleRegionsBySpot(spot, area);
        }
        spotDrawer.setRegions(regions);
    }

    @Override
    public Spot getFocusedSpot() {
        return spot;
    }

    @Override
    public Region getFocusedRegion() {
        return region;
    }

    @Override
    public void unFocusSpot() {
        spot = null;
        region = null;
        // Clears the focus and passes null regions, the same call changeFloor makes through
        // hideOverlaysExceptHereAndGoal.
        spotDrawer.setRegions(null);
    }

    @Override
    public void changeFloor(Area area) {
        // The area is stored before hiding. The focus and sync methods read it afterwards.
        this.area = area;
        hideOverlaysExceptHereAndGoal();
    }

    /**
     * Clears the regions and the route and calls goneNow on the five spot overlay drawers. The
     * here, parking and goal markers are untouched. The route returns only when updateGoalPos next
     * sets one.
     */
    public void hideOverlaysExceptHereAndGoal() {

        spotDrawer.setRegions(null);
        routeDrawer.setRoute(null, 0);

        if (spotMachiTweetDrawer != null) spotMachiTweetDrawer.goneNow();
        if (spotLikeDrawer != null) spotLikeDrawer.goneNow();
        if (spotRecommendDrawer != null) spotRecommendDrawer.goneNow();

        if (spotNameDrawer != null) spotNameDrawer.goneNow();
        if (spotIconDrawer != null) spotIconDrawer.goneNow();
    }

    @Override
    public void changeHilightIcon(List<Place> icons) {
    }

    @Override
    public void syncSpotPins(NaviResultPlaces resultPlaces, boolean showATM) {
        // Requires area to be set. On the focus floor both pin layers keep whatever they held
        // before.
        if (FocoAppDefs.focoAreaId.equals(area.getAreaId())) {
            // フォーカス用フロアではピンを表示しない
            return;
        }

        // Both the name and the icon layers are filled, whichever one is drawn. Either layer can
        // therefore be painted after setSpotOverlayMethod changes the choice. No icon map and no
        // Busy kind are passed for them.
        if (spotNameDrawer != null) {
            spotNameDrawer.setSpots(resultPlaces,
                    (FocoBuildingMap) buildingMap,
                    area,
                    null,
                    null
            );
        }

        if (spotIconDrawer != null) {
            spotIconDrawer.setSpots(resultPlaces,
                    (FocoBuildingMap) buildingMap,
                    area,
                    null,
                    null
            );
        }
    }


    /**
     *
     * まちツイート・いいね・おすすめ用のマーカーを置く
     */
    public void syncBusyPins(NaviResultPlaces resultPlaces,
                             Map<String, String> machiTweetBusyIcons,
                             Map<String, String> likeBusyIcons,
                             Map<String, String> recommendBusyIcons) {

        // The same focus-floor rule as syncSpotPins. area must be set first.
        if (FocoAppDefs.focoAreaId.equals(area.getAreaId())) {
            // フォーカス用フロアではピンを表示しない
            return;
        }

        // All three layers take the same result places. Each one gets its own icon map and Busy
        // kind.
        if (spotMachiTweetDrawer != null) {
            spotMachiTweetDrawer.setSpots(resultPlaces,
                    (FocoBuildingMap) buildingMap,
                    area,
                    machiTweetBusyIcons,
                    SpotOverlayBase.Busy.MachiTweet
            );
        }

        if (spotLikeDrawer != null) {
            spotLikeDrawer.setSpots(resultPlaces,
                    (FocoBuildingMap) buildingMap,
                    area,
                    likeBusyIcons,
                    SpotOverlayBase.Busy.Like
            );
        }

        if (spotRecommendDrawer != null) {
            spotRecommendDrawer.setSpots(resultPlaces,
                    (FocoBuildingMap) buildingMap,
                    area,
                    recommendBusyIcons,
                    SpotOverlayBase.Busy.Recommend
            );
        }
    }

    /**
     * Releases only the three busy layers. The name and icon layers are kept.
     */
    public void releaseBusy() {

        if (spotMachiTweetDrawer != null) spotMachiTweetDrawer.release();
        if (spotLikeDrawer != null) spotLikeDrawer.release();
        if (spotRecommendDrawer != null) spotRecommendDrawer.release();
    }

    @Override
    public void replaceSpotsFromResultPlaces(NaviResultPlaces allSpots) {

    }


    /**
     * スポットのオーバーレイ方式
     */
    public enum SpotOverlayMethod {
        NAME,
        ICON
    }

    /**
     * Takes effect on the next draw call.
     */
    public void setSpotOverlayMethod(SpotOverlayMethod spotOverlayMethod) {
        this.spotOverlayMethod = spotOverlayMethod;
    }

    public SpotOverlayMethod getSpotOverlayMethod() {
        return this.spotOverlayMethod;
    }

    @Override
    public boolean onTap(Point pos) {
        return false;
    }
}
